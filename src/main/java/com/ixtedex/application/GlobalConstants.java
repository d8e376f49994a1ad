package com.ixtedex.application;

/**
 * Process-wide flags. AppConfigManager.init loads the developer flags from prefs at start, and
 * its setters change them together with the stored value. hasUserDismissedWifiDialog only lives
 * for the process.
 */
public class GlobalConstants {
    public static boolean USE_MOCK_DATA = false;
    public static boolean PREROLL_FREQUENCY_RULES_ENABLED = true;
    public static boolean SEEK_TO_END_OF_VIDEOS = false;
    public static boolean RATE_DIALOG_RULES_ENABLED = true;
    public static boolean PUSH_DIALOG_RULES_ENABLED = true;
    public static boolean USE_TEST_DFP = false;
    public static boolean USE_TEST_FO = false;
    public static boolean hasUserDismissedWifiDialog = false;
}
