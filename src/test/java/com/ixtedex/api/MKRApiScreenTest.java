package com.ixtedex.api;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtedex.activities.MainActivity;
import com.ixtedex.api.model.TagGroup;
import com.ixtedex.api.requests.TagCategoriesRequest;
import com.ixtedex.api.responses.TagCategoriesResponse;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.tdm.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Where the screens get their data from: an unreachable server ends in the feed's error text, and
 * mock data switched on fills the same screens from the assets at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class MKRApiScreenTest {

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @Before
    public void clearBus() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void unreachableServerShowsTheFeedError() throws IOException {
        // The categories were fetched while the server was up; the next start finds it gone.
        EventBus.getDefault().post(new TagCategoriesRequest());
        StandInHost.idleUntil(() -> EventBus.getDefault().getStickyEvent(TagCategoriesResponse.class) != null, 10000);
        String server = System.getProperty("mkr.server");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("mkr.server", "http://localhost:" + closed.getLocalPort());
        }
        try {
            restartApplication();
            final MainActivity activity = startMainActivity();
            final String error = activity.getString(R.string.error_user_feed_msg);
            StandInHost.idleUntil(() -> texts(activity.findViewById(android.R.id.list)).contains(error), 10000);

            assertTrue(texts(activity.findViewById(android.R.id.list)).contains(error));
        } finally {
            System.setProperty("mkr.server", server);
        }
    }

    @Test
    public void mockDataFillsTheScreensFromTheAssets() {
        AppConfigManager.setMockRulesEnabled(RuntimeEnvironment.getApplication(), true);
        restartApplication();
        int sent = StandInHost.start().requests().size();
        final MainActivity activity = startMainActivity();
        StandInHost.idleUntil(() -> texts(activity.findViewById(android.R.id.list)).contains("Video One"), 10000);

        assertTrue(texts(activity.findViewById(android.R.id.list)).contains("Video Two"));
        ListView list = (ListView) activity.findViewById(R.id.navigation_drawer);
        List<String> drawer = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            drawer.add(((TagGroup) list.getItemAtPosition(i)).name);
        }
        assertTrue(drawer.toString(), drawer.contains("Topics"));
        assertFalse(drawer.contains("Backstage"));
        assertEquals(sent, StandInHost.start().requests().size());
    }

    /** What the next start does: the Application is built again and reads the saved settings. */
    private static void restartApplication() {
        Application app = RuntimeEnvironment.getApplication();
        app.onTerminate();
        app.onCreate();
    }

    private static MainActivity startMainActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        StandInHost.idleUntil(() -> ((ListView) activity.findViewById(R.id.navigation_drawer)).getCount() > 2, 10000);
        return activity;
    }

    /** The texts shown under the view, one a line. */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
