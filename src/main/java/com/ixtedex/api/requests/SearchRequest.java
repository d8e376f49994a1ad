package com.ixtedex.api.requests;

import java.util.HashMap;
import java.util.Map;

public class SearchRequest {

    public String query;

    /**
     * Extra query parameters. Never null, since Retrofit rejects a null @QueryMap.
     */
    public Map<String, String> filters = new HashMap<>();

    public SearchRequest(String query) {
        this.query = query;
    }
}
