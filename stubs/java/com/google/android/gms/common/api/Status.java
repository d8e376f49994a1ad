// Stand-in for com.google.android.gms.common.api.Status (Google Play services), which is not
// available here. Status code 0 is success.
package com.google.android.gms.common.api;

public class Status {
    private final int mStatusCode;
    private final String mStatusMessage;

    public Status(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return mStatusCode == 0;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }
}
