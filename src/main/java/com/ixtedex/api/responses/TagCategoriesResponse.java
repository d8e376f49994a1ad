/*
 * Event for the tag categories reply, told apart by its class.
 */
package com.ixtedex.api.responses;

public class TagCategoriesResponse<T> extends BaseResponse<T> {

    public TagCategoriesResponse(T data) {
        super(data);
    }
}
