package com.ixtedex.api.responses;

/**
 * Wraps the data of one API call. Error responses carry null data and an error flag. Each response
 * type extends this directly and no other response: EventBus delivers by runtime class and also to
 * handlers of superclasses.
 */
public class BaseResponse<T> {

    public T data;

    private boolean mHasError;

    private String mErrorMessage;

    public BaseResponse(T data) {
        this.data = data;
    }

    /**
     * The message may be null; the response still counts as an error.
     */
    public void setError(String errorMessage) {
        mHasError = true;
        mErrorMessage = errorMessage;
    }

    public boolean hasError() {
        return mHasError;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
