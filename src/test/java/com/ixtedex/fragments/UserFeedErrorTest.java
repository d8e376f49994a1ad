package com.ixtedex.fragments;

import android.content.Context;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixtedex.activities.MainActivity;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.stubs.StandInServer;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.widgets.HeaderItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static com.ixtedex.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The server goes down while the feed is open, and the user then unfollows a tag, which asks for
 * the feed again. (Down from the start, the drawer gets no rows and opens no feed.) A class of its
 * own, with its own server to stop; surefire gives each class its own JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFeedErrorTest {

    private static StandInServer sServer;

    /** The Application reads the config before the test method runs. */
    @BeforeClass
    public static void startServer() {
        sServer = new StandInServer(AppConfigManager.MKRConfig.DEV.salt);
        System.setProperty("mkr.server", "http://localhost:" + sServer.start(0));
        System.setProperty("mkr.config", AppConfigManager.MKRConfig.DEV.name());
    }

    @Test
    public void feedShowsErrorTextWhenServerIsDown() {
        // followed in an earlier session
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConfigManager.getSiteCode(), Context.MODE_PRIVATE)
                .edit().putStringSet("userfeed", Collections.singleton("comedy")).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(await(() -> feed(activity) != null && feed(activity).getAdapter().getItemCount() > 1));
        // the followed tag's section comes last, under a header with the follow toggle
        int header = feed(activity).getAdapter().getItemCount() - 4;
        feed(activity).scrollToPosition(header);
        assertTrue(await(() -> feed(activity).findViewHolderForAdapterPosition(header) != null));
        HeaderItem tagHeader = (HeaderItem) feed(activity).findViewHolderForAdapterPosition(header).itemView;

        sServer.stop();
        ((ViewFlipper) tagHeader.findViewById(R.id.img_add)).getCurrentView().performClick();

        await(() -> feed(activity).getChildAt(0) instanceof TextView);
        assertEquals(activity.getString(R.string.error_user_feed_msg), ((TextView) feed(activity).getChildAt(0)).getText().toString());
        assertEquals(1, feed(activity).getAdapter().getItemCount());
    }
}
