// Stand-in for com.google.android.gms.common.api.Result (Google Play services), which is not
// available here.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
