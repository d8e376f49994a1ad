// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services), which is
// not available here. It reports Play services present, so there is never an error to resolve.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /**
     * Play services are always present here, so there is no dialog to offer.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
