/*
 * Shows that an app-resumed event raised before the tag manager container loads waits in the
 * application's work queue and is pushed after the launch event, exactly once, and that work
 * queued after loading runs at once. Pushed events are read from the tag manager's data layer and
 * matched by their event key.
 */
package com.ixtedex.analytics;

import com.google.android.gms.tagmanager.TagManager;
import com.ixtedex.activities.MainActivity;
import com.ixtedex.application.MKRApplication;
import com.ixtedex.stubs.StandInHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.ixtedex.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsQueueTest {

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @Test
    public void resumedEventQueuedBeforeContainerLoadsIsPushedAfterIt() {
        final List<Map<String, Object>> pushed = TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer().getPushedEvents();
        // create() alone stops before resume, so at this point the container must not be loaded
        // and no appresumed event may have been pushed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // MainActivity is created before the container has loaded: its event waits in the queue
        assertFalse(GoogleTagManager.getInstance(RuntimeEnvironment.getApplication()).isInitialized());
        assertFalse(names(pushed).contains("appresumed"));

        // Finishing the lifecycle lets the container load; the queued event must then follow
        // applaunched and appear once, its first and last index being equal.
        controller.start().postCreate(null).resume().visible();
        assertTrue(await(() -> names(pushed).contains("appresumed")));
        List<String> names = names(pushed);
        assertTrue(names.indexOf("applaunched") < names.indexOf("appresumed"));
        assertEquals(names.indexOf("appresumed"), names.lastIndexOf("appresumed"));

        // work queued once the container has loaded runs straight away
        final boolean[] ran = {false};
        ((MKRApplication) RuntimeEnvironment.getApplication()).addWorkToQueue(() -> ran[0] = true);
        assertTrue(await(() -> ran[0]));
        controller.pause().stop().destroy();
    }

    /**
     * Lists each event's event value in push order, with null where the key is absent.
     */
    private static List<String> names(List<Map<String, Object>> events) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> e : events) {
            names.add((String) e.get("event"));
        }
        return names;
    }
}
