/*
 * Drives the player's share button through four rounds, reading each share from the ACTION_SEND
 * intent inside the started chooser and each shortening call from the host's request log. The
 * first tap shows a sharing dialog, and its positive button leads to a shortened URL. A later tap
 * shares again with the same dialog object. Two quick taps produce a single chooser. With the
 * host's shortener switched off, the long video URL is shared instead.
 */
package com.ixtedex.helpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.ixtedex.activities.VideoPlayerActivity;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.tdm.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static com.ixtedex.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player's share button against the stand-in awe.sm: asked once, shortened, long URL on failure.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingHelperTest {

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @Test
    public void shareAsksOnceThenSharesShortUrlAndLongUrlWhenShorteningFails() {
        StandInHost.decodeStreams();
        network(ConnectivityManager.TYPE_WIFI);
        VideoPlayerActivity player = openFeedVideo(0);
        assertTrue(await(() -> player.findViewById(R.id.share) != null));
        // The long URL is the configured video base followed by the id of the feed's first video.
        String longUrl = AppConfigManager.getBaseVideoURL() + "v1001";
        String message = "Morning Show: Opening Monologue on TDM: ";

        View share = player.findViewById(R.id.share);
        share.performClick();
        // getLatestAlertDialog returns the most recently created AlertDialog, so it is read right
        // after the click.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.getString(R.string.dialog_sharing_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected text is the message prefix followed by the shortener endpoint's /s/1 path.
        assertEquals(message + AppConfigManager.getAwesmEndpoint() + "/s/1", awaitSharedText(player));
        // The first shortening request carries the android_system channel along with the key, tool
        // and long URL parameters.
        assertTrue(shortened("channel=android_system&key=dev-awesm-api-key&tool=dev-awesm-tool-key&url=" + longUrl));

        share.performClick();
        assertEquals(message + AppConfigManager.getAwesmEndpoint() + "/s/1", awaitSharedText(player));
        // assertSame shows that the second tap created no new dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // The repeat share is shortened under the android channel.
        assertTrue(shortened("channel=android&"));

        // a second tap before the answer: one share, and the second answer finds nothing to share
        share.performClick();
        // The second tap lands before the answer to the first comes back.
        share.performClick();
        assertEquals(message + AppConfigManager.getAwesmEndpoint() + "/s/1", awaitSharedText(player));
        // After 500 ms more of posted work, no second chooser has been started, and no line logged
        // under the Event tag mentions SharingHelper.
        idleFor(500);
        assertNull(shadowOf(player).getNextStartedActivity());
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("Event")) {
            assertFalse(line.msg, line.msg.contains("SharingHelper"));
        }

        // The shortener is switched off only inside try, and finally switches it back on so later
        // requests in the same JVM reach it again.
        StandInHost.start().setShortenerDown(true);
        try {
            share.performClick();
            assertEquals(message + longUrl, awaitSharedText(player));
        } finally {
            StandInHost.start().setShortenerDown(false);
        }
    }

    /** Text of the chooser the share opens, once the awe.sm answer has come back. */
    private static String awaitSharedText(VideoPlayerActivity player) {
        // The started intent must be the chooser, and it wraps the send intent as EXTRA_INTENT.
        Intent chooser = awaitStarted(player);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static boolean shortened(String query) {
        for (String r : StandInHost.start().requests()) {
            // Matches only version-3 URL POSTs whose query contains the given text. For example,
            // channel=android& does not match channel=android_system& because of the ampersand.
            if (r.startsWith("POST /url.json?v=3&") && r.contains(query)) return true;
        }
        return false;
    }
}
