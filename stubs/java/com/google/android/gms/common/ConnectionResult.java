// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services), which is not
// available here. Only the member the app uses.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
