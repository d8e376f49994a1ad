package com.ixtedex.fragments;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtedex.activities.MainActivity;
import com.ixtedex.api.model.TagGroup;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.tdm.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The developer screen (drawer row settingsInternal): a config button asks, stores the choice and
 * ends the process, and the next start uses that config; the mock-data toggle keeps its value
 * across a restart, which then fills the screens from the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class DevSettingsFragmentTest {

    private final List<ActivityController<MainActivity>> mStarted = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> c : mStarted) {
            c.pause().stop().destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void configButtonAsksThenNextStartUsesThatConfig() {
        MainActivity main = openSettings();
        assertEquals("Current Config: DEV", ((TextView) main.findViewById(R.id.txt_label)).getText().toString());
        main.findViewById(R.id.btn2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm config change", shadowOf(dialog).getTitle().toString());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        restart();
        assertEquals(AppConfigManager.MKRConfig.QA, AppConfigManager.getCurrentConfig());
        assertEquals("https://api.qa.tdm.example", AppConfigManager.getFacadeEndpoint());
        assertEquals("https://www.qa.tdm.example/video/", AppConfigManager.getBaseVideoURL());
    }

    @Test
    public void mockToggleKeepsItsValueAndNextStartFillsScreensFromAssets() {
        MainActivity main = openSettings();
        Button mock = (Button) main.findViewById(R.id.btn_mock);
        assertEquals("Use mock data: false", mock.getText().toString());
        mock.performClick();
        assertEquals("Use mock data: true", mock.getText().toString());
        restart();

        int sent = StandInHost.start().requests().size();
        main = openSettings();
        assertEquals("Use mock data: true", ((Button) main.findViewById(R.id.btn_mock)).getText().toString());
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            assertFalse(((TagGroup) drawer.getItemAtPosition(i)).name.equals("Backstage"));
        }
        AboutFragmentTest.selectDrawerRow(main, "feedInternal");
        final View list = main.findViewById(android.R.id.list);
        assertTrue(StandInHost.idleUntil(new StandInHost.Condition() {
            @Override
            public boolean holds() {
                return texts(list).contains("Video One");
            }
        }, 10000));
        assertEquals(sent, StandInHost.start().requests().size());
    }

    private MainActivity openSettings() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mStarted.add(controller);
        AboutFragmentTest.selectDrawerRow(controller.get(), "settingsInternal");
        return controller.get();
    }

    /** The next start: screens closed, a new process (no EventBus stickies), the Application created again. */
    private void restart() {
        for (ActivityController<MainActivity> c : mStarted) {
            c.pause().stop().destroy();
        }
        mStarted.clear();
        Application app = RuntimeEnvironment.getApplication();
        app.onTerminate();
        EventBus.getDefault().removeAllStickyEvents();
        app.onCreate();
    }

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
