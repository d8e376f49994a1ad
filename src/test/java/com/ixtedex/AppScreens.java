package com.ixtedex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtedex.activities.MainActivity;
import com.ixtedex.activities.VideoPlayerActivity;
import com.ixtedex.adapters.DrawerAdapter;
import com.ixtedex.api.model.TagGroup;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.widgets.SectionContentItem;
import com.ixtedex.video.playlist.PlayListManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests do on the app's screens, shared by the test classes. */
public final class AppScreens {

    private static final List<ActivityController<?>> sStarted = new ArrayList<>();

    private AppScreens() {
    }

    /** Runs the main looper until the condition holds (true) or 10 s have passed (false). */
    public static boolean await(StandInHost.Condition condition) {
        return StandInHost.idleUntil(condition, 10000);
    }

    /** Runs the main looper for ms of real time while answers arrive from background threads. */
    public static void idleFor(long ms) {
        StandInHost.idleUntil(() -> false, ms);
    }

    /** Builds and sets up the activity, kept for {@link #closeLast()} and {@link #closeAll()}. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        sStarted.add(controller);
        return controller.get();
    }

    /** Pauses, stops and destroys the activity started last by {@link #start}. */
    public static void closeLast() {
        sStarted.remove(sStarted.size() - 1).pause().stop().destroy();
    }

    /** Pauses, stops and destroys every activity still open from {@link #start}. */
    public static void closeAll() {
        for (ActivityController<?> controller : sStarted) {
            controller.pause().stop().destroy();
        }
        sStarted.clear();
    }

    /** The next start of the process: the Application ends and is created again (EventBus stickies stay). */
    public static void restartApp() {
        Application app = RuntimeEnvironment.getApplication();
        app.onTerminate();
        app.onCreate();
    }

    /** Makes a connected network of the type (ConnectivityManager.TYPE_*) the active one. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A finger tap (down, up) in the middle of the view, then runs the main looper; list rows take taps this way. */
    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views of the type under root (root included, matches not searched further), in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The first view of the type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        List<T> found = views(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The texts shown under the view, one a line. */
    public static String texts(View root) {
        StringBuilder texts = new StringBuilder();
        for (TextView text : views(root, TextView.class)) {
            texts.append(text.getText()).append('\n');
        }
        return texts.toString();
    }

    /** The list in the drawer's content area (the feed on the main screen). */
    public static RecyclerView feed(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.drawer_container).findViewById(android.R.id.list);
    }

    /** The feed's video rows on screen, once at least two show. */
    public static List<SectionContentItem> feedRows(Activity activity) {
        final List<SectionContentItem> rows = new ArrayList<>();
        assertTrue(await(() -> {
            rows.clear();
            for (SectionContentItem row : views(activity.getWindow().getDecorView(), SectionContentItem.class)) {
                if (row.isShown()) rows.add(row);
            }
            return rows.size() > 1;
        }));
        return rows;
    }

    /** Taps the row and starts the VideoPlayerActivity the tap asks for, as the system would. */
    public static VideoPlayerActivity openVideo(Activity from, View row) {
        tap(row);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return start(VideoPlayerActivity.class, intent);
    }

    /** Starts the app and plays the feed's video row at that index (0 = first). */
    public static VideoPlayerActivity openFeedVideo(int row) {
        MainActivity main = start(MainActivity.class, null);
        return openVideo(main, feedRows(main).get(row));
    }

    /** The next activity the activity starts, once it has started one. */
    public static Intent awaitStarted(Activity activity) {
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the activity to start the player and checks it plays the video with that code. */
    public static Intent awaitPlayer(Activity activity, String code) {
        Intent player = awaitStarted(activity);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(code, player.getStringExtra("extraItemId"));
        assertEquals(code, PlayListManager.getInstance().getCurrentPlaylist().getCurrentItemId());
        return player;
    }

    /** The navigation drawer's list, once it holds more than the two fixed rows. */
    public static ListView drawer(MainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        await(() -> drawer.getCount() > 2);
        return drawer;
    }

    /** The names of the drawer's rows. */
    public static List<String> rowNames(ListView drawer) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            names.add(((TagGroup) drawer.getItemAtPosition(i)).name);
        }
        return names;
    }

    /** Waits for the drawer's rows and taps the one with the given internal id. */
    public static void selectDrawerRow(MainActivity main, String internal) {
        ListView drawer = drawer(main);
        int row = ((DrawerAdapter) drawer.getAdapter()).getIndexOfInternalId(internal);
        drawer.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many requests the stand-in server received that start with the prefix. */
    public static int count(String prefix) {
        int n = 0;
        for (String r : StandInHost.start().requests()) {
            if (r.startsWith(prefix)) n++;
        }
        return n;
    }

    /** The last request the server received that starts with the prefix, or null. */
    public static String lastRequest(String prefix) {
        String last = null;
        for (String r : StandInHost.start().requests()) {
            if (r.startsWith(prefix)) last = r;
        }
        return last;
    }

    /** Waits until the server has received a request starting with the prefix. */
    public static void awaitRequest(String prefix) {
        assertTrue("not sent: " + prefix, await(() -> count(prefix) > 0));
    }

    /** A private field's value, read by reflection. */
    public static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a private field by reflection. */
    public static void setField(Object o, String name, Object value) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
