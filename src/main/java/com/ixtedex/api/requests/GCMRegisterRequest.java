package com.ixtedex.api.requests;

import com.ixtedex.application.AppConfigManager;
import com.ixtedex.services.PushNotificationRegisterService;

/**
 * Not a parent of GCMUpdateRequest: EventBus also delivers an event to the handlers of its
 * superclasses.
 */
public class GCMRegisterRequest {

    public String mToken;

    public String mPlatform;

    public String mEnv = AppConfigManager.getCurrentConfig().name();

    public String gcmsenderid = PushNotificationRegisterService.SENDER_ID;

    public GCMRegisterRequest(String token, String platform) {
        mToken = token;
        mPlatform = platform;
    }
}
