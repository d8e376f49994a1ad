package com.ixtedex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixtedex.analytics.events.ApplicationEvent;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.services.PushNotificationRegisterService;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.util.SharedPrefsUtil;

/**
 * The startpoint for the app
 */
public class MainActivity extends BaseDrawerActivity{


    @Override
    protected void setActionBar() {
        if(!AndroidUtils.isLargeTablet()){
            super.setActionBar();
            // Clears the default title so only the custom title view shows. On large tablets the
            // bar is hidden in onResume instead.
            getSupportActionBar().setTitle("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends the event only on a fresh start, not on recreation. Returns from the background
        // are covered by onRestart.
        if(savedInstanceState == null) {
            AndroidUtils.postAnalyticsEventAfterGtmInit(new ApplicationEvent(ApplicationEvent.Type.AppResumed), getApplication());
        }
        startAdvertisingIdThread();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from another of the app's screens, that screen is still started: no resume.
        if (sStartedActivities == 0) {
            AndroidUtils.postAnalyticsEventAfterGtmInit(new ApplicationEvent(ApplicationEvent.Type.AppResumed), getApplication());
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // While push is enabled, registration is attempted on every resume.
        if(AppConfigManager.getIsAppPushEnabled()) {
            registerForPushNotifications();
        }

        if (getSupportActionBar() != null) {
            if (AndroidUtils.isLargeTablet()) {
                getSupportActionBar().hide();
            } else {
                getSupportActionBar().show();
            }
        }
    }

    private void registerForPushNotifications() {
        if (checkPlayServices()) {
            startService(new Intent(this, PushNotificationRegisterService.class));
        } else {
            Log.i("MainActivity", "No valid Google Play Services APK found.");
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            } else {
                Log.i("MainActivity", "This device is not supported.");
            }
            return false;
        }
        return true;
    }
    /**
     * Starts thread to retrieve advertising id
     */
    private void startAdvertisingIdThread(){
        // Fetched only while the stored id is empty. The lookup blocks, so it runs on a separate
        // thread.
        if(SharedPrefsUtil.getAdvertisingId(getApplicationContext(),"").equals("")){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String advertisingId = getAdvertisingId(getApplicationContext());
                        SharedPrefsUtil.putAdvertisingId(getApplicationContext(), advertisingId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
    /**
     * Gets the advertising id of the device Must be done off the UI thread
     *
     * @param context
     * @return the advertising id, or an empty string if it could not be retrieved
     */
    public static String getAdvertisingId(Context context) {
        String adId = "";
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // On failure the method returns "", and the empty stored value makes the next launch
            // try again.
            adId = adInfo.getId();
        } catch (Exception e){
            Logger.d("MainActivity", "Problem getting advertising id");
            e.printStackTrace();
        }
        return adId;
    }
}
