/*
 * Video helpers: building the player's user agent string and stream URLs, saving an item's resume
 * position into VideoCache, and starting playback through the current playlist. playVideo checks
 * network availability first, falling back to the MakerUtils no-network dialog, and opens
 * VideoPlayerActivity only when the caller is not already that activity.
 */
package com.ixtedex.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixtedex.activities.VideoPlayerActivity;
import com.ixtedex.api.model.Item;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.helpers.VideoCache;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.util.MakerUtils;
import com.ixtedex.video.playlist.PlayListManager;

import java.util.concurrent.TimeUnit;

public class VideoUtils {
    /**
     * Joins the installed version name, or "?" if the package lookup fails, with the Android
     * release and a fixed player library tag.
     */
    public static String getUserAgent(Context context) {
        String versionName;
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return "MakerStudios/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") " + "ExoPlayerLib/1.3.3";
    }

    /**
     * Plain concatenation, with no encoding or added separator.
     */
    public static String buildVideoURL(String channelname) {
        return AppConfigManager.getBaseVideoURL() + channelname;
    }

    public static void updateVideoProgress(Context context, long position, TimeUnit timeUnit, Item item) {
        if (item != null) {
            // position is compared in milliseconds against the duration converted to milliseconds:
            // for a 120 s item, 60000 is kept, while 10000 (too early) and 115000 (past 110000)
            // reset to 0.
            long durationMillis = TimeUnit.SECONDS.toMillis(item.durationSecs);

            // only keep positions past the first 15s and before the last 10s;
            // a zero duration always resets the position
            if (position > 15000L
                    && position < (durationMillis - 10000L)) {
                Logger.d("VideoUtils",
                        String.format("$$ safe updating video %s with position %d", item.code, position));
                item.setPosition(position);
            } else {
                // otherwise update the local copy to start from the beginning.
                Logger.d("VideoUtils", "$$ safe reset video data to 0");
                Logger.d("VideoUtils", "$$ safe Current position: " + position);
                item.setPosition(0L);
            }

            // Saved in both branches, so a reset to 0 is persisted too.
            VideoCache.getInstance().saveItem(context, item);
        }
    }

    public static void playVideo(Context context, String itemId) {
        if (AndroidUtils.isNetworkAvailable()) {
            if (context instanceof VideoPlayerActivity) {
                Logger.d("XXX", "calling getCurrentItemId too much from playVideo");
                // we are already playing from here, only reload the item if needed
                if (!itemId.equals(PlayListManager.getInstance().getCurrentPlaylist().getCurrentItemId())) {
                    PlayListManager.getInstance().getCurrentPlaylist().skipTo(itemId);
                }
            } else {
                // The playlist moves to the item before the player activity starts.
                PlayListManager.getInstance().getCurrentPlaylist().skipTo(itemId);
                Intent videoPlayer = new Intent(context, VideoPlayerActivity.class);
                context.startActivity(videoPlayer);
            }
        } else {
            // The dialog's OK button finishes context as an Activity.
            MakerUtils.showNoNetworkDialog(context);
        }
    }
}
