package com.ixtedex.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtedex.analytics.events.ApplicationEvent;
import com.ixtedex.analytics.events.ViewEvent;
import com.ixtedex.tdm.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Analytics Manager performs the following functions:
 * <p/>
 *  1: Performs analytic setup and teardown
 *  2: Performs the reporting of the application initial start event and landing page on creation
 *  3: Provides a Queue facility to perform work tasks once tagmanager is fully loaded.
 *  4: Registers for work task objects to be later executed once tagmanager has been fully loaded
 */

public class AnalyticsManager implements AnalyticsCallbacks {
    private List<Runnable> workerQueue = new ArrayList<>();
    private GoogleTagManager mGoogleTagManager;
    private Context mContext;

    /**
     * Installs itself as the tag manager's single ready callback. Any later
     * setAnalyticsEngineReadyCallback call on the shared instance replaces it.
     */
    public AnalyticsManager(Context context) {
        mContext = context;
        mGoogleTagManager = GoogleTagManager.getInstance(context);
        mGoogleTagManager.setAnalyticsEngineReadyCallback(this);
    }

    /**
     * Unregisters the tag manager from the event bus.
     */
    public void destroy() {
        mGoogleTagManager.destroy();
    }

    @Override
    public void analyticEngineReady() {
        // once ready, report the app launch and the landing screen
        EventBus.getDefault().post(new ApplicationEvent(ApplicationEvent.Type.AppLaunched));
        EventBus.getDefault().post(new ViewEvent(ViewEvent.Type.ScreenView, mContext.getResources().getString(R.string.nav_feed).toLowerCase(Locale.getDefault())));
        doWork();
    }

    /**
     * Queued work is posted to the main looper in insertion order. Setting the queue to null
     * afterwards marks that the engine is ready.
     */
    private void doWork() {
        Handler handler = new Handler(Looper.getMainLooper());
        for(Runnable work:workerQueue){
            handler.post(work);
        }
        workerQueue = null;
    }

    /**
     * Work added before the engine is ready waits for it. Work added afterwards is posted to the
     * main looper at once.
     */
    public void addWorkToQueue(Runnable work){
        if(workerQueue != null){
            workerQueue.add(work);
        } else {
            new Handler(Looper.getMainLooper()).post(work);
        }
    }
}
