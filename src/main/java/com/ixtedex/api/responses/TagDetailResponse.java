/*
 * Event for the tag details reply, told apart by its class.
 */
package com.ixtedex.api.responses;

public class TagDetailResponse<T> extends BaseResponse<T> {

    public TagDetailResponse(T data) {
        super(data);
    }
}
