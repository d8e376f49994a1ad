package com.ixtedex.advertising;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixtedex.activities.MainActivity;
import com.ixtedex.activities.VideoPlayerActivity;
import com.ixtedex.advertising.providers.DFPInlineProvider;
import com.ixtedex.api.model.AdUnit;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.tdm.R;
import com.ixtedex.util.SharedPrefsUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ixtedex.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The /ad config from the first start and from DevSettings' days since install, and the player's ad tag.
 */
@RunWith(RobolectricTestRunner.class)
public class AdProviderTest {

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @Test
    public void firstStartStoresFirstRunAndAdIdAndPicksDfpProvidersFromAdAnswer() throws Exception {
        final AdProvider provider = AdProvider.getInstance();
        // AdProvider is reached through getInstance and can still hold providers from an earlier
        // test, so both are cleared; a non-null playback provider then shows that this start's
        // answer has arrived.
        setField(provider, "mCurrentInlineProvider", null);
        setField(provider, "mCurrentPlaybackProvider", null);
        // Taken in seconds before the start, so the stored first-run value must be at least this.
        long before = System.currentTimeMillis() / 1000;
        Robolectric.buildActivity(MainActivity.class).setup();
        final Context app = RuntimeEnvironment.getApplication();
        assertTrue(await(() -> field(provider, "mCurrentPlaybackProvider") != null
                && !SharedPrefsUtil.getAdvertisingId(app, "").isEmpty()));

        long firstRun = SharedPrefsUtil.getFirstRunValue(0L, app);
        assertTrue(firstRun >= before);
        // The /ad request must carry that exact first-run time as installedon.
        assertTrue(count("GET /tdm/ad?appversion=1.0.beta&platform=android&installedon=" + firstRun + "&") > 0);
        assertTrue(field(provider, "mCurrentInlineProvider") instanceof DFPInlineProvider);
        assertEquals("/6499/example/preroll_new_install",
                ((AdUnit) field(field(provider, "mCurrentPlaybackProvider"), "adUnit")).id);
        assertEquals("none", provider.getPrerollPhase());
    }

    @Test
    public void daysSinceInstallInDevSettingsRequestsAdAgainWithThatTime() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the first start's answer comes first, so the later one decides the phase
        assertTrue(await(() -> AdProvider.getInstance().getPrerollPhase().equals("none")));
        activity.getSupportActionBar().getCustomView().findViewById(R.id.appDrawerImageView).performClick();
        // The drawer must list more than two rows before the settings row is chosen from it.
        assertTrue(drawer(activity).getCount() > 2);
        selectDrawerRow(activity, "settingsInternal");
        activity.findViewById(R.id.btn_preroll).performClick();
        EditText days = (EditText) activity.findViewById(R.id.input_days);
        days.setText("3");
        // Entering 3 and pressing Done moves the first-run time back three days: now minus 3 ×
        // 86400 = 259200 s, checked within 5 s.
        days.onEditorAction(EditorInfo.IME_ACTION_DONE);

        long installedOn = SharedPrefsUtil.getFirstRunValue(0L, activity);
        assertEquals(System.currentTimeMillis() / 1000 - 3 * 86400, installedOn, 5);
        // The phase turns from none to preroll only once the answer to the second /ad request, for
        // the older install time, has arrived.
        assertTrue(await(() -> AdProvider.getInstance().getPrerollPhase().equals("preroll")));
        assertTrue(count("GET /tdm/ad?appversion=1.0.beta&platform=android&installedon=" + installedOn + "&") > 0);
    }

    @Test
    public void playerGetsTagWithItemCodeAdIdAndContainerSize() {
        StandInHost.decodeStreams();
        network(ConnectivityManager.TYPE_WIFI);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(await(() -> !SharedPrefsUtil.getAdvertisingId(main, "").isEmpty()));
        VideoPlayerActivity player = openVideo(main, feedRows(main).get(0));
        // The player's imaPlayer field is set only after some delay, so it is polled before the
        // tag is read.
        assertTrue(await(() -> field(player, "imaPlayer") != null));

        Uri tag = Uri.parse((String) field(field(player, "imaPlayer"), "mAdTagUrl"));
        View container = (View) field(player, "mVideoContainer");
        // Both sides must be above 1 px, so sz holds a laid-out size written as width x height.
        assertTrue(container.getWidth() > 1 && container.getHeight() > 1);
        assertEquals(container.getWidth() + "x" + container.getHeight(), tag.getQueryParameter("sz"));
        // cust_params carries the item code v1001 and the library, and rdid must equal the
        // advertising id stored at start.
        assertEquals("videoid=v1001&library=lib_tdm", tag.getQueryParameter("cust_params"));
        assertEquals("/1234567/tdm", tag.getQueryParameter("iu"));
        assertEquals(SharedPrefsUtil.getAdvertisingId(main, ""), tag.getQueryParameter("rdid"));
    }
}
