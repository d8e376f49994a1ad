package com.ixtedex.api.model.annotations;

/**
 * One element of the /vote reply.
 */
public class Vote {

    public String code;

    public String name;

    public int count;
}
