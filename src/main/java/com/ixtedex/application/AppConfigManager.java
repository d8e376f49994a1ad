package com.ixtedex.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.ixtedex.Config;
import com.ixtedex.tdm.R;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;

import java.util.UUID;

/**
 * Holds the backend configuration in use and the developer flags.
 * <p/>
 * The config choice, the developer flags and the install UUID live in their own private prefs
 * file, CONFIG_PREFS. SharedPrefsUtil's file is named by the site code and is wiped by the
 * developer screen's "clear prefs", which must not switch the backend or reset these settings.
 * A config change takes effect on the next start (init), as the developer screen says.
 */
public class AppConfigManager {
    private static final String TAG = "AppConfigManager";

    private static final String CONFIG_PREFS = "mkrConfig";
    private static final String KEY_CONFIG = "keyConfig";
    private static final String KEY_USE_MOCK_DATA = "keyUseMockData";
    private static final String KEY_PREROLL_FREQUENCY_RULES_ENABLED = "keyPrerollFrequencyRulesEnabled";
    private static final String KEY_SEEK_TO_END_OF_VIDEOS = "keySeekToEndOfVideos";
    private static final String KEY_RATE_DIALOG_RULES_ENABLED = "keyRateDialogRulesEnabled";
    private static final String KEY_PUSH_DIALOG_RULES_ENABLED = "keyPushDialogRulesEnabled";
    private static final String KEY_USE_TEST_DFP = "keyUseTestDfp";
    private static final String KEY_USE_TEST_FO = "keyUseTestFO";
    private static final String KEY_DAYS_SINCE_INSTALL_OVERRIDE = "keyDaysSinceInstallOverride";
    private static final String KEY_UUID = "keyUUID";

    /**
     * System property naming the config to use when none has been saved, e.g. "DEV".
     */
    private static final String PROPERTY_CONFIG = "mkr.config";
    /**
     * System property holding the DEV server root, read on every call.
     */
    private static final String PROPERTY_SERVER = "mkr.server";
    private static final String DEFAULT_DEV_SERVER = "http://localhost:8089";

    private static final String DFP_AD_SERVER = "https://pubads.g.doubleclick.net/gampad/ads";
    // placeholder network code of the app's DFP account
    private static final String DFP_NETWORK_CODE = "1234567";
    // Google's public IMA sample ad unit, used while USE_TEST_DFP is on
    private static final String TEST_DFP_AD_UNIT = "/124319096/external/single_ad_samples";

    private static MKRConfig sCurrentConfig;
    private static String sSiteCode;

    /**
     * One entry per backend environment. The ordinal is the developer screen's button index
     * (btn1..btn4). DEV reaches the server named by the system property mkr.server; the others
     * name placeholder hosts for the facade and site, and reach awe.sm itself.
     */
    public enum MKRConfig {
        DEV(null, null, null, "dev-awesm-api-key", "dev-awesm-tool-key", "dev-salt", "GTM-DEV", true),
        QA("https://api.qa.tdm.example", "https://api.awe.sm", "https://www.qa.tdm.example",
                "qa-awesm-api-key", "qa-awesm-tool-key", "qa-salt", "GTM-QA", true),
        STAGING("https://api.staging.tdm.example", "https://api.awe.sm", "https://www.staging.tdm.example",
                "staging-awesm-api-key", "staging-awesm-tool-key", "staging-salt", "GTM-STAGING", true),
        PROD("https://api.tdm.example", "https://api.awe.sm", "https://www.tdm.example",
                "prod-awesm-api-key", "prod-awesm-tool-key", "prod-salt", "GTM-PROD", true);

        // null for DEV, whose hosts are all the mkr.server root
        private final String facadeEndpoint;
        private final String awesmEndpoint;
        private final String baseURL;
        public final String awesmApiKey;
        public final String awesmToolKey;
        /**
         * HMAC-SHA256 key for the facade's authorization parameter.
         */
        public final String salt;
        /**
         * Never null; "" would disable Tag Manager.
         */
        public final String gtmContainerId;
        public final boolean isAppPushEnabled;

        MKRConfig(String facadeEndpoint, String awesmEndpoint, String baseURL, String awesmApiKey,
                  String awesmToolKey, String salt, String gtmContainerId, boolean isAppPushEnabled) {
            this.facadeEndpoint = facadeEndpoint;
            this.awesmEndpoint = awesmEndpoint;
            this.baseURL = baseURL;
            this.awesmApiKey = awesmApiKey;
            this.awesmToolKey = awesmToolKey;
            this.salt = salt;
            this.gtmContainerId = gtmContainerId;
            this.isAppPushEnabled = isAppPushEnabled;
        }

        public String getFacadeEndpoint() {
            return facadeEndpoint != null ? facadeEndpoint : getDevServer();
        }

        public String getAwesmEndpoint() {
            return awesmEndpoint != null ? awesmEndpoint : getDevServer();
        }

        public String getBaseURL() {
            return baseURL != null ? baseURL : getDevServer();
        }

        /**
         * Share links are this prefix plus the video code, so it ends with "/".
         */
        public String getBaseVideoURL() {
            return getBaseURL() + "/video/";
        }

        private static String getDevServer() {
            return System.getProperty(PROPERTY_SERVER, DEFAULT_DEV_SERVER);
        }
    }

    /**
     * Called once by MKRApplication before anything reads the config: caches the site code, picks
     * the config (saved choice, else the mkr.config property, else Config.DEFAULT_CONFIG) and loads
     * the saved developer flags into GlobalConstants.
     */
    public static void init(Context context) {
        sSiteCode = context.getString(R.string.site_code);
        SharedPreferences prefs = getPrefs(context);
        String configName = prefs.getString(KEY_CONFIG, System.getProperty(PROPERTY_CONFIG, Config.DEFAULT_CONFIG.name()));
        sCurrentConfig = MKRConfig.valueOf(configName);

        GlobalConstants.USE_MOCK_DATA = prefs.getBoolean(KEY_USE_MOCK_DATA, false);
        GlobalConstants.PREROLL_FREQUENCY_RULES_ENABLED = prefs.getBoolean(KEY_PREROLL_FREQUENCY_RULES_ENABLED, true);
        GlobalConstants.SEEK_TO_END_OF_VIDEOS = prefs.getBoolean(KEY_SEEK_TO_END_OF_VIDEOS, false);
        GlobalConstants.RATE_DIALOG_RULES_ENABLED = prefs.getBoolean(KEY_RATE_DIALOG_RULES_ENABLED, true);
        GlobalConstants.PUSH_DIALOG_RULES_ENABLED = prefs.getBoolean(KEY_PUSH_DIALOG_RULES_ENABLED, true);
        GlobalConstants.USE_TEST_DFP = prefs.getBoolean(KEY_USE_TEST_DFP, false);
        GlobalConstants.USE_TEST_FO = prefs.getBoolean(KEY_USE_TEST_FO, false);
        Logger.d(TAG, "config::" + sCurrentConfig + " site code::" + sSiteCode);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
    }

    public static MKRConfig getCurrentConfig() {
        return sCurrentConfig;
    }

    /**
     * Saves the config at index pos of MKRConfig. Written with commit, since the caller kills the
     * process right after; it is used from the next start.
     */
    public static void setConfig(Context context, int pos) {
        getPrefs(context).edit().putString(KEY_CONFIG, MKRConfig.values()[pos].name()).commit();
    }

    public static String getSiteCode() {
        return sSiteCode;
    }

    public static String getFacadeEndpoint() {
        return sCurrentConfig.getFacadeEndpoint();
    }

    public static String getAwesmEndpoint() {
        return sCurrentConfig.getAwesmEndpoint();
    }

    public static String getAwesmApiKey() {
        return sCurrentConfig.awesmApiKey;
    }

    public static String getAwesmToolKey() {
        return sCurrentConfig.awesmToolKey;
    }

    public static String getBaseURL() {
        return sCurrentConfig.getBaseURL();
    }

    public static String getBaseVideoURL() {
        return sCurrentConfig.getBaseVideoURL();
    }

    public static String getSalt() {
        return sCurrentConfig.salt;
    }

    public static String getGTMContainerId() {
        return sCurrentConfig.gtmContainerId;
    }

    public static boolean getIsAppPushEnabled() {
        return sCurrentConfig.isAppPushEnabled;
    }

    /**
     * This app lets the user pick tags for the feed, so tag selection is never disabled.
     */
    public static boolean getIsTagSelectionDisabled() {
        return false;
    }

    /**
     * The app version sent with the user feed request: the version name.
     */
    public static String getUserFeedAppVersion() {
        return AndroidUtils.getAppVersion();
    }

    /**
     * A random id made on first use and kept for the life of the install.
     */
    public static synchronized String getUUID(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    /**
     * The DFP VAST tag for the preroll of a video, sized to the player (px). The item's code and
     * library code go in as custom targeting, the advertising id (when there is one) as the
     * device id. While USE_TEST_DFP is on the tag asks Google's sample ad unit instead of the
     * site's.
     */
    public static String getDfpURL(Context context, String code, String libraryCode, String advertisingId, int width, int height) {
        String adUnit = GlobalConstants.USE_TEST_DFP ? TEST_DFP_AD_UNIT : "/" + DFP_NETWORK_CODE + "/" + getSiteCode();
        Uri.Builder builder = Uri.parse(DFP_AD_SERVER).buildUpon()
                .appendQueryParameter("iu", adUnit)
                .appendQueryParameter("sz", width + "x" + height)
                .appendQueryParameter("impl", "s")
                .appendQueryParameter("gdfp_req", "1")
                .appendQueryParameter("env", "vp")
                .appendQueryParameter("output", "vast")
                .appendQueryParameter("unviewed_position_start", "1")
                .appendQueryParameter("msid", context.getPackageName())
                .appendQueryParameter("description_url", getBaseVideoURL() + code)
                .appendQueryParameter("cust_params", "videoid=" + code + "&library=" + libraryCode)
                .appendQueryParameter("correlator", String.valueOf(System.currentTimeMillis()));
        if (!TextUtils.isEmpty(advertisingId)) {
            builder.appendQueryParameter("rdid", advertisingId)
                    .appendQueryParameter("idtype", "adid")
                    .appendQueryParameter("is_lat", "0");
        }
        return builder.build().toString();
    }

    public static void setMockRulesEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(KEY_USE_MOCK_DATA, enabled).commit();
        GlobalConstants.USE_MOCK_DATA = enabled;
    }

    public static void setPrerollFrequencyRulesEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(KEY_PREROLL_FREQUENCY_RULES_ENABLED, enabled).commit();
        GlobalConstants.PREROLL_FREQUENCY_RULES_ENABLED = enabled;
    }

    public static void setRateDialogRulesEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(KEY_RATE_DIALOG_RULES_ENABLED, enabled).commit();
        GlobalConstants.RATE_DIALOG_RULES_ENABLED = enabled;
    }

    public static void setSeekToEndOfVideos(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(KEY_SEEK_TO_END_OF_VIDEOS, enabled).commit();
        GlobalConstants.SEEK_TO_END_OF_VIDEOS = enabled;
    }

    public static void setPushDialogRulesEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(KEY_PUSH_DIALOG_RULES_ENABLED, enabled).commit();
        GlobalConstants.PUSH_DIALOG_RULES_ENABLED = enabled;
    }

    public static void setUseTestDfp(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(KEY_USE_TEST_DFP, enabled).commit();
        GlobalConstants.USE_TEST_DFP = enabled;
    }

    public static void setUseTestFO(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(KEY_USE_TEST_FO, enabled).commit();
        GlobalConstants.USE_TEST_FO = enabled;
    }

    /**
     * Keeps the number of days the developer screen moved the first run back by.
     */
    public static void setDaysSinceInstallOverride(Context context, int days) {
        getPrefs(context).edit().putInt(KEY_DAYS_SINCE_INSTALL_OVERRIDE, days).commit();
    }
}
