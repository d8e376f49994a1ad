/*
 * Waits up to 10 s for the navigation drawer list to hold more than two rows, then lets the main
 * looper run for fixed spans of 1.5 s and 1 s, whose conditions never hold, and prints the visible
 * view tree depth-first, two spaces per level, marking activated or checked list rows as selected.
 */
package com.ixtedex.stubs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtedex.activities.MainActivity;
import com.ixtedex.tdm.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (README): starts the stand-in server, creates MKRApplication and launches
 * MainActivity under Robolectric as the manifest declares them, and prints what the screen shows,
 * before and after tapping the title bar's drawer icon.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @Test
    public void start() {
        StandInHost.decodeStreams();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        StandInHost.idleUntil(new StandInHost.Condition() {
            @Override
            public boolean holds() {
                ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
                return drawer != null && drawer.getCount() > 2;
            }
        }, 10000);
        StandInHost.idleUntil(new StandInHost.Condition() {
            @Override
            public boolean holds() {
                return false;
            }
        }, 1500);
        System.out.println("=== " + activity.getClass().getSimpleName() + ": home screen");
        print(activity.getWindow().getDecorView(), "");
        activity.findViewById(R.id.appDrawerImageView).performClick();
        StandInHost.idleUntil(new StandInHost.Condition() {
            @Override
            public boolean holds() {
                return false;
            }
        }, 1000);
        System.out.println("=== after tapping the drawer icon: navigation menu");
        print(activity.findViewById(R.id.menu_container), "");
        controller.pause().stop().destroy();
    }

    private static void print(View v, String indent) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
                // ids made in code have no name
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText().toString().replace('\n', ' ')).append('"');
        }
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            line.append(" [image]");
        }
        if (v.isActivated() || (v.getParent() instanceof ListView && ((ListView) v.getParent()).isItemChecked(((ListView) v.getParent()).getPositionForView(v)))) {
            line.append(" (selected)");
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
