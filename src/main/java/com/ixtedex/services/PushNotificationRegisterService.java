package com.ixtedex.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixtedex.api.requests.GCMRegisterRequest;
import com.ixtedex.api.requests.GCMUpdateRequest;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.util.SharedPrefsUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * PushNotificationRegisterService helps to register the application with GCM and send the registration id to vendor.
 */
public class PushNotificationRegisterService extends Service {
    private static final String TAG = "PNRS";

    private GoogleCloudMessaging gcm;

    private Handler mHandler;

    private String mRegistrationId;

    // Google project id from the Google Developer console
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Stays true through the whole retry chain, so repeated start commands cannot launch a
     * parallel registration.
     */
    private boolean isRegistering;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created on the main thread, so delayed retries run register() there, and it then starts
        // a new worker thread.
        mHandler = new Handler();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "started service::" + this);
        // start registration only if not already in progress
        if (!isRegistering)
            register(0);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs at most five attempts: register(0) plus retries 1 to 4. register(5) gives up and stops
     * the service.
     */
    private void register(final int retryCount) {
        isRegistering = true;
        if (retryCount < 5) { // 5 is the limit, can be increased if needed
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (gcm == null) {
                            gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                        }
                        // An empty result means a fresh GCM registration is needed, for example
                        // after an app update or an environment switch.
                        mRegistrationId = getRegistrationId(getApplicationContext());
                        if (TextUtils.isEmpty(mRegistrationId)) {
                            mRegistrationId = gcm.register(SENDER_ID);
                        }

                        String vendorToken = SharedPrefsUtil.getPushVendorToken(getApplicationContext());
                        Logger.d(TAG, "vendorToken is::" + vendorToken);
                        // A stored vendor token means the server already knows this device, so the
                        // id is sent as an update. Otherwise it is sent as a new registration.
                        if (!TextUtils.isEmpty(vendorToken)) {
                            // update the registration token on the server
                            Logger.d(TAG, "updating registration with facade, stopping service");
                            EventBus.getDefault().post(new GCMUpdateRequest(mRegistrationId, "android", vendorToken));
                        } else {
                            // the registration id is not updated on server, do it now
                            EventBus.getDefault().post(new GCMRegisterRequest(mRegistrationId, "android"));
                            Logger.d(TAG, "sending registration to facade, stopping service::" + mRegistrationId);
                        }

                        // The service stops once the request is posted and does not wait for the
                        // server's reply.
                        isRegistering = false;
                    } catch (IOException e) {
                        Logger.d(TAG, "GCM Registration failed" + e.getMessage());
                        retry(retryCount);
                        return;
                    }
                    // stop the service
                    stopSelf();
                }
            });
            thread.start();
        } else {
            Logger.e(TAG, "Registration failed the max amount of times. could not register");
            stopSelf();
        }
    }

    /**
     * Delay is 1000 * 2^count ms. The retries wait 2, 4, 8 and 16 s, and the final 32 s wait leads
     * to the give-up branch.
     */
    private void retry(final int retryCount) {
        final int count = retryCount + 1;

        // retry after some delay using exponential back off algorithm
        double delay = 1000.0 * Math.pow(2, count);
        Logger.d(TAG, "retry count::" + count + " delay:" + delay);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                register(count);
            }
        }, (int) delay);
    }

    /**
     * Gets the current application's registration id from shared pref
     *
     * @param context application's context.
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId(Context context) {
        String registrationId = SharedPrefsUtil.getPushRegistrationToken(context);
        if (registrationId.isEmpty()) {
            Logger.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = SharedPrefsUtil.getAppVersion(context);
        int currentVersion = AndroidUtils.getAppVersionCode();
        if (registeredVersion != currentVersion) {
            Logger.i(TAG, "App version changed.");
            return "";
        }

        // if the config environment changed this needs to be re-done
        String envName = SharedPrefsUtil.getLastAppConfigEnvName(getApplicationContext());
        // Switching environment clears the vendor token, so the next step posts a register
        // request. It also records the new environment name.
        if (TextUtils.isEmpty(envName) || !envName.equalsIgnoreCase(AppConfigManager.getCurrentConfig().name())) {
            SharedPrefsUtil.putPushVendorToken(getApplicationContext(), "");
            SharedPrefsUtil.putCurrentEnv(getApplicationContext(), AppConfigManager.getCurrentConfig().name());
            return "";
        }
        return registrationId;
    }
}
