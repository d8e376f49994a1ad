/*
 * Reaches SearchActivity the way a user does, from the action bar search item on MainActivity,
 * then types words and fires the IME search action. Results are read from the RecyclerView's child
 * views, so tests wait for the expected row count, with a title on the first row, before reading
 * titles. The second test uses the host's recorded request count to check that a blank query sends
 * nothing. It then checks that a query with no match puts the no-results text in the list's first
 * child.
 */
package com.ixtedex.fragments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtedex.activities.MainActivity;
import com.ixtedex.activities.SearchActivity;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.tdm.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixtedex.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @Test
    public void searchShowsServerMatchesForEachWordAndUpGoesBack() {
        SearchActivity activity = openSearch();
        RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);

        search(activity, "late");
        awaitTitles(list, 2);
        assertEquals(Arrays.asList("Late Night Band Plays the Classics", "Late Night Top Ten"), titles(list));

        search(activity, "show");
        awaitTitles(list, 2);
        assertEquals(Arrays.asList("Morning Show: Opening Monologue", "Sitting Down With the Showrunner"), titles(list));
        // Only the first query's line is checked, with device and authorization following q in
        // that order.
        assertTrue(StandInHost.start().requests().toString().contains("GET /tdm/search?q=late&device=android&authorization="));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The home item is expected to finish the search screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyQuerySendsNothingAndNoMatchShowsEmptyText() {
        SearchActivity activity = openSearch();
        RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        int before = count("GET /tdm/search");

        search(activity, "  ");
        // With nothing expected to arrive there is no condition to wait for, so the test idles 300
        // ms and then compares the count.
        idleFor(300);
        assertEquals(before, count("GET /tdm/search"));
        assertEquals(0, list.getChildCount());

        search(activity, "zebra");
        // The first child becoming a plain TextView marks the empty state.
        await(() -> list.getChildAt(0) instanceof TextView);
        assertEquals(activity.getString(R.string.search_no_results), ((TextView) list.getChildAt(0)).getText().toString());
    }

    /** From the start: the home screen's action bar search item. */
    private static SearchActivity openSearch() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_search);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is taken down before the search screen is built, so only one activity is
        // live while search is driven.
        main.pause().stop().destroy();
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static void search(SearchActivity activity, String words) {
        EditText input = (EditText) activity.findViewById(R.id.input_search);
        input.setText(words);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void awaitTitles(RecyclerView list, int count) {
        // Besides the row count, the first row must have a title view before titles are read.
        await(() -> list.getChildCount() == count && list.getChildAt(0).findViewById(R.id.txt_title) != null);
    }

    /** Row titles without the "... ago" line above them. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.txt_title);
            String text = ((TextView) title).getText().toString();
            // indexOf gives -1 when there is no line break, so +1 starts at 0 and keeps the whole
            // text; for "2 days ago\nLate Night Top Ten" it keeps "Late Night Top Ten".
            titles.add(text.substring(text.indexOf('\n') + 1));
        }
        return titles;
    }
}
