/*
 * Feeds two push messages to the app as GCM broadcasts and runs the service that each one starts.
 * It then checks that only the message with an alert produced a notification, with the push's
 * title and alert as its title and text. It also checks that the notification's content intent,
 * replayed into a fresh MainActivity, plays the linked video.
 */
package com.ixtedex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixtedex.activities.MainActivity;
import com.ixtedex.stubs.StandInHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static com.ixtedex.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @Test
    public void pushWithAlertShowsNotificationWhoseTapPlaysTheVideo() {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow records every notification posted through the system NotificationManager.
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // This push has a title and a deep link but no alert field.
        receive("{\"title\":\"Quiet\",\"deep_link\":\"tdm://video/v1002\"}");
        receive("{\"title\":\"New on TDM\",\"alert\":\"Watch the top ten\",\"deep_link\":\"http://www.tdm.example/video/v1006\"}");
        await(() -> notifications.size() > 0);
        // the push without an alert has had its time as well
        idleFor(500);

        List<Notification> shown = notifications.getAllNotifications();
        // Exactly one notification: the push without an alert posted none.
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("New on TDM", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Watch the top ten", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the tap starts the notification's intent
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The PendingIntent's saved intent is replayed into MainActivity, which must route the
        // http deep link to the player for v1006.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap).setup();
        awaitPlayer(main.get(), "v1006");
        main.pause().stop().destroy();
    }

    /**
     * GCM delivers the push as an ordered broadcast, with its own extras beside the message's data;
     * the service it starts runs as the system would.
     */
    private static void receive(String data) {
        Context app = RuntimeEnvironment.getApplication();
        // The RECEIVE action with the app's package as category addresses the broadcast to the
        // app, and the data extra carries the JSON message.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("data", data)
                .putExtra("from", "123456789").putExtra("collapse_key", "new videos, tonight");
        // The ordered broadcast is queued, and idling the main looper delivers it to the receiver.
        app.sendOrderedBroadcast(push, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The receiver starts a service, which Robolectric records but does not run.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Creates the service and delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
    }
}
