package com.ixtedex.api.model.annotations;

/**
 * One element of the /rate reply; only logged.
 */
public class Rating {

    public String code;

    public String rating;

    public int count;

    @Override
    public String toString() {
        return "Rating{code=" + code + ", rating=" + rating + ", count=" + count + "}";
    }
}
