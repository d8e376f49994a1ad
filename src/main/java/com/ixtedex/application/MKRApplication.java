package com.ixtedex.application;

import android.app.Application;

import com.ixtedex.analytics.AnalyticsManager;
import com.ixtedex.api.AwesmApi;
import com.ixtedex.api.MKRApi;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.SharedPrefsUtil;

/**
 * Sets up the process: the context for the static helpers, the config, the API handlers that
 * answer requests posted on EventBus, and analytics. Each launch is counted for the rate dialog.
 */
public class MKRApplication extends Application {
    /**
     * Set once the rate dialog has been shown in this process.
     */
    public static boolean sRateDialogShown;

    private MKRApi mMKRApi;
    private AwesmApi mAwesmApi;
    private AnalyticsManager mAnalyticsManager;

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidUtils.setContext(getApplicationContext());
        // The config and the flags (USE_MOCK_DATA among them) must be loaded before MKRApi reads them.
        AppConfigManager.init(getApplicationContext());

        mMKRApi = new MKRApi(getApplicationContext());
        mAwesmApi = new AwesmApi();
        // Tag Manager needs the application context, not an Activity.
        mAnalyticsManager = new AnalyticsManager(getApplicationContext());

        SharedPrefsUtil.putLaunchCount(this, SharedPrefsUtil.getLaunchCount(this) + 1);
    }

    /**
     * Takes the handlers off the bus again (called by emulated environments only).
     */
    @Override
    public void onTerminate() {
        mMKRApi.destroy();
        mAwesmApi.destroy();
        mAnalyticsManager.destroy();
        super.onTerminate();
    }

    /**
     * The work runs once Tag Manager is ready.
     */
    public void addWorkToQueue(Runnable work) {
        mAnalyticsManager.addWorkToQueue(work);
    }
}
