package com.ixtedex.api.model;

public class ExternalMedia {

    /**
     * No annotation: Gson binds this to the JSON key android as is.
     */
    public String android;
}
