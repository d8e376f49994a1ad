package com.ixtedex.analytics;

/** Callback interface to return events once tagmanager has been initialized */
public interface AnalyticsCallbacks {
    /**
     * Called after the tag manager container loads successfully. It is not called when loading
     * fails or analytics is disabled.
     */
    public void analyticEngineReady();
}
