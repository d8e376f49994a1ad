package com.ixtedex.api.requests;

public class TagDetailsRequest {

    /**
     * Tag internal id, sent as the {tag} path segment.
     */
    public String tag;

    public TagDetailsRequest(String tag) {
        this.tag = tag;
    }
}
