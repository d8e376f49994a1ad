package com.ixtedex.api.requests;

public class VoteRequest {

    public String actionCode;

    public String actionValue;

    public String actionName;

    /**
     * Null unless the sender sets it; a null user is left out of the query.
     */
    public String userId;

    public VoteRequest(String actionCode, String actionValue, String actionName) {
        this.actionCode = actionCode;
        this.actionValue = actionValue;
        this.actionName = actionName;
    }
}
