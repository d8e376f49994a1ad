package com.ixtedex.advertising;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.ixtedex.activities.MainActivity;
import com.ixtedex.activities.VideoPlayerActivity;
import com.ixtedex.advertising.providers.DFPInlineProvider;
import com.ixtedex.api.model.AdUnit;
import com.ixtedex.api.model.TagGroup;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.widgets.SectionContentItem;
import com.ixtedex.util.SharedPrefsUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        set(provider, "mCurrentInlineProvider", null);
        set(provider, "mCurrentPlaybackProvider", null);
        long before = System.currentTimeMillis() / 1000;
        Robolectric.buildActivity(MainActivity.class).setup();
        final Context app = RuntimeEnvironment.getApplication();
        assertTrue(StandInHost.idleUntil(new StandInHost.Condition() {
            @Override
            public boolean holds() {
                return get(provider, "mCurrentPlaybackProvider") != null
                        && !SharedPrefsUtil.getAdvertisingId(app, "").isEmpty();
            }
        }, 10000));

        long firstRun = SharedPrefsUtil.getFirstRunValue(0L, app);
        assertTrue(firstRun >= before);
        assertTrue(requested("GET /tdm/ad?appversion=1.0.0&platform=android&installedon=" + firstRun + "&"));
        assertTrue(get(provider, "mCurrentInlineProvider") instanceof DFPInlineProvider);
        assertEquals("/6499/example/preroll_new_install",
                ((AdUnit) get(get(provider, "mCurrentPlaybackProvider"), "adUnit")).id);
        assertEquals("none", provider.getPrerollPhase());
    }

    @Test
    public void daysSinceInstallInDevSettingsRequestsAdAgainWithThatTime() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportActionBar().getCustomView().findViewById(R.id.appDrawerImageView).performClick();
        final ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        assertTrue(StandInHost.idleUntil(new StandInHost.Condition() {
            @Override
            public boolean holds() {
                return drawer.getCount() > 2;
            }
        }, 10000));
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((TagGroup) drawer.getItemAtPosition(i)).internal.equals("settingsInternal")) {
                drawer.performItemClick(null, i, i);
            }
        }
        activity.findViewById(R.id.btn_preroll).performClick();
        EditText days = (EditText) activity.findViewById(R.id.input_days);
        days.setText("3");
        days.onEditorAction(EditorInfo.IME_ACTION_DONE);

        final long installedOn = SharedPrefsUtil.getFirstRunValue(0L, activity);
        assertEquals(System.currentTimeMillis() / 1000 - 3 * 86400, installedOn, 5);
        assertTrue(StandInHost.idleUntil(new StandInHost.Condition() {
            @Override
            public boolean holds() {
                return AdProvider.getInstance().getPrerollPhase().equals("preroll");
            }
        }, 10000));
        assertTrue(requested("GET /tdm/ad?appversion=1.0.0&platform=android&installedon=" + installedOn + "&"));
    }

    @Test
    public void playerGetsTagWithItemCodeAdIdAndContainerSize() {
        StandInHost.decodeStreams();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<SectionContentItem> rows = new ArrayList<>();
        assertTrue(StandInHost.idleUntil(new StandInHost.Condition() {
            @Override
            public boolean holds() {
                rows.clear();
                collect(main.getWindow().getDecorView(), rows);
                return !rows.isEmpty() && !SharedPrefsUtil.getAdvertisingId(main, "").isEmpty();
            }
        }, 10000));
        long t = SystemClock.uptimeMillis();
        rows.get(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        rows.get(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        final VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertTrue(StandInHost.idleUntil(new StandInHost.Condition() {
            @Override
            public boolean holds() {
                return get(player, "imaPlayer") != null;
            }
        }, 10000));

        Uri tag = Uri.parse((String) get(get(player, "imaPlayer"), "mAdTagUrl"));
        View container = (View) get(player, "mVideoContainer");
        assertTrue(container.getWidth() > 1 && container.getHeight() > 1);
        assertEquals(container.getWidth() + "x" + container.getHeight(), tag.getQueryParameter("sz"));
        assertEquals("videoid=v1001&library=lib_tdm", tag.getQueryParameter("cust_params"));
        assertEquals("/1234567/tdm", tag.getQueryParameter("iu"));
        assertEquals(SharedPrefsUtil.getAdvertisingId(main, ""), tag.getQueryParameter("rdid"));
    }

    private static void collect(View v, List<SectionContentItem> rows) {
        if (v instanceof SectionContentItem && v.isShown()) {
            rows.add((SectionContentItem) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), rows);
            }
        }
    }

    private static boolean requested(String prefix) {
        for (String r : StandInHost.start().requests()) {
            if (r.startsWith(prefix)) return true;
        }
        return false;
    }

    private static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
