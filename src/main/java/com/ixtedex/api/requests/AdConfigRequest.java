/*
 * Arguments of the ad config call: the app version, the platform and the install time.
 */
package com.ixtedex.api.requests;

public class AdConfigRequest {

    public String mAppVersion;

    /**
     * Fixed; the constructor never sets it.
     */
    public String mPlatform = "android";

    /**
     * First-run time in epoch seconds.
     */
    public long mInstalledOnSeconds;

    public AdConfigRequest(String appVersion, long installedOnSeconds) {
        mAppVersion = appVersion;
        mInstalledOnSeconds = installedOnSeconds;
    }
}
