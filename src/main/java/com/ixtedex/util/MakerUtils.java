/*
 * Static helpers with no shared state: tag-name lookup against the sticky tag-categories event on
 * EventBus, one-hour expiry checks, an HMAC-SHA256 signature keyed by the configured salt and
 * returned as hex, drawable tinting, Play Store and URL launching, playback quartile labels, a
 * no-network dialog, compact thousands formatting and collection of cached playlist items. Methods
 * that need outside data read it at call time from singletons such as the event bus,
 * AppConfigManager, PlayListManager and VideoCache.
 */
package com.ixtedex.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixtedex.api.model.Item;
import com.ixtedex.api.model.Tag;
import com.ixtedex.api.model.TagCategories;
import com.ixtedex.api.model.TagGroup;
import com.ixtedex.api.responses.TagCategoriesResponse;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.helpers.DialogHelper;
import com.ixtedex.helpers.VideoCache;
import com.ixtedex.tdm.R;
import com.ixtedex.video.playlist.PlayListManager;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MakerUtils {
    /**
     * Searches groups and their tags in list order and returns the display name of the first tag
     * whose internal value matches id, ignoring case. Returns an empty string when no
     * tag-categories response is sticky on the bus, when it reports an error, or when nothing
     * matches.
     */
    public static String findTagNameById(String id) {
        TagCategoriesResponse<TagCategories> categories
                = EventBus.getDefault().getStickyEvent(TagCategoriesResponse.class);
        if(categories != null && !categories.hasError()) {
            for(TagGroup group : categories.data.groups) {
                for(Tag tag : group.tags) {
                    if(tag.internal.equalsIgnoreCase(id)) {
                        return tag.name;
                    }
                }
            }
        }

        return "";
    }
    
    /**
     * Returns true if the item is
     * expired based on the time passed to it
     * according to policy rules.
     *
     * @return false if the item is NOT within the expire time.
     */
    public static boolean isDBEntryExpired(long savedTime) {
        // One hour in milliseconds (60 × 60 × 1000).
        final long EXPIRE_THRESHOLD = 3600000L; // configure as needed.
        return isExpired(EXPIRE_THRESHOLD, savedTime);
    }

    /**
     * Returns true if the item is
     * expired based on the time passed to it
     * according to policy rules.
     * @return false if the item is NOT within the expire time.
     */
    public static boolean isMemEntryExpired(long savedTime){
        final long EXPIRE_THRESHOLD = 3600000L; // configure this
        return isExpired(EXPIRE_THRESHOLD, savedTime);
    }

    /**
     * true if the item is older than the policy set.
     */
    private static boolean isExpired(long expireThreshold, long savedTime) {
        // Strict comparison: with savedTime 1000 and a one-hour threshold the entry expires once
        // the clock passes 3601000 ms, and at exactly that instant it is still fresh. savedTime
        // must be epoch milliseconds to compare with currentTimeMillis.
        return (savedTime + expireThreshold < System.currentTimeMillis());
    }

    /**
     * Uses the salt from AppConfigManager as the HMAC key; the result is null when the MAC cannot
     * be set up.
     */
    public static String authorize(final String message){
        final String key = AppConfigManager.getSalt();

        return genHMAC(key, message);
    }

    private static String genHMAC(final String key, final String message){
        String hashResult = null;
        try {
            // A missing algorithm, a rejected key or an unsupported encoding all land in the catch
            // below and leave the result null.
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            // fall back to the default charset when UTF-8 is not supported
            byte[] keyBytes = null;
            if(Charset.isSupported("UTF-8")) {
                keyBytes = key.getBytes("UTF-8");
            } else {
                keyBytes = key.getBytes();
            }
            SecretKeySpec secret_key = new SecretKeySpec(keyBytes, "HmacSHA256");
            sha256_HMAC.init(secret_key);

            byte[] x = sha256_HMAC.doFinal(message.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < x.length; i++) {
                // Masking with 0xFF turns the signed byte into 0–255, so byte -1 becomes "ff"
                // rather than "ffffffff".
                String temp = Integer.toHexString(x[i] & 0xFF);
                // Pads single digits so each byte takes two characters: 0x0A gives "a", written as
                // "0a", and the 32-byte MAC becomes 64 characters.
                if(temp.length() == 1){
                    sb.append('0');
                    sb.append(temp);
                } else {
                    sb.append(temp);
                }
            }
            hashResult = sb.toString();
        } catch (InvalidKeyException | NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // ignore
        }
        return hashResult;

    }

    /**
     * color is a color resource id resolved through the context, not an ARGB value. SRC_ATOP
     * paints it over the drawable's non-transparent pixels, keeping its shape and alpha;
     * invalidateSelf makes the drawable redraw with the new tint.
     */
    public static void colorizeDrawable(Context context, Drawable drawable, int color){
        drawable.clearColorFilter();
        drawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(color), PorterDuff.Mode.SRC_ATOP));
        drawable.invalidateSelf();
    }

    public static void colorizeImageView(Context context, ImageView view, int color){
        if(view != null && view.getDrawable() != null) {
            colorizeDrawable(context, view.getDrawable(), color);
        }
    }

    /**
     * Tries the Play Store app through the market scheme for this package, falling back to the
     * store's web page; the fallback is outside the try, so a failure there reaches the caller.
     */
    public static void gotoRateThisAppGooglePlay(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="+context.getPackageName())));
        }
    }

    public static void goToURL(Context context, String URL) {
        // Silently does nothing for a null context or a null or empty URL.
        if(context != null && !TextUtils.isEmpty(URL)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(URL));
            context.startActivity(i);
        }
    }

    /**
     * A zero position or length gives the not-started label; otherwise the ratio picks a label
     * with inclusive upper bounds: 30 of 120 seconds is exactly 0.25, first quartile, while 31 of
     * 120 (about 0.258) is second.
     */
    public static String playbackPositionToQuartile(Context context, int currentPositionInSeconds, int totalLengthInSeconds) {
        String quartile = "";
        if (currentPositionInSeconds == 0 || totalLengthInSeconds == 0) {
            quartile = context.getString(R.string.not_started_quartile);
        } else if (totalLengthInSeconds == 0f) {
            quartile = context.getResources().getString(R.string.unknown_quartile);
        } else {
            // Casting to float avoids integer division, which would give 0 for any position short
            // of the end.
            float percentOfPlayDone = (float) currentPositionInSeconds / (float) totalLengthInSeconds;

            if (percentOfPlayDone <= .25) {
                quartile = context.getResources().getString(R.string.first_quartile);
            } else if (percentOfPlayDone <= .50) {
                quartile = context.getResources().getString(R.string.second_quartile);
            } else if (percentOfPlayDone <= .75) {
                quartile = context.getResources().getString(R.string.third_quartile);
            } else {
                quartile = context.getResources().getString(R.string.fourth_quartile);
            }
        }
        return quartile;
    }

    /**
     * Pressing OK casts context to Activity and finishes it, so callers must pass an Activity.
     */
    public static void showNoNetworkDialog(final Context context) {
        DialogHelper.showDialog(R.string.dialog_no_network_title, R.string.dialog_no_network_msg,
                new DialogHelper.ButtonConfig(DialogInterface.BUTTON_POSITIVE, android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity)context).finish();
                            }
                        }
                )
        );
    }

    /**
     * Below 1000 the count prints as is. From 1000 up it is divided by 1000, rounded to two
     * decimals and printed in Java's double form plus K: 1234 becomes 123.4 hundredths, rounded to
     * 123, so "1.23K"; 1500 gives "1.5K" and 2000 gives "2.0K".
     */
    public static String formatNumberToK(int count) {
        String formattedNumber;

        if (count < 1000) {
            formattedNumber = String.valueOf(count);
        } else {
            double thousands = (double) count / 1000;

            // this probably is not the best way to round a double to two decimal places,
            // but seems to work good enough for us :)
            double thousandsRoundedToTwoDecimals = Math.round(thousands * 100.0) / 100.0;

            formattedNumber = thousandsRoundedToTwoDecimals + "K";
        }

        return formattedNumber;
    }

    /**
     * Returns a list of the cached items in the current play list.
     */
    public static ArrayList<Item> getItemsFromCurrentPlayList(){
        ArrayList<Item> items = new ArrayList<>();

        VideoCache cache = VideoCache.getInstance();
        // Keeps playlist order; ids the cache doesn't hold are skipped, so the result can be
        // shorter than the playlist, and empty rather than null.
        for(String id : PlayListManager.getInstance().getCurrentPlaylist().getAll()){
            Item item = cache.getItem(id);

            if(item != null){
                items.add(item);
            }
        }

        return items;
    }
}
