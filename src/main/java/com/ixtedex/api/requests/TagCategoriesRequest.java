package com.ixtedex.api.requests;

/**
 * Carries no data; MKRApi answers with a sticky TagCategoriesResponse.
 */
public class TagCategoriesRequest {
    public TagCategoriesRequest() {
    }
}
