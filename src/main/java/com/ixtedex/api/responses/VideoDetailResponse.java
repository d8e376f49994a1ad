/*
 * Event for the video detail reply, told apart by its class.
 */
package com.ixtedex.api.responses;

public class VideoDetailResponse<T> extends BaseResponse<T> {

    public VideoDetailResponse(T data) {
        super(data);
    }
}
