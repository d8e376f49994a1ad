/*
 * Plays videos that carry annotations and checks the poll and like widgets against the server. A
 * poll appears only inside its time window. A vote posts to the server, turns the choice red,
 * shows percentages and raises the first candidate's total on a fresh fetch. A poll on v1003 shows
 * an even split after one vote. A like posts once and counts up by one, and a second tap changes
 * nothing. play() advances the main looper's clock, and closeAll runs after each test.
 */
package com.ixtedex.ui.widgets;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtedex.activities.MainActivity;
import com.ixtedex.activities.VideoPlayerActivity;
import com.ixtedex.adapters.ItemListAdapter;
import com.ixtedex.api.client.MKRApiClient;
import com.ixtedex.api.model.Item;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.tdm.R;
import com.ixtedex.util.AndroidUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.ixtedex.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vote and like annotations during playback of v1001, from the feed's row to the server. */
@RunWith(RobolectricTestRunner.class)
public class VideoAnnotationsTest {

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @After
    public void closeScreens() {
        closeAll();
    }

    @Test
    public void pollShowsInItsWindowAndTapVotesAndShowsShares() {
        // playFromFeed returns once an annotation widget is in the player's view tree.
        VideoPlayerActivity player = playFromFeed("v1001");
        VoteVideoWidget poll = find(player.getWindow().getDecorView(), VoteVideoWidget.class);
        assertNotNull(poll);
        // At 3 seconds the poll is still hidden and at 6 it is shown, so its window opens between
        // the two.
        play(3);
        assertFalse(poll.isShown());
        play(3);
        assertTrue(poll.isShown());
        // The first candidate's total before voting, read directly from the server.
        int votes = alexVotes(player);

        View candidate = poll.findViewById(R.id.ll_candidate1);
        candidate.performClick();
        // The candidate's first child is an ActionView whose text view shows the name and takes
        // the red background once chosen.
        TextView name = ((ActionView) ((ViewGroup) candidate).getChildAt(0)).getTextView();
        assertEquals("Alex", name.getText().toString());
        assertEquals(R.drawable.background_solid_red, shadowOf(name.getBackground()).getCreatedFromResId());
        // Waits until the vote request reaches the host.
        awaitRequest("POST /vote/v1001_vote_a?");

        // One more second lets the widget show the results.
        play(1);
        assertEquals("55%", ((TextView) poll.findViewById(R.id.tv_percent_left)).getText().toString());
        assertEquals("45%", ((TextView) poll.findViewById(R.id.tv_percent_right)).getText().toString());
        assertTrue(poll.findViewById(R.id.percent_bar_left).isShown());
        assertTrue(poll.findViewById(R.id.percent_bar_right).isShown());

        // The vote counted once: the total is one above the earlier read.
        assertEquals(votes + 1, alexVotes(player));
    }

    @Test
    public void pollWithNoVotesYetShowsEvenShares() {
        StandInHost.decodeStreams();
        network(ConnectivityManager.TYPE_WIFI);
        // The player is reached through a video deep link, since the feed's first video row is
        // v1001, not v1003.
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tdm://video/v1003")));
        // Builds the player from the intent MainActivity started for the link.
        VideoPlayerActivity player = start(VideoPlayerActivity.class, awaitStarted(main));
        await(() -> find(player.getWindow().getDecorView(), VoteVideoWidget.class) != null);
        VoteVideoWidget poll = find(player.getWindow().getDecorView(), VoteVideoWidget.class);
        // Six seconds in, the poll is inside its window.
        play(6);
        assertTrue(poll.isShown());

        poll.findViewById(R.id.ll_candidate1).performClick();
        awaitRequest("POST /vote/v1003_vote_a?");
        play(1);
        // After one vote, the split reads 50% on each side.
        assertEquals("50%", ((TextView) poll.findViewById(R.id.tv_percent_left)).getText().toString());
        assertEquals("50%", ((TextView) poll.findViewById(R.id.tv_percent_right)).getText().toString());
    }

    /** A fresh fetch of v1001 through the app's client: the first candidate's total. */
    private static int alexVotes(VideoPlayerActivity player) {
        // Builds a new API client on the player's context and asks for v1001's detail with the
        // site code tdm, the app version and the device type.
        Item fetched = new MKRApiClient(player).getClient().getVideoDetail("tdm", "v1001",
                AndroidUtils.getAppVersion(), player.getString(R.string.device_type));
        // The first annotation's first target is the first candidate, and its metaData.results
        // holds the vote total.
        return fetched.annotations.get(0).targets.get(0).metaData.results;
    }

    @Test
    public void likeSendsRateCountsOneUpAndOnlyOnce() {
        VideoPlayerActivity player = playFromFeed("v1001");
        LikeVideoWidget like = find(player.getWindow().getDecorView(), LikeVideoWidget.class);
        // 41 seconds brings playback inside the like widget's window.
        play(41);
        assertTrue(like.isShown());
        ActionView button = find(like, ActionView.class);
        // 310 likes before the tap.
        assertEquals("310", button.getText());

        tap(button);
        awaitRequest("POST /rate/v1001_like?");
        // The count goes up by one once the rate request has been sent.
        assertEquals("311", button.getText());

        // A second tap changes neither the count nor the number of rate requests.
        tap(button);
        play(1);
        assertEquals("311", button.getText());
        assertEquals(1, count("POST /rate/v1001_like?"));
    }

    /** Starts the app and taps the feed's first video row, which must be the given one. */
    private static VideoPlayerActivity playFromFeed(String code) {
        StandInHost.decodeStreams();
        network(ConnectivityManager.TYPE_WIFI);
        MainActivity main = start(MainActivity.class, null);
        RecyclerView list = (RecyclerView) main.findViewById(android.R.id.list);
        ItemListAdapter adapter = (ItemListAdapter) list.getAdapter();
        // Waits until item 1 has its data, since its code is checked next.
        await(() -> adapter.getItem(1) != null && adapter.getItem(1).data != null);
        assertEquals(code, adapter.getItem(1).data.code);
        // Opens the player from the row bound at adapter position 1.
        VideoPlayerActivity player = openVideo(main, list.findViewHolderForAdapterPosition(1).itemView);
        await(() -> find(player.getWindow().getDecorView(), BaseAnnotationWidget.class) != null);
        return player;
    }

    /** Plays on for the given seconds of the main looper's clock. */
    private static void play(int seconds) {
        // idleFor advances the looper's clock and runs every task due within that span, so timed
        // widget updates fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
