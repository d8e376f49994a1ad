/*
 * Opens the About row from MainActivity's drawer, checks the version text, then clicks each link
 * and inspects the Intent Robolectric records as the next started activity. The recorded terms
 * Intent is then used to build AboutDetailActivity, whose action bar title and the WebView's last
 * loaded URL are checked.
 */
package com.ixtedex.fragments;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtedex.activities.AboutDetailActivity;
import com.ixtedex.activities.MainActivity;
import com.ixtedex.activities.RateDetailActivity;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.tdm.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ixtedex.AppScreens.*;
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
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectDrawerRow(main, "aboutInternal");
        assertEquals("1.0.beta", ((TextView) main.findViewById(R.id.txt_version)).getText().toString());

        // Each open call clicks and takes the next started activity, consuming one recorded
        // Intent, so the checks must follow the order of the clicks.
        Intent terms = open(main, R.id.txt_terms);
        assertEquals(AboutDetailActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("https://www.tdm.example/terms-of-use", terms.getStringExtra("url"));
        assertEquals("https://www.tdm.example/privacy-policy", open(main, R.id.txt_privacy_policy).getStringExtra("url"));
        Intent acknowledgements = open(main, R.id.txt_acknowledgements);
        // The acknowledgements page lives on the host named by mkr.server with iframe=true
        // appended, unlike the fixed terms and privacy addresses.
        assertEquals(System.getProperty("mkr.server") + "/about/mobile-open-source-android?iframe=true",
                acknowledgements.getStringExtra("url"));
        assertEquals("Acknowledgements", acknowledgements.getStringExtra("title"));
        assertEquals(RateDetailActivity.class.getName(), open(main, R.id.txt_rate_this_app).getComponent().getClassName());

        // Building the page from the recorded Intent gives it exactly the extras the About row
        // sent.
        AboutDetailActivity page = Robolectric.buildActivity(AboutDetailActivity.class, terms).setup().get();
        assertEquals("Terms of Use", page.getSupportActionBar().getTitle().toString());
        assertEquals("https://www.tdm.example/terms-of-use",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    private static Intent open(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Robolectric returns null here when the click started no activity, and the caller's next
        // call on the Intent then fails.
        return shadowOf(main).getNextStartedActivity();
    }
}
