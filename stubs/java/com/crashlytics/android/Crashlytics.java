// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics), which is not available
// here. There is no crash reporting; crash() throws, as the real test crash does.
package com.crashlytics.android;

public class Crashlytics {
    private static final Crashlytics sInstance = new Crashlytics();

    public static Crashlytics getInstance() {
        return sInstance;
    }

    public void crash() {
        throw new RuntimeException("Crashlytics test crash");
    }
}
