package com.ixtedex.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtedex.application.GlobalConstants;
import com.ixtedex.enums.PlaybackState;
import com.ixtedex.helpers.VideoCache;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.tdm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.ixtedex.AppScreens.*;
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
        // Wi-Fi is the default, so in this class only mobileDataAsksBeforePlaying, which switches
        // to mobile data, meets the cellular-data prompt.
        network(ConnectivityManager.TYPE_WIFI);
        // The flag is static, so a value set during an earlier test would otherwise carry over.
        GlobalConstants.hasUserDismissedWifiDialog = false;
    }

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void tappingFeedVideoPlaysItWithControlsAndPlaylist() {
        VideoPlayerActivity player = openFeedVideo(0);
        awaitPlaying(player, "v1001", "Morning Show: Opening Monologue");

        View toggle = player.findViewById(R.id.portrait_play_pause);
        // Each overlay tap flips the controls: the toggle starts INVISIBLE, which awaitPlaying
        // waits for, the first tap shows it and the second hides it again.
        tap(player.findViewById(R.id.touch_overlay));
        assertEquals(View.VISIBLE, toggle.getVisibility());
        tap(player.findViewById(R.id.touch_overlay));
        assertEquals(View.INVISIBLE, toggle.getVisibility());

        SeekBar bar = (SeekBar) player.findViewById(R.id.mediacontroller_progress);
        // Progress is read back after seek has idled the looper, so any update the player posts in
        // answer has already run.
        seek(bar, 500);
        assertEquals(500, bar.getProgress());
    }

    @Test
    public void nextAndPreviousMoveThePlaylist() {
        VideoPlayerActivity player = openFeedVideo(0);
        awaitPlaying(player, "v1001", "Morning Show: Opening Monologue");

        // A negative dx drags leftwards and moves on to the next playlist item; the positive swipe
        // further down moves back.
        swipe(player.findViewById(R.id.touch_overlay), -300);
        awaitPlaying(player, "v1002", "Late Night Band Plays the Classics");

        player.findViewById(R.id.next).performClick();
        awaitPlaying(player, "v1003", "Ten Minutes With a Stand-Up Legend");

        swipe(player.findViewById(R.id.touch_overlay), 300);
        awaitPlaying(player, "v1002", "Late Night Band Plays the Classics");

        // At the end of the stream (245 s) the next item plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(246));
        // 246 s of looper time is one second past the 245 s stream, which leaves room for the end
        // of playback to post and the next item to start.
        awaitPlaying(player, "v1003", "Ten Minutes With a Stand-Up Legend");
    }

    @Test
    public void secondVisitResumesFromTheDatabase() {
        VideoPlayerActivity player = openFeedVideo(0);
        awaitPlaying(player, "v1001", "Morning Show: Opening Monologue");
        seek((SeekBar) player.findViewById(R.id.mediacontroller_progress), 500);
        closeLast();

        // Clearing the memory cache makes the second open find the position saved at close only in
        // the database.
        VideoCache.getInstance().clearCache();
        int asked = count("GET /tdm/video/v1001");
        player = openFeedVideo(0);
        awaitPlaying(player, "v1001", "Morning Show: Opening Monologue");
        // The v1001 request count must not change across the reopen: the second visit plays
        // without asking the server for the item again.
        assertEquals(asked, count("GET /tdm/video/v1001"));
        // Progress must be back at 500, within 100.
        assertEquals(500, ((SeekBar) player.findViewById(R.id.mediacontroller_progress)).getProgress(), 100);
    }

    @Test
    public void mobileDataAsksBeforePlaying() {
        network(ConnectivityManager.TYPE_MOBILE);
        int asked = count("GET /tdm/video/v1002");
        VideoPlayerActivity player = openFeedVideo(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(player.getString(R.string.dialog_celular_data_title), shadowOf(dialog).getTitle().toString());
        // Waiting 500 ms with no new v1002 request shows that nothing loads while the
        // cellular-data dialog is up.
        idleFor(500);
        assertEquals(asked, count("GET /tdm/video/v1002"));

        // The negative button finishes the player; a second open then presses the positive button
        // and playback starts.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(player.isFinishing());
        closeLast();

        player = openFeedVideo(1);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        awaitPlaying(player, "v1002", "Late Night Band Plays the Classics");
    }

    @Test
    public void detailErrorOffersSkipRetryAndExit() {
        // A link to a video the server no longer has: /video/v9999 answers 404.
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tdm://video/v9999")));
        // awaitStarted returns the intent the main screen started for the link; it is reused below
        // so each case starts a fresh player from the same link.
        Intent intent = awaitStarted(main);

        // Retry asks the server for the linked video again, which fails again.
        VideoPlayerActivity player = start(VideoPlayerActivity.class, intent);
        AlertDialog failed = failDialog(player);
        int asked = count("GET /tdm/video/v9999");
        press(failed, DialogInterface.BUTTON_NEUTRAL);
        // Retry must add exactly one v9999 request and bring up a new fail dialog instance,
        // without finishing the player.
        assertTrue(await(() -> count("GET /tdm/video/v9999") == asked + 1));
        assertTrue(failDialog(player) != failed);
        assertFalse(player.isFinishing());
        closeLast();

        player = start(VideoPlayerActivity.class, intent);
        press(failDialog(player), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(player.isFinishing());
        closeLast();

        // Skip moves on to the feed's first video, after the linked one.
        player = start(VideoPlayerActivity.class, intent);
        press(failDialog(player), DialogInterface.BUTTON_POSITIVE);
        // A null title skips the row check, so only the item code and the playing state are
        // awaited.
        awaitPlaying(player, "v1001", null);
    }

    @Test
    @Config(qualifiers = "land")
    public void playlistDotsLetGoBesideThemLetTheControlsHideAgain() {
        VideoPlayerActivity player = openFeedVideo(0);
        awaitPlaying(player, "v1001", null);
        View dots = player.findViewById(R.id.dots_container);
        View controls = player.findViewById(R.id.landscape_container);
        int[] at = new int[2];
        dots.getLocationOnScreen(at);
        // The touch goes to the centre of the dots strip in screen coordinates, where a press must
        // bring up the landscape controls.
        float x = at[0] + dots.getWidth() / 2f, y = at[1] + dots.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        dots.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        assertEquals(View.VISIBLE, controls.getVisibility());

        // the finger slides off the strip and is lifted below it
        dots.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dots.getHeight(), 0));
        // Five seconds of looper time after the lift, made below the strip, must leave the
        // controls GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, controls.getVisibility());
    }

    @Test
    public void nowPlayingLinkFollowsTheItem() {
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tdm://video/v1007")));
        VideoPlayerActivity player = start(VideoPlayerActivity.class, awaitStarted(main));
        awaitPlaying(player, "v1007", "How the Set Gets Built");
        // The link icon is a sibling of the description text, so it is found through the
        // now-playing row's parent.
        View link = ((View) currentRow(player).getParent()).findViewById(R.id.img);
        assertEquals(View.VISIBLE, link.getVisibility());

        // the next item has no external media: no link on its row
        player.findViewById(R.id.next).performClick();
        awaitPlaying(player, "v1001", "Morning Show: Opening Monologue");
        link = ((View) currentRow(player).getParent()).findViewById(R.id.img);
        assertEquals(View.GONE, link.getVisibility());
    }

    /**
     * Polls until the latest dialog is showing with the video-fail title, checks that its neutral
     * button reads Retry, and returns it so callers can compare instances across retries.
     */
    private static AlertDialog failDialog(VideoPlayerActivity player) {
        assertTrue(await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && player.getString(R.string.dialog_video_fail_title)
                    .equals(shadowOf((AlertDialog) d).getTitle().toString());
        }));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(player.getString(R.string.retry), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        return dialog;
    }

    /**
     * Idling after the click runs the button's handler and whatever it posts before the caller
     * asserts.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Playing means all at once: at least one request for the code was counted, the static
     * PlaybackState.state is Playing, the play/pause toggle is INVISIBLE, and, when a title is
     * given, the now-playing row shows it.
     */
    private static void awaitPlaying(VideoPlayerActivity player, String code, String title) {
        assertTrue("playing " + code, await(() -> {
            View toggle = player.findViewById(R.id.portrait_play_pause);
            TextView current = currentRow(player);
            return count("GET /tdm/video/" + code) > 0 && PlaybackState.state == PlaybackState.State.Playing
                    && toggle != null && toggle.getVisibility() == View.INVISIBLE
                    && (title == null || current != null && current.getText().toString().equals(title));
        }));
    }

    /** The now-playing row is the one without the age line. */
    private static TextView currentRow(VideoPlayerActivity player) {
        // Only rows on screen are searched; null comes back when every shown row has txt_title,
        // and awaitPlaying then keeps polling whenever a title is expected.
        RecyclerView list = (RecyclerView) player.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.isShown() && row.findViewById(R.id.txt_title) == null) {
                return (TextView) row.findViewById(R.id.txt_description);
            }
        }
        return null;
    }

    /**
     * Calls the listener by hand in the order a real drag gives: start tracking, set progress,
     * report a user change, stop tracking; then idles so work posted by the listener runs.
     */
    private static void seek(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A slow drag, one swipe: past the swipe distance at half way, held there 2 s, then on to dx. */
    private static void swipe(View v, float dx) {
        // With dx -300 the finger moves to x-150, is held for 2 s of looper time, then lifts at
        // x-300; every event keeps the first down time, so all four form one gesture.
        long down = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(down, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
    }
}
