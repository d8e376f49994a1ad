/*
 * Walks through tag browsing from the drawer: a group row opens the pager on that group, and a tag
 * row starts DetailActivity with the tag id extra. DetailActivity then loads the tag's header,
 * image and videos from the host. Each test clears sticky events first, and controllers take
 * screens down before the next screen is built. findText searches visible views depth first, and
 * waitForText polls it and fails naming the missing text. The follow test ties AddTagWidget and
 * the detail menu to SharedPrefsUtil's tags and to the tags parameter of the next feed request.
 */
package com.ixtedex.fragments;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtedex.activities.DetailActivity;
import com.ixtedex.activities.MainActivity;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.widgets.AddTagWidget;
import com.ixtedex.util.SharedPrefsUtil;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static com.ixtedex.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drawer rows (after Feed): 1 Shows, 2 Topics (comedy, music, interviews), 3 Backstage (one tag),
 * 4 All Tags, 5 Settings, 6 About; the pager holds the five tag groups.
 */
@RunWith(RobolectricTestRunner.class)
public class TagBrowsingTest {

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @Before
    public void freshBus() {
        // each test is a fresh app start; the default bus outlives the test's Application
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void tagGroupRowShowsPagerAndTagOpensItsDetail() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView drawer = openDrawerRow(main, 2);

        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Drawer row 2 is Topics, the second tag group, and Feed takes row 0, so the pager opens
        // on page index 1.
        assertEquals(1, pager.getCurrentItem());
        View indicator = main.findViewById(R.id.view_pager_indicator);
        assertEquals(5, ((ViewGroup) indicator.findViewById(R.id.dots_container)).getChildCount());
        assertEquals("Topics", ((TextView) indicator.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(2, drawer.getCheckedItemPosition());

        View comedy = waitForText(pager, "Comedy"); // tapped on its list row
        while (!(comedy.getParent() instanceof RecyclerView)) comedy = (View) comedy.getParent();
        tap(comedy);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("comedy", started.getStringExtra("extraTagId"));

        pager.setCurrentItem(3);
        // Page 3 is the fourth group, All Tags, so the drawer marks row 4: row = page index + 1.
        assertEquals(4, drawer.getCheckedItemPosition());

        // a group with one tag goes straight to that tag's detail
        shadowOf(drawer).performItemClick(3);
        // The Backstage description shows up inside the main screen's container, with no new
        // activity started.
        waitForText(main.findViewById(R.id.drawer_container), "How the shows get made.");
        assertTrue(count("GET /tdm/tag/behind_the_scenes?") > 0);
        // Main is destroyed before the detail screen is built from the recorded Intent, so only
        // one activity runs at a time.
        controller.pause().stop().destroy();

        // started is the Intent from the Comedy tap, so this screen opens on comedy.
        ActivityController<DetailActivity> detailScreen = Robolectric.buildActivity(DetailActivity.class, started).setup();
        DetailActivity detail = detailScreen.get();
        View list = detail.findViewById(android.R.id.list);
        waitForText(list, "Morning Show: Opening Monologue");
        assertTrue(count("GET /tdm/tag/comedy?") > 0);
        assertEquals("Comedy", detail.getSupportActionBar().getTitle());
        assertEquals("Sketches, stand-up and the best of the monologues.",
                ((TextView) detail.findViewById(R.id.txt_description)).getText().toString());
        ImageView img = (ImageView) detail.findViewById(R.id.img);
        // The drawable is only set after the image is fetched from the host, so each poll advances
        // the main looper.
        await(() -> {
            // Picasso hands finished images over in batches 200 ms apart
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return img.getDrawable() != null;
        });
        assertNotNull(img.getDrawable());
        assertTrue(count("GET /img/tag_comedy.png") > 0);

        // Popular orders the tag's videos by views
        detail.findViewById(R.id.btn_popular).performClick();
        waitForText(list, "Late Night Top Ten");
        // The newest-first first row is gone, so the list was replaced, not appended to.
        assertNull(findText(list, "Morning Show: Opening Monologue"));

        // another tag sent to the running detail screen takes over its title and header
        detailScreen.newIntent(new Intent().putExtra("extraTagId", "music").putExtra("extraTitle", "Music"));
        waitForText(detail.findViewById(R.id.txt_description), "Live sets from the studio stage.");
        assertEquals("Music", detail.getSupportActionBar().getTitle());
        assertEquals("Music", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
        detailScreen.pause().stop().destroy();
    }

    @Test
    public void tagDetailErrorShowsMessage() {
        Intent intent = new Intent().putExtra("extraTagId", "no_such_tag").putExtra("extraTitle", "Gone");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // The host has no such tag, so the detail request fails and the list shows the error
        // string.
        waitForText(detail.findViewById(android.R.id.list), detail.getString(R.string.error_tag_detail));
    }

    @Test
    public void followAndUnfollowReachTheFeedRequest() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = openDrawerRow(main, 2);

        // follow through the widget on the tag's row
        View row = (View) waitForText(main.findViewById(R.id.pager), "Comedy").getParent();
        AddTagWidget add = (AddTagWidget) row.findViewById(R.id.img_add);
        // Child 0 is the add view; after the click the widget shows child 1 and the tag is saved.
        add.getChildAt(0).performClick();
        assertEquals(1, add.getDisplayedChild());
        assertTrue(SharedPrefsUtil.getUserTags(main).contains("comedy"));

        shadowOf(drawer).performItemClick(0);
        // feedShows scrolls the feed until a Comedy row appears or the rows run out.
        assertNotNull(feedShows(main, "Comedy"));
        assertTrue(lastRequest("GET /tdm/userfeed?").contains("tags=comedy"));

        // unfollow through the detail menu
        Intent intent = new Intent().putExtra("extraTagId", "comedy").putExtra("extraTitle", "Comedy");
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        // The item starts checked because comedy is among the saved tags.
        assertTrue(shadowOf(detail.get()).getOptionsMenu().findItem(R.id.action_add).isChecked());
        shadowOf(detail.get()).clickMenuItem(R.id.action_add);
        assertFalse(SharedPrefsUtil.getUserTags(main).contains("comedy"));
        detail.pause().stop().destroy();

        // Moving to Topics and back reopens the feed, so a new request is sent without the removed
        // tag.
        shadowOf(drawer).performItemClick(2);
        shadowOf(drawer).performItemClick(0);
        assertNull(feedShows(main, "Comedy"));
        assertFalse(lastRequest("GET /tdm/userfeed?").contains("tags="));
    }

    private static ListView openDrawerRow(MainActivity main, int row) {
        ListView drawer = drawer(main);
        shadowOf(drawer).performItemClick(row);
        // Gives the fragment switch 300 ms to settle before the caller reads the pager or drawer.
        idleFor(300);
        return drawer;
    }

    /** Waits for the feed's rows, then scrolls down through them looking for the text. */
    private static TextView feedShows(MainActivity main, String text) {
        RecyclerView list = feed(main);
        waitForText(list, "Top Stories");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // RecyclerView attaches only the rows near the scroll position, so it scrolls one row
            // at a time and idles for layout before each search.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            if (findText(list, text) != null) return findText(list, text);
        }
        return null;
    }

    private static TextView waitForText(View root, String text) {
        await(() -> findText(root, text) != null);
        TextView found = findText(root, text);
        assertNotNull("no \"" + text + "\" on screen", found);
        return found;
    }

    private static TextView findText(View v, String text) {
        // A hidden view skips its whole subtree, so text on hidden pages or screens never matches.
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        // Matching uses contains, so a longer text holding the words matches too, and the first
        // match in depth-first order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
