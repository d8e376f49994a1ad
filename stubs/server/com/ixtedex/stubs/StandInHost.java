package com.ixtedex.stubs;

import android.os.Looper;

import com.ixtedex.application.AppConfigManager;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in host for running the app here (the start command and the tests): starts the stand-in
 * server once per JVM, points the DEV config at it through the system properties mkr.server and
 * mkr.config (set before the Application is created), and gives every stream URL media info, as a
 * device would decode the stream.
 */
public final class StandInHost {

    private static StandInServer sServer;

    private StandInHost() {
    }

    public static synchronized StandInServer start() {
        if (sServer == null) {
            sServer = new StandInServer(AppConfigManager.MKRConfig.DEV.salt);
            int port = sServer.start(0);
            System.setProperty("mkr.server", "http://localhost:" + port);
            System.setProperty("mkr.config", AppConfigManager.MKRConfig.DEV.name());
        }
        return sServer;
    }

    /**
     * Media info for the streams, prepared at once: the server's streams last as long as their
     * videos, any other stream 60 s. Robolectric resets it per test.
     */
    public static void decodeStreams() {
        final Map<DataSource, Integer> lengths = new HashMap<>();
        for (Map.Entry<String, Integer> stream : start().streams().entrySet()) {
            lengths.put(DataSource.toDataSource(stream.getKey()), stream.getValue());
        }
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                Integer length = lengths.get(dataSource);
                return new ShadowMediaPlayer.MediaInfo(length != null ? length : 60000, 0);
            }
        });
    }

    /** Runs the main looper until the condition holds (answers come from background threads). */
    public static boolean idleUntil(Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public interface Condition {
        boolean holds();
    }
}
