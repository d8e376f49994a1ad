/*
 * Opens MainActivity through ACTION_VIEW links, first checking that the manifest's intent filters
 * resolve each link to it, and checks where each link lands. A video link plays that video, and
 * one with a malformed timecode still plays it. A video link with no id leaves the home feed
 * showing and starts no activity. A browse link shows the tag's DetailFragment in the drawer
 * container and fetches that tag from the host.
 */
package com.ixtedex.helpers;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixtedex.activities.MainActivity;
import com.ixtedex.fragments.DetailFragment;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.tdm.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.ixtedex.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @Test
    public void videoLinkPlaysThatVideo() {
        // The id after the video host is the one awaitPlayer is asked to find.
        ActivityController<MainActivity> controller = open("tdm://video/v1003");
        awaitPlayer(controller.get(), "v1003");
        controller.pause().stop().destroy();
    }

    @Test
    public void videoLinksWithABadTimecodeOrNoVideoStillOpenTheApp() {
        // A timecode that is not a number must not keep the video from playing.
        ActivityController<MainActivity> controller = open("tdm://video/v1003?timecode=soon");
        awaitPlayer(controller.get(), "v1003");
        controller.pause().stop().destroy();

        // no video to play: the home screen as usual
        controller = open("tdm://video");
        // More than one feed row and no started activity show that the link fell back to the home
        // screen.
        assertTrue(feedRows(controller.get()).size() > 1);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    @Test
    public void browseLinkOpensTheTagDetail() {
        ActivityController<MainActivity> controller = open("http://www.tdm.example/browse/topics/music");
        MainActivity activity = controller.get();
        // Polls until the drawer container holds a DetailFragment with a created view whose list
        // adapter has rows. getView() stays null until the fragment's view exists.
        assertTrue(await(() -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.drawer_container);
            if (!(shown instanceof DetailFragment) || shown.getView() == null) return false;
            RecyclerView list = (RecyclerView) shown.getView().findViewById(android.R.id.list);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        }));
        View detail = activity.getSupportFragmentManager().findFragmentById(R.id.drawer_container).getView();
        assertEquals("Music", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
        // The tag is fetched by the link's last path segment, and the trailing ? lets the match
        // ignore the query string.
        assertTrue(StandInHost.start().requests().toString().contains("GET /tdm/tag/music?"));
        controller.pause().stop().destroy();
    }

    /** Opens the link as the system would: the manifest's filters pick MainActivity. */
    private static ActivityController<MainActivity> open(String link) {
        // CATEGORY_BROWSABLE is added, as a browser adds it, so only filters that declare that
        // category match.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // Fails at once if the manifest routes the link to some other activity.
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(MainActivity.class, view).setup();
    }
}
