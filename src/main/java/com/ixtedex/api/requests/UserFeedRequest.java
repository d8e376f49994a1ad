package com.ixtedex.api.requests;

/**
 * Carries no data; MKRApi answers with the cached or a freshly fetched UserFeedResponse.
 */
public class UserFeedRequest {
    public UserFeedRequest() {
    }
}
