/*
 * Event for the user feed reply, told apart by its class.
 */
package com.ixtedex.api.responses;

public class UserFeedResponse<T> extends BaseResponse<T> {

    public UserFeedResponse(T data) {
        super(data);
    }
}
