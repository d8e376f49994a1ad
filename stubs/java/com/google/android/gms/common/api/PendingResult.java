// Stand-in for com.google.android.gms.common.api.PendingResult (Google Play services), which is not
// available here. The result is already known when this is made; like the real one, the callback
// is delivered on the main thread, after the caller has returned.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(final ResultCallback<R> callback, long maxTime, TimeUnit timeUnit) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
