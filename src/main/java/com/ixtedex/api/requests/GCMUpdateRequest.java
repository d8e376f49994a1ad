/*
 * Same fields as GCMRegisterRequest plus a vendor token. The environment name and sender id are
 * filled when the object is built, so AppConfigManager.init must have run first.
 */
package com.ixtedex.api.requests;

import com.ixtedex.application.AppConfigManager;
import com.ixtedex.services.PushNotificationRegisterService;

public class GCMUpdateRequest {

    public String mToken;

    public String mPlatform;

    public String mEnv = AppConfigManager.getCurrentConfig().name();

    public String gcmsenderid = PushNotificationRegisterService.SENDER_ID;

    public String vendorToken;

    public GCMUpdateRequest(String token, String platform, String vendorToken) {
        mToken = token;
        mPlatform = platform;
        this.vendorToken = vendorToken;
    }
}
