package com.ixtedex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtedex.application.GlobalConstants;
import com.ixtedex.helpers.VideoCache;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.widgets.SectionContentItem;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the feed into the player against the stand-in server: playback and its controls, the
 * playlist below the video, resuming from the database, and the dialogs that ask or fail first.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @Before
    public void setUp() {
        StandInHost.decodeStreams();
        // The memory cache outlives each test's Application (and its database); positions saved
        // at the end of the stand-in's 60 s streams must not reach the next test.
        VideoCache.getInstance().clearCache();
        network(ConnectivityManager.TYPE_WIFI);
        GlobalConstants.hasUserDismissedWifiDialog = false;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : mStarted) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void tappingFeedVideoPlaysItWithControlsAndPlaylist() {
        final VideoPlayerActivity player = openFromFeed(0);
        awaitPlaying(player, "v1001", "Morning Show: Opening Monologue");

        View toggle = player.findViewById(R.id.portrait_play_pause);
        tap(player.findViewById(R.id.touch_overlay));
        assertEquals(View.VISIBLE, toggle.getVisibility());
        tap(player.findViewById(R.id.touch_overlay));
        assertEquals(View.INVISIBLE, toggle.getVisibility());

        SeekBar bar = (SeekBar) player.findViewById(R.id.mediacontroller_progress);
        seek(bar, 500);
        assertEquals(500, bar.getProgress());
    }

    @Test
    public void nextAndPreviousMoveThePlaylist() {
        VideoPlayerActivity player = openFromFeed(0);
        awaitPlaying(player, "v1001", "Morning Show: Opening Monologue");

        swipe(player.findViewById(R.id.touch_overlay), -300);
        awaitPlaying(player, "v1002", "Late Night Band Plays the Classics");

        player.findViewById(R.id.next).performClick();
        awaitPlaying(player, "v1003", "Ten Minutes With a Stand-Up Legend");

        swipe(player.findViewById(R.id.touch_overlay), 300);
        awaitPlaying(player, "v1002", "Late Night Band Plays the Classics");

        // At the end of the (60 s) stream the next item plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        awaitPlaying(player, "v1003", "Ten Minutes With a Stand-Up Legend");
    }

    @Test
    public void secondVisitResumesFromTheDatabase() {
        VideoPlayerActivity player = openFromFeed(0);
        awaitPlaying(player, "v1001", "Morning Show: Opening Monologue");
        seek((SeekBar) player.findViewById(R.id.mediacontroller_progress), 500);
        mStarted.remove(mStarted.size() - 1).pause().stop().destroy();

        VideoCache.getInstance().clearCache();
        int asked = videoRequests("v1001");
        player = openFromFeed(0);
        awaitPlaying(player, "v1001", "Morning Show: Opening Monologue");
        assertEquals(asked, videoRequests("v1001"));
        assertEquals(500, ((SeekBar) player.findViewById(R.id.mediacontroller_progress)).getProgress(), 100);
    }

    @Test
    public void mobileDataAsksBeforePlaying() {
        network(ConnectivityManager.TYPE_MOBILE);
        int asked = videoRequests("v1002");
        VideoPlayerActivity player = openFromFeed(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(player.getString(R.string.dialog_celular_data_title), shadowOf(dialog).getTitle().toString());
        StandInHost.idleUntil(never(), 500);
        assertEquals(asked, videoRequests("v1002"));

        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(player.isFinishing());
        mStarted.remove(mStarted.size() - 1).pause().stop().destroy();

        player = openFromFeed(1);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        awaitPlaying(player, "v1002", "Late Night Band Plays the Classics");
    }

    @Test
    public void detailErrorOffersSkipRetryAndExit() {
        // A link to a video the server no longer has: /video/v9999 answers 404.
        final MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tdm://video/v9999")));
        assertTrue(StandInHost.idleUntil(new StandInHost.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        }, 10000));
        Intent intent = shadowOf(main).getNextStartedActivity();

        // Retry replays the data already loaded; with none yet it only closes the dialog.
        VideoPlayerActivity player = start(VideoPlayerActivity.class, intent);
        press(failDialog(player), DialogInterface.BUTTON_NEUTRAL);
        StandInHost.idleUntil(never(), 500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(player.isFinishing());
        mStarted.remove(mStarted.size() - 1).pause().stop().destroy();

        player = start(VideoPlayerActivity.class, intent);
        press(failDialog(player), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(player.isFinishing());
        mStarted.remove(mStarted.size() - 1).pause().stop().destroy();

        // Skip moves on to the feed's first video, after the linked one.
        player = start(VideoPlayerActivity.class, intent);
        press(failDialog(player), DialogInterface.BUTTON_POSITIVE);
        awaitPlaying(player, "v1001", null);
    }

    private static AlertDialog failDialog(final VideoPlayerActivity player) {
        assertTrue(StandInHost.idleUntil(new StandInHost.Condition() {
            @Override
            public boolean holds() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && player.getString(R.string.dialog_video_fail_title)
                        .equals(shadowOf((AlertDialog) d).getTitle().toString());
            }
        }, 10000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(player.getString(R.string.retry), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static StandInHost.Condition never() {
        return new StandInHost.Condition() {
            @Override
            public boolean holds() {
                return false;
            }
        };
    }

    private VideoPlayerActivity openFromFeed(int row) {
        final MainActivity main = start(MainActivity.class, null);
        final List<SectionContentItem> rows = new ArrayList<>();
        assertTrue(StandInHost.idleUntil(new StandInHost.Condition() {
            @Override
            public boolean holds() {
                rows.clear();
                collect(main.getWindow().getDecorView(), rows);
                return rows.size() > 1;
            }
        }, 10000));
        tap(rows.get(row));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return start(VideoPlayerActivity.class, intent);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mStarted.add(controller);
        return controller.get();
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

    private static void awaitPlaying(final VideoPlayerActivity player, final String code, final String title) {
        assertTrue("playing " + code, StandInHost.idleUntil(new StandInHost.Condition() {
            @Override
            public boolean holds() {
                View toggle = player.findViewById(R.id.portrait_play_pause);
                TextView current = currentRow(player);
                return videoRequests(code) > 0 && toggle != null && toggle.getVisibility() == View.INVISIBLE
                        && (title == null || current != null && current.getText().toString().equals(title));
            }
        }, 10000));
    }

    /** The now-playing row is the one without the age line. */
    private static TextView currentRow(VideoPlayerActivity player) {
        RecyclerView list = (RecyclerView) player.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.isShown() && row.findViewById(R.id.txt_title) == null) {
                return (TextView) row.findViewById(R.id.txt_description);
            }
        }
        return null;
    }

    private static int videoRequests(String code) {
        int n = 0;
        for (String r : StandInHost.start().requests()) {
            if (r.startsWith("GET /tdm/video/" + code)) n++;
        }
        return n;
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void seek(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void swipe(View v, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
    }
}
