package com.ixtedex.fragments;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtedex.activities.AboutDetailActivity;
import com.ixtedex.activities.MainActivity;
import com.ixtedex.activities.RateDetailActivity;
import com.ixtedex.adapters.DrawerAdapter;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.tdm.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's About row: the version, and each link opening its page or the rate screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @Test
    public void aboutShowsVersionAndEachLinkOpensItsPage() {
        MainActivity main = openDrawerRow("aboutInternal");
        assertEquals("1.0.0", ((TextView) main.findViewById(R.id.txt_version)).getText().toString());

        Intent terms = tap(main, R.id.txt_terms);
        assertEquals(AboutDetailActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("https://www.tdm.example/terms-of-use", terms.getStringExtra("url"));
        assertEquals("https://www.tdm.example/privacy-policy", tap(main, R.id.txt_privacy_policy).getStringExtra("url"));
        Intent acknowledgements = tap(main, R.id.txt_acknowledgements);
        assertEquals(System.getProperty("mkr.server") + "/about/mobile-open-source-android?iframe=true",
                acknowledgements.getStringExtra("url"));
        assertEquals("Acknowledgements", acknowledgements.getStringExtra("title"));
        assertEquals(RateDetailActivity.class.getName(), tap(main, R.id.txt_rate_this_app).getComponent().getClassName());

        AboutDetailActivity page = Robolectric.buildActivity(AboutDetailActivity.class, terms).setup().get();
        assertEquals("Terms of Use", page.getSupportActionBar().getTitle().toString());
        assertEquals("https://www.tdm.example/terms-of-use",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** Starts the app, waits for the drawer's rows and taps the one with the given internal id. */
    static MainActivity openDrawerRow(String internal) {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectDrawerRow(main, internal);
        return main;
    }

    static void selectDrawerRow(MainActivity main, String internal) {
        final ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        StandInHost.idleUntil(new StandInHost.Condition() {
            @Override
            public boolean holds() {
                return drawer.getCount() > 2;
            }
        }, 10000);
        int row = ((DrawerAdapter) drawer.getAdapter()).getIndexOfInternalId(internal);
        drawer.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }
}
