package com.ixtedex.api.requests;

public class RateRequest {

    public String actionCode;

    public String actionValue;

    public String siteCode;

    /**
     * Left null here; the sender fills it when empty.
     */
    public String userId;

    public RateRequest(String actionCode, String actionValue, String siteCode) {
        this.actionCode = actionCode;
        this.actionValue = actionValue;
        this.siteCode = siteCode;
    }

    /**
     * Readable form of the call, for logging only.
     */
    public String getRequestURL() {
        return "/rate/" + actionCode + "?rating=" + actionValue + "&siteCode=" + siteCode + "&user=" + userId;
    }
}
