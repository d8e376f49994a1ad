/*
 * Starts the main screen and polls the tag manager data layer until the launch event and the feed
 * screen-view event have been pushed, then checks the fields both must share. Values that depend
 * on the device, the network technology and the monetization phase, are only checked for presence.
 */
package com.ixtedex.analytics;

import com.google.android.gms.tagmanager.TagManager;
import com.ixtedex.activities.MainActivity;
import com.ixtedex.stubs.StandInHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.ixtedex.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchAnalyticsTest {

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @Test
    public void launchPushesAppLaunchedAndFeedScreenView() {
        final List<Map<String, Object>> pushed = TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer().getPushedEvents();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(await(() -> find(pushed, "applaunched", null) != null && find(pushed, "openscreen", "feed") != null));

        for (Map<String, Object> event : Arrays.asList(find(pushed, "applaunched", null), find(pushed, "openscreen", "feed"))) {
            // Both events must carry the same site code, portrait orientation, production
            // environment and a VALUE held as the string "0".
            assertEquals("tdm", event.get("sitecode"));
            assertEquals("portrait", event.get("screenorientation"));
            assertEquals("production", event.get("appenvironment"));
            assertEquals("0", event.get("VALUE"));
            assertNotNull(event.get("networktechnology"));
            assertNotNull(event.get("monetizationphase"));
        }
        // The activity is destroyed so it does not keep running into later tests.
        controller.pause().stop().destroy();
    }

    /**
     * Returns the first event with that name, and, when screen is not null, that screenname too;
     * null when nothing matches, which keeps await polling.
     */
    private static Map<String, Object> find(List<Map<String, Object>> events, String name, String screen) {
        for (Map<String, Object> e : events) {
            if (name.equals(e.get("event")) && (screen == null || screen.equals(e.get("screenname")))) {
                return e;
            }
        }
        return null;
    }
}
