/*
 * An RxJava Observer base that logs each error, keeps its message and then calls the subclass's
 * handleError, which can read that message through getOnErrorMessage.
 */
package com.ixtedex.api.Observers;

import android.util.Log;

import rx.Observer;

public abstract class NetworkAwareObserver<T> implements Observer<T> {

    private static final String TAG = "NetworkAwareObserver";
    private String mErrorMsg;

    protected abstract void handleError();

    @Override
    public abstract void onCompleted();

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, String.format("Network error \n%s", e.getMessage()));

        // Stored before handleError runs so the subclass reads this error's message, which may be
        // null.
        mErrorMsg = e.getMessage();
        handleError();
    }

    @Override
    public abstract void onNext(final T t);

    protected String getOnErrorMessage() {
        return mErrorMsg;
    }

}
