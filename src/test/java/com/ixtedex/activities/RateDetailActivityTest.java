/*
 * Drives the rate screen's three text actions and checks the intent each one starts, then replays
 * a run of process restarts to check on which launches the rate prompt shows on the main screen.
 * Each restart clears MKRApplication.sRateDialogShown, so only the launch count and the answers
 * given decide whether the prompt appears.
 */
package com.ixtedex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ixtedex.application.MKRApplication;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.tdm.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static com.ixtedex.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rate screen's three actions and the rate prompt's launch-count rules.
 */
@RunWith(RobolectricTestRunner.class)
public class RateDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @Test
    public void rateFeedbackAndShareStartTheirIntents() {
        RateDetailActivity rate = Robolectric.buildActivity(RateDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RateDetailActivity.class)).setup().get();

        // getNextStartedActivity hands out started intents in the order they were started, so each
        // click is checked before the next one is made.
        rate.findViewById(R.id.txt_rate_this_app).performClick();
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ixtedex.tdm", store.getDataString());

        rate.findViewById(R.id.txt_send_feedback).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, so the address, subject and
        // body are read from the wrapped one.
        Intent mail = shadowOf(rate).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@tdm.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("TDM Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("App version: 1.0.beta\n"));

        rate.findViewById(R.id.txt_share).performClick();
        Intent share = shadowOf(rate).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Check out the TDM app: http://play.google.com/store/apps/details?id=com.ixtedex.tdm",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void promptShowsAtFifthLaunchLaterBringsItBackAtTenthNoThanksStopsIt() {
        // this test's Application was launch 1; launches 4, 5, 10 and 15 open the main screen
        launches(2);
        // Trace: launches 2 and 3 never open the main screen; launch 4 shows no prompt; launch 5
        // shows it and 'later' (neutral) is pressed; launches 6 to 9 pass silently; launch 10
        // shows it again and 'no thanks' (negative) is pressed; launches 11 to 14 pass, and launch
        // 15 shows nothing.
        assertFalse(launchAndAnswer(DialogInterface.BUTTON_NEUTRAL));
        assertTrue(launchAndAnswer(DialogInterface.BUTTON_NEUTRAL));
        launches(4);
        assertTrue(launchAndAnswer(DialogInterface.BUTTON_NEGATIVE));
        launches(4);
        assertFalse(launchAndAnswer(DialogInterface.BUTTON_NEUTRAL));
    }

    /** Process restarts: a new process counts a launch and has not shown the prompt yet. */
    private static void launches(int n) {
        // sRateDialogShown is a static field, so it outlives restartApp in the same JVM; clearing
        // it after each restart makes every launch behave like a new process.
        for (int i = 0; i < n; i++) {
            restartApp();
            MKRApplication.sRateDialogShown = false;
        }
    }

    /** One more launch into the main screen; answers the rate prompt with button if it shows. */
    private static boolean launchAndAnswer(int button) {
        launches(1);
        // setup() runs create through resume, so a prompt this launch decides to show is already
        // up when the latest dialog is read; isShowing guards against a dialog left over from an
        // earlier launch.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        boolean shown = dialog != null && dialog.isShowing();
        if (shown) {
            assertEquals(controller.get().getString(R.string.dialog_rate_title), shadowOf(dialog).getTitle().toString());
            dialog.getButton(button).performClick();
            // Idling the main looper lets the button's handler and anything it posts finish before
            // the activity is torn down.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Destroying the main screen keeps one launch's activity from carrying into the next.
        controller.pause().stop().destroy();
        return shown;
    }
}
