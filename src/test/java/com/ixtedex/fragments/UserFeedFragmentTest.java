/*
 * Starts MainActivity against the StandInHost server and checks the feed shown in the drawer's
 * content area: the drawer's row names, the first section's header and video rows, and a thumbnail
 * fetched from the host. It also checks that tapping a video row starts VideoPlayerActivity with
 * that video current in PlayListManager's playlist. A second test follows a section header to
 * SectionDetailActivity, builds that activity from the captured intent and checks its list. Both
 * tests wait until rows are bound before reading them, and end each activity's lifecycle before
 * they return.
 */
package com.ixtedex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtedex.activities.MainActivity;
import com.ixtedex.activities.SectionDetailActivity;
import com.ixtedex.activities.VideoPlayerActivity;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.widgets.HeaderItem;
import com.ixtedex.video.playlist.PlayListManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static com.ixtedex.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserFeedFragmentTest {

    /**
     * Runs once before any test in the class. The first test calls start() again later to read the
     * request log and expects it to hold requests made earlier, so that call must return this same
     * running host.
     */
    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @Test
    public void feedShowsServerSectionsAndVideoTapPlaysIt() {
        // setup() drives the activity through create, start, resume and visible, so the feed
        // begins loading here.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Waits for at least three bound rows because rows 0 to 2 are read below, and
        // findViewHolderForAdapterPosition returns null for a position with no bound view.
        RecyclerView feed = awaitRows(activity, 3);

        // the feed row takes the feed's name from the server
        assertEquals(Arrays.asList("My Feed", "Shows", "Topics", "Backstage", "All Tags", "Settings", "About"),
                rowNames((ListView) activity.findViewById(R.id.navigation_drawer)));

        assertTrue(row(feed, 0) instanceof HeaderItem);
        assertEquals("Top Stories", text(row(feed, 0), R.id.txt));
        assertTrue(text(row(feed, 1), R.id.txt_title).endsWith("Morning Show: Opening Monologue"));
        assertTrue(text(row(feed, 2), R.id.txt_title).endsWith("Late Night Band Plays the Classics"));
        assertNotNull(((ImageView) row(feed, 2).findViewById(R.id.img)).getDrawable());
        // The request log shows the drawable was fetched from the host for this row's video id.
        assertTrue(StandInHost.start().requests().contains("GET /img/v1002_m.png"));

        // Tapping the third row starts the player and makes v1002, that row's video, the current
        // item of the shared playlist.
        tap(row(feed, 2));
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("v1002", PlayListManager.getInstance().getCurrentPlaylist().getCurrentItemId());
        // Ends the activity's lifecycle before the test returns.
        controller.pause().stop().destroy();
    }

    @Test
    public void sectionHeaderOpensThatSectionsList() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView feed = awaitRows(activity, 1);

        // Clicks the header's title view, as a user tapping the section name would.
        row(feed, 0).findViewById(R.id.txt).performClick();
        // Lets posted work run for 100 ms so the start of the detail activity is recorded before
        // it is read.
        idleFor(100);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionDetailActivity.class.getName(), intent.getComponent().getClassName());
        controller.pause().stop().destroy();

        // Robolectric does not launch the next activity by itself, so the detail screen is built
        // from the captured intent.
        Activity detail = Robolectric.buildActivity(SectionDetailActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) detail.findViewById(android.R.id.list);
        // Waits for exactly four items and more than one bound child, since row 1 is tapped below.
        await(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() > 1);
        assertEquals("Top Stories", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
        // the section's four videos, without headers
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(text(row(list, 0), R.id.txt_title).endsWith("Morning Show: Opening Monologue"));
        // The detail list has no header, so its row 1 is the feed's row 2, and tapping it plays
        // v1002 again.
        tap(row(list, 1));
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("v1002", PlayListManager.getInstance().getCurrentPlaylist().getCurrentItemId());
    }

    /** The feed list in the drawer's content area, once it shows more than minRows bound rows. */
    private static RecyclerView awaitRows(Activity activity, int minRows) {
        // getItemCount() > 1 rules out a list holding a single row, such as the error row
        // UserFeedErrorTest expects. getChildCount() counts only the rows bound on screen.
        await(() -> feed(activity) != null && feed(activity).getAdapter().getItemCount() > 1
                && feed(activity).getChildCount() >= minRows);
        return feed(activity);
    }

    private static View row(RecyclerView list, int position) {
        // Throws NullPointerException when the position has no bound view holder, which is why
        // callers wait for rows first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
