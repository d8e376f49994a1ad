package com.ixtedex.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixtedex.activities.MainActivity;
import com.ixtedex.activities.VideoPlayerActivity;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.widgets.SectionContentItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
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
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final VideoPlayerActivity player = openFirstFeedVideo();
        String longUrl = AppConfigManager.getBaseVideoURL() + "v1001";
        String message = "Morning Show: Opening Monologue on TDM: ";

        View share = player.findViewById(R.id.share);
        share.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.getString(R.string.dialog_sharing_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(message + AppConfigManager.getAwesmEndpoint() + "/s/1", awaitSharedText(player));
        assertTrue(shortened("channel=android_system&key=dev-awesm-api-key&tool=dev-awesm-tool-key&url=" + longUrl));

        share.performClick();
        assertEquals(message + AppConfigManager.getAwesmEndpoint() + "/s/1", awaitSharedText(player));
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shortened("channel=android&"));

        StandInHost.start().setShortenerDown(true);
        try {
            share.performClick();
            assertEquals(message + longUrl, awaitSharedText(player));
        } finally {
            StandInHost.start().setShortenerDown(false);
        }
    }

    private static VideoPlayerActivity openFirstFeedVideo() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<SectionContentItem> rows = new ArrayList<>();
        assertTrue(StandInHost.idleUntil(new StandInHost.Condition() {
            @Override
            public boolean holds() {
                rows.clear();
                collect(main.getWindow().getDecorView(), rows);
                return !rows.isEmpty();
            }
        }, 10000));
        long t = SystemClock.uptimeMillis();
        rows.get(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        rows.get(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        final VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertTrue(StandInHost.idleUntil(new StandInHost.Condition() {
            @Override
            public boolean holds() {
                return player.findViewById(R.id.share) != null;
            }
        }, 10000));
        return player;
    }

    private static void collect(View v, List<SectionContentItem> rows) {
        if (v instanceof SectionContentItem && v.isShown()) {
            rows.add((SectionContentItem) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), rows);
            }
        }
    }

    /** Text of the chooser the share opens, once the awe.sm answer has come back. */
    private static String awaitSharedText(final VideoPlayerActivity player) {
        final Intent[] started = new Intent[1];
        assertTrue(StandInHost.idleUntil(new StandInHost.Condition() {
            @Override
            public boolean holds() {
                started[0] = shadowOf(player).getNextStartedActivity();
                return started[0] != null;
            }
        }, 10000));
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static boolean shortened(String query) {
        for (String r : StandInHost.start().requests()) {
            if (r.startsWith("POST /url.json?v=3&") && r.contains(query)) return true;
        }
        return false;
    }
}
