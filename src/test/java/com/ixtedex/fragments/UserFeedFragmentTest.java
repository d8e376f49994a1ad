package com.ixtedex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtedex.activities.MainActivity;
import com.ixtedex.activities.SectionDetailActivity;
import com.ixtedex.activities.VideoPlayerActivity;
import com.ixtedex.api.model.TagGroup;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserFeedFragmentTest {

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @Test
    public void feedShowsServerSectionsAndVideoTapPlaysIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView feed = awaitRows(activity, 3);

        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < drawer.getCount(); i++) {
            rows.add(((TagGroup) drawer.getItemAtPosition(i)).name);
        }
        // the feed row takes the feed's name from the server
        assertEquals(Arrays.asList("My Feed", "Shows", "Topics", "Backstage", "All Tags", "Settings", "About"), rows);

        assertTrue(row(feed, 0) instanceof HeaderItem);
        assertEquals("Top Stories", text(row(feed, 0), R.id.txt));
        assertTrue(text(row(feed, 1), R.id.txt_title).endsWith("Morning Show: Opening Monologue"));
        assertTrue(text(row(feed, 2), R.id.txt_title).endsWith("Late Night Band Plays the Classics"));
        assertNotNull(((ImageView) row(feed, 2).findViewById(R.id.img)).getDrawable());
        assertTrue(StandInHost.start().requests().contains("GET /img/v1002_m.png"));

        tap(row(feed, 2));
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("v1002", PlayListManager.getInstance().getCurrentPlaylist().getCurrentItemId());
        controller.pause().stop().destroy();
    }

    @Test
    public void sectionHeaderOpensThatSectionsList() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView feed = awaitRows(activity, 1);

        row(feed, 0).findViewById(R.id.txt).performClick();
        StandInHost.idleUntil(new StandInHost.Condition() {
            @Override
            public boolean holds() {
                return false;
            }
        }, 100);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionDetailActivity.class.getName(), intent.getComponent().getClassName());
        controller.pause().stop().destroy();

        Activity detail = Robolectric.buildActivity(SectionDetailActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) detail.findViewById(android.R.id.list);
        StandInHost.idleUntil(new StandInHost.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getItemCount() == 4 && list.getChildCount() > 1;
            }
        }, 10000);
        assertEquals("Top Stories", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
        // the section's four videos, without headers
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(text(row(list, 0), R.id.txt_title).endsWith("Morning Show: Opening Monologue"));
        tap(row(list, 1));
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("v1002", PlayListManager.getInstance().getCurrentPlaylist().getCurrentItemId());
    }

    /** The feed list in the drawer's content area, once it shows more than minRows bound rows. */
    private static RecyclerView awaitRows(final Activity activity, final int minRows) {
        final RecyclerView[] feed = new RecyclerView[1];
        StandInHost.idleUntil(new StandInHost.Condition() {
            @Override
            public boolean holds() {
                feed[0] = (RecyclerView) activity.findViewById(R.id.drawer_container).findViewById(android.R.id.list);
                return feed[0] != null && feed[0].getAdapter().getItemCount() > 1 && feed[0].getChildCount() >= minRows;
            }
        }, 10000);
        return feed[0];
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Rows take taps through their touch listener (swipe detection), not click listeners. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
