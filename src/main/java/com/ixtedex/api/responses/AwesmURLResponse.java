/*
 * Event for the short link reply, told apart by its class.
 */
package com.ixtedex.api.responses;

public class AwesmURLResponse<T> extends BaseResponse<T> {

    public AwesmURLResponse(T data) {
        super(data);
    }
}
