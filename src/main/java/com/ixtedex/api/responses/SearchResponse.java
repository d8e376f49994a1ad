/*
 * Event for the search reply, told apart by its class.
 */
package com.ixtedex.api.responses;

public class SearchResponse<T> extends BaseResponse<T> {

    public SearchResponse(T data) {
        super(data);
    }
}
