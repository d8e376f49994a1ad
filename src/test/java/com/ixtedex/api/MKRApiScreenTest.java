/*
 * Drives the main screen through two start-up paths and checks where its feed data comes from. The
 * first test fetches tag categories while the server answers, then points the mkr.server property
 * at a port that was opened and closed. It restarts the app and waits for the feed's error string
 * in the list, and puts the property back in finally so later tests reach the host again. The
 * second test turns mock rules on and restarts. It checks that feed and drawer rows appear while
 * the host's recorded request count stays the same.
 */
package com.ixtedex.api;

import android.widget.ListView;

import com.ixtedex.activities.MainActivity;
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

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import static com.ixtedex.AppScreens.*;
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
        // Sticky events stay on the default bus across tests, so a categories response left by an
        // earlier test would otherwise satisfy the first wait at once.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void unreachableServerShowsTheFeedError() throws IOException {
        // The categories were fetched while the server was up; the next start finds it gone.
        EventBus.getDefault().post(new TagCategoriesRequest());
        await(() -> EventBus.getDefault().getStickyEvent(TagCategoriesResponse.class) != null);
        String server = System.getProperty("mkr.server");
        // Port 0 lets the OS pick a free port, and the socket closes at the end of this try, so,
        // unless something else takes that port, nothing listens there when the app starts.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("mkr.server", "http://localhost:" + closed.getLocalPort());
        }
        try {
            restartApp();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            drawer(activity);
            String error = activity.getString(R.string.error_user_feed_msg);
            await(() -> texts(activity.findViewById(android.R.id.list)).contains(error));

            // await's result is not checked above, so this repeats the condition to fail the test
            // if the wait ran out.
            assertTrue(texts(activity.findViewById(android.R.id.list)).contains(error));
        } finally {
            System.setProperty("mkr.server", server);
        }
    }

    @Test
    public void mockDataFillsTheScreensFromTheAssets() {
        AppConfigManager.setMockRulesEnabled(RuntimeEnvironment.getApplication(), true);
        restartApp();
        // The count is taken after the restart and before the activity exists, so any request the
        // screens send with mock data on makes the final comparison fail.
        int sent = StandInHost.start().requests().size();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = drawer(activity);
        await(() -> texts(activity.findViewById(android.R.id.list)).contains("Video One"));

        assertTrue(texts(activity.findViewById(android.R.id.list)).contains("Video Two"));
        List<String> drawer = rowNames(list);
        assertTrue(drawer.toString(), drawer.contains("Topics"));
        // The server's categories include a backstage group, so a missing Backstage row shows the
        // drawer was not built from the host's data.
        assertFalse(drawer.contains("Backstage"));
        assertEquals(sent, StandInHost.start().requests().size());
    }
}
