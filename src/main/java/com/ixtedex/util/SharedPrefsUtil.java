/*
 * Persists the app's flags, counters, tokens and cached layout values in one private
 * SharedPreferences file named by the site code from AppConfigManager. All access goes through
 * getDefaultPrefs; getters fall back to a fixed or caller-given default when a key is absent, and
 * every write uses commit, which blocks until stored. updateUserFeed also republishes the saved
 * tags on EventBus, and clearSharedPrefs wipes the whole file at once.
 */
package com.ixtedex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtedex.api.responses.UserFeedResponse;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.helpers.UserFeedTags;

import de.greenrobot.event.EventBus;

import java.util.HashSet;

public class SharedPrefsUtil {
	/**
	 * Returns null when no user feed tags have been stored.
	 */
	public static HashSet<String> getUserTags(Context context) {
		return (HashSet<String>) getDefaultPrefs(context).getStringSet(
				"userfeed", null);
	}

	/**
	 * Commits the tags first, then replaces any sticky UserFeedResponse with the UserFeedTags
	 * itself as the sticky event, so subscribers that register later receive the newly saved tags.
	 */
	public static void updateUserFeed(Context context, UserFeedTags userfeed) {
		SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
		editor.putStringSet("userfeed", userfeed.get());
		editor.commit();

		EventBus.getDefault().removeStickyEvent(UserFeedResponse.class);
		EventBus.getDefault().postSticky(userfeed);
	}

	private static SharedPreferences getDefaultPrefs(Context context) {
		// The site code names the file, so a different code reads and writes a separate set of
		// values.
		return context.getSharedPreferences(AppConfigManager.getSiteCode(),
				Context.MODE_PRIVATE);
	}

	public static boolean getHasUserSharedBefore(Context context) {
		return getDefaultPrefs(context).getBoolean(
				"keyHasUserShared", false);
	}

	public static void setHasUserShared(Context context, boolean hasUserShared) {
		getDefaultPrefs(context).edit()
				.putBoolean("keyHasUserShared", hasUserShared)
				.commit();
	}

	/**
	 * Removes every key, including tokens, counters, annotation actions and per-playlist entries.
	 */
	public static void clearSharedPrefs(Context context) {
		getDefaultPrefs(context).edit().clear().commit();
	}

	public static int getLaunchCount(Context context) {
		return getDefaultPrefs(context).getInt(
				"keyLaunchCount", 0);
	}

	public static void putLaunchCount(Context context, int launchCount) {
		Logger.d("SharedPrefsUtil", "putLaunchCount :" + launchCount);
		getDefaultPrefs(context).edit()
				.putInt("keyLaunchCount", launchCount)
				.commit();
	}

	public static boolean getUserDeclinedToRate(Context context) {
		return getDefaultPrefs(context).getBoolean(
				"keyHasUserDeclinedShare", false);
	}

	/**
	 * Only ever sets true; within this class only clearSharedPrefs removes it.
	 */
	public static void putUserDeclinedToRate(Context context) {
		getDefaultPrefs(context)
				.edit()
				.putBoolean("keyHasUserDeclinedShare", true)
				.commit();
	}

	public static void putLastDrawerPosition(Context context, int position) {
		getDefaultPrefs(context).edit()
				.putInt("keyLastDrawerPosition", position)
				.commit();
	}
	
	/**
	 * -1 means no position has been saved.
	 */
	public static int getLastDrawerPosition(Context context) {
		return getDefaultPrefs(context).getInt(
				"keyLastDrawerPosition", -1);
	}
	

	/**
	 * The caller's key is stored verbatim in the same file as the fixed keys; an unknown key reads
	 * back as 0.
	 */
	public static void putAnnotationAction(Context context, String key,
			int actionResourceId) {
		Logger.d("SharedPrefsUtil", "putAnnotationAction::" + key);
		getDefaultPrefs(context).edit().putInt(key, actionResourceId).commit();
	}

	public static int getAnnotationAction(Context context, String key) {
		Logger.d("SharedPrefsUtil", "getAnnotationAction::" + key);
		return getDefaultPrefs(context).getInt(key, 0);
	}

	public static void putRegistrationToken(Context context,
			String registrationToken) {
		getDefaultPrefs(context).edit()
				.putString("keyGCM", registrationToken)
				.commit();
	}

	public static String getPushRegistrationToken(Context context) {
		return getDefaultPrefs(context).getString("keyGCM",
				"");
	}

	public static void putAppVersion(Context context, int appVersion) {
		getDefaultPrefs(context).edit()
				.putInt("keyAppVersion", appVersion).commit();
	}

	public static int getAppVersion(Context context) {
		return getDefaultPrefs(context).getInt("keyAppVersion", 0);
	}

	/**
	 * Arguments run value then context, unlike most setters here.
	 */
	public static void putFirstRunValue(long value, Context context) {
		SharedPrefsUtil.putLong("keyFirstRun", value, context);
	}
	
	public static long getFirstRunValue(long defaultValue, Context context){
		return getLong("keyFirstRun", defaultValue, context);
	}
	
	private static void putLong(String key, long value, Context ctx){
		getDefaultPrefs(ctx).edit().putLong(key, value).commit();
	}
	
	private static long getLong(String key, long defaultVal, Context ctx){
		return getDefaultPrefs(ctx).getLong(key, defaultVal);
	}
	
	private static void putString(String key, String value, Context ctx){
		getDefaultPrefs(ctx).edit().putString(key, value).commit();
	}
	
	private static String getString(String key, String defaultVal, Context ctx){
		return getDefaultPrefs(ctx).getString(key, defaultVal);
	}
	
	public static boolean getHasSwipeToSkipShown(Context ctx){
		return getDefaultPrefs(ctx).getBoolean("keyHasSwipeShown", false);
	}
	
	public static void putHasSwipeShown(Context ctx){
		getDefaultPrefs(ctx).edit().putBoolean("keyHasSwipeShown", true).commit();
	}
	
	public static void putPushVendorToken(Context ctx, String vendorToken){
		getDefaultPrefs(ctx).edit().putString("keyVendorToken", vendorToken).commit();
	}
    
    public static void putCurrentEnv (Context ctx, String currentEnv) {
        getDefaultPrefs(ctx).edit().putString("keyEnvName", currentEnv).commit();
    }

    /**
     * Empty string when putCurrentEnv has never been called.
     */
    public static String getLastAppConfigEnvName (Context context) {
        return getDefaultPrefs(context).getString("keyEnvName", "");
    }

	public static String getPushVendorToken(Context ctx){
		return getDefaultPrefs(ctx).getString("keyVendorToken", "");
	}
	
	/**
	 * Keyed by columns and orientation, so 3 columns in orientation 2 uses "keyMaxImgWidth:3:2"
	 * and each layout keeps its own width.
	 */
	public static void putMaxImgWidthForCol(Context ctx, int maxImgWidth, int columns, int orientation){
		getDefaultPrefs(ctx).edit().putInt("keyMaxImgWidth:" + columns + ":" + orientation, maxImgWidth).commit();
	}

	// return value: int with max width of image, or -1 when not found. 
	public static int getMaxImgWidthForCol(Context ctx, int columns, int orientation){
		return getDefaultPrefs(ctx).getInt("keyMaxImgWidth:" + columns + ":" + orientation, -1);
	}
	
	/**
	 * Stored per playlist under "MRU" plus the code, so code "abc" gives key "MRUabc".
	 */
	public static void putMruItemId(String playlistCode, String itemId, Context ctx){
		putString("MRU" + playlistCode, itemId, ctx);
	}
	
	public static String getMruItemId(String playlistCode, String defaultValue, Context ctx){
		return getString("MRU" + playlistCode, defaultValue, ctx);
	}

    public static void putAdvertisingId(Context ctx, String advertisingId) {
        getDefaultPrefs(ctx).edit().putString("keyAdvertisingId", advertisingId).commit();
    }

    public static String getAdvertisingId(Context ctx, String defaultValue) {
        return getDefaultPrefs(ctx).getString("keyAdvertisingId", defaultValue);
    }
}
