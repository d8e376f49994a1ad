/*
 * Checks push registration as MainActivity starts. A first start stores tokens and sends one
 * register POST for DEV. A start after the stored app version is lowered sends one update PUT with
 * the same tokens. A start with tokens saved under QA registers anew instead of updating. Each
 * start runs the registration service by hand, and results are read from SharedPrefsUtil and the
 * host's request log.
 */
package com.ixtedex.services;

import android.content.Context;
import android.content.Intent;

import com.ixtedex.activities.MainActivity;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.SharedPrefsUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.ixtedex.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @Test
    public void firstStartRegistersLaterStartAfterUpdateUpdates() {
        final Context app = RuntimeEnvironment.getApplication();
        start();
        // Waits until the stored environment name reads DEV before reading the tokens.
        assertTrue(await(() -> SharedPrefsUtil.getLastAppConfigEnvName(app).equals("DEV")));
        String token = SharedPrefsUtil.getPushRegistrationToken(app);
        String vendorToken = SharedPrefsUtil.getPushVendorToken(app);
        assertTrue(vendorToken.length() > 0);
        // The register request carries the stored device token, so the two must agree and the POST
        // is counted once.
        assertEquals(1, count("POST /tdm/push/register?platform=android&devicetoken=" + token + "&environment=DEV"));

        // an app update: the stored version is older, the vendor token stays
        SharedPrefsUtil.putAppVersion(app, 0);
        // The stored version is now 0, below the 1 awaited next, so this start is handled as an
        // update.
        start();
        // The stored version goes back to 1 once the update has run.
        assertTrue(await(() -> SharedPrefsUtil.getAppVersion(app) == 1));
        assertEquals(1, count("PUT /tdm/push/update?platform=android&devicetoken=" + token
                + "&environment=DEV&gcmsenderid=YOUR_SENDER_ID&vendortoken=" + vendorToken));
    }

    @Test
    public void startAfterEnvironmentSwitchRegistersAgain() {
        final Context app = RuntimeEnvironment.getApplication();
        // Tokens saved under QA; vt-qa is the vendor token a new registration must replace.
        AndroidUtils.savePushRegistration("vt-qa", "qa-token");
        SharedPrefsUtil.putCurrentEnv(app, "QA");
        start();
        // A new vendor token still starts with vt- but differs from vt-qa.
        assertTrue(await(() -> SharedPrefsUtil.getPushVendorToken(app).startsWith("vt-")
                && !SharedPrefsUtil.getPushVendorToken(app).equals("vt-qa")));
        assertEquals(1, count("POST /tdm/push/register?platform=android&devicetoken="
                + SharedPrefsUtil.getPushRegistrationToken(app) + "&environment=DEV"));
        // The old QA token is never sent in an update request.
        assertEquals(0, count("PUT /tdm/push/update?platform=android&devicetoken=qa-token"));
    }

    /** Starts MainActivity and runs the service it starts, as the system would. */
    private static void start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Starting MainActivity queues the registration service, which Robolectric records without
        // running, so it is built and started here.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushNotificationRegisterService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PushNotificationRegisterService.class, started).create().startCommand(0, 1);
        // The activity is torn down so that the next start() builds a fresh one.
        controller.pause().stop().destroy();
    }
}
