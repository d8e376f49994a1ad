package com.ixtedex.activities;

import android.view.View;

import com.ixtedex.stubs.StandInHost;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.widgets.ToggleableFrameLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ixtedex.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @Test
    public void startShowsTitleBarAndDrawerIconOpensMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The icon sits in the action bar's custom view, so it is looked up there and not in the
        // activity's content.
        View icon = activity.getSupportActionBar().getCustomView().findViewById(R.id.appDrawerImageView);
        assertTrue(icon.isShown());
        assertTrue(activity.findViewById(R.id.drawer_container) instanceof ToggleableFrameLayout);
        assertNotNull(activity.findViewById(R.id.drawer_container).findViewById(R.id.container));
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_search));

        // After the click the drawer must be visible inside menu_container, and the content frame
        // must be scaled to half its width (0.5, within 0.01).
        icon.performClick();
        View drawer = drawer(activity);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals(R.id.menu_container, ((View) drawer.getParent()).getId());
        assertEquals(0.5f, activity.findViewById(R.id.drawer_container).getScaleX(), 0.01f);
    }
}
