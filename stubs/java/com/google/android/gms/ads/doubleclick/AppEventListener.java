// Stand-in for com.google.android.gms.ads.doubleclick.AppEventListener (Google Mobile Ads, part of
// Google Play services), which is not available here. The placeholder ad sends no app events.
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
    void onAppEvent(String name, String info);
}
