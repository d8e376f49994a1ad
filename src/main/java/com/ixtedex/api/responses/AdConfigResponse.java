/*
 * Event for the ad config reply, told apart by its class.
 */
package com.ixtedex.api.responses;

public class AdConfigResponse<T> extends BaseResponse<T> {

    public AdConfigResponse(T data) {
        super(data);
    }
}
