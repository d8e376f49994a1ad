/*
 * Opens the developer settings row and drives its buttons and dialogs under Robolectric. The
 * config test confirms the change dialog, idles the main looper and checks that ShadowProcess
 * recorded a kill of this process. It then simulates the next start with restart and reads the new
 * endpoints from AppConfigManager. restart closes screens, recreates the Application and clears
 * stickies, because the default EventBus would otherwise carry state past the simulated process
 * boundary. tearDown repeats the cleanup so no test starts with screens or stickies left over.
 */
package com.ixtedex.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtedex.activities.MainActivity;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.tdm.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.File;

import static com.ixtedex.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The developer screen (drawer row settingsInternal): a config button asks, stores the choice and
 * ends the process, and the next start uses that config; the mock-data toggle keeps its value
 * across a restart, which then fills the screens from the assets; "Download next version" opens
 * the apk of the version after the installed one.
 */
@RunWith(RobolectricTestRunner.class)
public class DevSettingsFragmentTest {

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @After
    public void tearDown() {
        // Screens and sticky events left behind would otherwise feed the next test.
        closeAll();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void configButtonAsksThenNextStartUsesThatConfig() {
        MainActivity main = openSettings();
        assertEquals("Current Config: DEV", ((TextView) main.findViewById(R.id.txt_label)).getText().toString());
        main.findViewById(R.id.btn2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm config change", shadowOf(dialog).getTitle().toString());
        // No kill is recorded before confirming, so the kill seen after the positive button comes
        // from the confirmation alone.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click queued on the main looper before the kill is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        restart();
        // Every endpoint is checked, so a config change that only updates the name fails.
        assertEquals(AppConfigManager.MKRConfig.QA, AppConfigManager.getCurrentConfig());
        assertEquals("https://api.qa.tdm.example", AppConfigManager.getFacadeEndpoint());
        assertEquals("https://www.qa.tdm.example/video/", AppConfigManager.getBaseVideoURL());
        assertEquals("https://api.awe.sm", AppConfigManager.getAwesmEndpoint());
    }

    @Test
    public void downloadNextVersionOpensTheNextVersionsApk() {
        MainActivity main = openSettings();
        main.findViewById(R.id.btn_download_next_version).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The About screen shows the installed version as 1.0.beta, and the apk named here is
        // 1.1.beta.
        assertEquals("https://apk-downloads.example/mobile/tdm/release/tdm-1.1.beta.apk", view.getDataString());
    }

    @Test
    public void mockToggleKeepsItsValueAndNextStartFillsScreensFromAssets() {
        MainActivity main = openSettings();
        Button mock = (Button) main.findViewById(R.id.btn_mock);
        assertEquals("Use mock data: false", mock.getText().toString());
        mock.performClick();
        assertEquals("Use mock data: true", mock.getText().toString());
        restart();

        // Counted after the restart; the final assertion then shows that opening settings and the
        // feed with mock data on sent no request to the host.
        int sent = StandInHost.start().requests().size();
        main = openSettings();
        assertEquals("Use mock data: true", ((Button) main.findViewById(R.id.btn_mock)).getText().toString());
        // The Backstage row comes from the server's categories, so its absence shows the drawer
        // came from the assets.
        assertFalse(rowNames((ListView) main.findViewById(R.id.navigation_drawer)).contains("Backstage"));
        selectDrawerRow(main, "feedInternal");
        View list = main.findViewById(android.R.id.list);
        assertTrue(await(() -> texts(list).contains("Video One")));
        assertEquals(sent, StandInHost.start().requests().size());
    }

    @Test
    public void entriesThatAreNoNumberAreIgnoredAndAFailedWriteIsReported() {
        MainActivity main = openSettings();
        main.findViewById(R.id.btn_preroll).performClick();
        EditText days = (EditText) main.findViewById(R.id.input_days);
        assertTrue(days.isShown());
        // The days field is submitted empty; the test only needs this to return without throwing.
        days.onEditorAction(EditorInfo.IME_ACTION_DONE);

        enterMegabytes(main, "");
        // An empty megabyte entry leaves the add button enabled, so another entry can still be
        // made.
        assertTrue(main.findViewById(R.id.btn_add_to_db).isEnabled());

        // test_file.txt can't be written when a folder has its name
        assertTrue(new File(main.getFilesDir(), "test_file.txt").mkdir());
        enterMegabytes(main, "1");
        // The toast may come after the click returns, so the test waits for it before reading its
        // text.
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("test_file.txt"));
    }

    private static void enterMegabytes(MainActivity main, String text) {
        // Each call opens a fresh input dialog and takes the latest dialog, so no other dialog may
        // open between the click and the lookup.
        main.findViewById(R.id.btn_add_to_db).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.tv_input_text)).setText(text);
        input.findViewById(R.id.btn_input_ok).performClick();
    }

    private static MainActivity openSettings() {
        MainActivity main = start(MainActivity.class, null);
        selectDrawerRow(main, "settingsInternal");
        return main;
    }

    /** The next start: screens closed, a new process (no EventBus stickies), the Application created again. */
    private static void restart() {
        closeAll();
        restartApp();
        // Stickies are cleared after restartApp, so any sticky posted while the Application is
        // created again is removed as well.
        EventBus.getDefault().removeAllStickyEvents();
    }
}
