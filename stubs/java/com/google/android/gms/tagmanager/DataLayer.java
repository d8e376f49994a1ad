// Stand-in for com.google.android.gms.tagmanager.DataLayer (Google Tag Manager, part of Google Play
// services), which is not available here. There are no tags to fire: each pushed event is logged
// and kept, with its values, in getPushedEvents().
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataLayer {
    private static final String TAG = "DataLayer";

    private final List<Map<String, Object>> mPushedEvents = new CopyOnWriteArrayList<>();

    /**
     * Keeps a copy of the values (the caller may reuse its map) with the name under "event", as
     * the real data layer stores it.
     */
    public void pushEvent(String eventName, Map<String, ?> update) {
        Map<String, Object> event = new HashMap<String, Object>(update);
        event.put("event", eventName);
        mPushedEvents.add(event);
        Log.d(TAG, "pushEvent " + eventName + " " + update);
    }

    /**
     * Every event pushed so far, oldest first (stand-in only, for tests).
     */
    public List<Map<String, Object>> getPushedEvents() {
        return mPushedEvents;
    }
}
