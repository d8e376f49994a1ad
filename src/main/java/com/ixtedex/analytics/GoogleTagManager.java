/*
 * Turns analytics events posted on EventBus into Google Tag Manager data-layer pushes. getInstance
 * creates one instance, which registers for events and starts loading the container if a container
 * id is configured; otherwise pushing is disabled. Every onEvent handler works on the shared
 * dataValues map in the same order: the private init resets it and adds the fields common to all
 * events, the handler adds its own keys, and pushEventToDataLayer sends the map under the event
 * name. A successful container load marks the manager initialized and calls the ready callback.
 */
package com.ixtedex.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.ixtedex.analytics.events.AnnotationEvent;
import com.ixtedex.analytics.events.ApplicationEvent;
import com.ixtedex.analytics.events.BaseAnalyticEvent;
import com.ixtedex.analytics.events.PerformanceEvent;
import com.ixtedex.analytics.events.PlaybackEvent;
import com.ixtedex.analytics.events.PlayerEvent;
import com.ixtedex.analytics.events.SocialEvent;
import com.ixtedex.analytics.events.UserEvent;
import com.ixtedex.analytics.events.ViewEvent;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.enums.MonetizationState;
import com.ixtedex.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class GoogleTagManager {
    private static GoogleTagManager sGoogleTagManager = null;

    private Context mContext;

    /**
     * Shared by every handler and cleared at the start of each, so keys from one event never carry
     * into the next.
     */
    private HashMap<String, Object> dataValues = new HashMap<>();
    private boolean isGtmDisabled;
    private boolean isGtmInitialized;
    private AnalyticsCallbacks mCallback;

    private GoogleTagManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * Only the first call uses the context, which must not be an Activity; later calls return the
     * existing instance and ignore their argument.
     */
    public static synchronized GoogleTagManager getInstance(Context context) {
        if (sGoogleTagManager == null) {
            sGoogleTagManager = new GoogleTagManager();

            if (context instanceof Activity) {
                throw new RuntimeException("Context passed to Google Tag Manager must be Application");
            }

            sGoogleTagManager.init(context);
        }

        return sGoogleTagManager;
    }

    /**
     * The callback is read when the container result arrives, so it fires only if it was set by
     * then.
     */
    public void setAnalyticsEngineReadyCallback(AnalyticsCallbacks callback) {
        this.mCallback = callback;
    }

    private void init(Context context) {
        mContext = context;

        // Without a GTM container id, analytics stays disabled.
        if (AppConfigManager.getGTMContainerId().equals("")) {
            isGtmDisabled = true;
            return;
        }

        Logger.d("GoogleTagManager", "Enter Google Tag Manager");

        TagManager tagManager = TagManager.getInstance(context);
        // Asks for a fresh container for the configured id, with the bundled gtm raw resource
        // passed as the default container.
        PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferFresh(AppConfigManager.getGTMContainerId(), com.ixtedex.tdm.R.raw.gtm);
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                // On failure isGtmInitialized stays false and the ready callback never runs, so
                // work queued in AnalyticsManager is not released.
                if (!containerHolder.getStatus().isSuccess()) {
                    Logger.e("GoogleTagManager", "Cannot load Google Tag Manager container: " + containerHolder.getStatus().getStatusMessage());
                    return;
                }
                Logger.d("GoogleTagManager", "Container is loaded");
                isGtmInitialized = true;
                if (mCallback != null) {
                    mCallback.analyticEngineReady();
                }
            }
        }, 30, TimeUnit.SECONDS);
    }

    public void clearValues() {
        dataValues.clear();
    }

    public void addValue(String key, String value) {
        dataValues.put(key, value);
    }

    public void pushEventToDataLayer(String event) {
        // Pushing depends only on a container id being configured, not on the container having
        // finished loading.
        if (isGtmDisabled) {
            return;
        }
        DataLayer dataLayer = TagManager.getInstance(mContext).getDataLayer();
        Logger.d("GoogleTagManager", "Adding values::" + dataValues);
        dataLayer.pushEvent(event, dataValues);
    }

    public void onEvent(ApplicationEvent ae) {
        init(ae.type.eventName, ae);
        addValue("VALUE", "0");
        pushEventToDataLayer(ae.type.eventName);
    }

    public void onEvent(SocialEvent socialEvent) {
        init(socialEvent.type.eventName, socialEvent);
        if (socialEvent.externalLinkUrl != null) {
            addValue("socialposturl", socialEvent.externalLinkUrl);
        }
        // Negative numbers mark fields the event does not carry; the rest are sent as strings, so
        // position 3 becomes "3".
        if (socialEvent.lastVisiblePosition >= 0) {
            addValue("lastvisiblesocialcardposition", "" + socialEvent.lastVisiblePosition);
        }
        if (socialEvent.position >= 0) {
            addValue("socialcardpositionclicked", "" + socialEvent.position);
        }
        if (socialEvent.numImages >= 0) {
            addValue("numbersocialimages", "" + socialEvent.numImages);
        }
        if (socialEvent.network != null) {
            addValue("socialsource", socialEvent.network);
        }
        if (socialEvent.viewType != null) {
            addValue("socialviewtype", socialEvent.viewType);
        }
        if (socialEvent.media != null) {
            addValue("socialmediatype", socialEvent.media);
        }
        pushEventToDataLayer(socialEvent.type.eventName);
    }

    public void onEvent(PlaybackEvent pe) {
        init(pe.type.eventName, pe);

        Logger.d("GoogleTagManager", " videolength: " + pe.videoLength);
        Logger.d("GoogleTagManager", " playtime: " + pe.playTime);
        Logger.d("GoogleTagManager", " videoid: " + pe.videoId);
        Logger.d("GoogleTagManager", " libraryid: " + pe.libraryId);
        Logger.d("GoogleTagManager", " playbackmonetized: " + pe.monetized);
        Logger.d("GoogleTagManager", " playbackquartile: " + pe.quartile);
        Logger.d("GoogleTagManager", " playbackstate: " + pe.state);
        Logger.d("GoogleTagManager", " videotitle: " + pe.title);
        Logger.d("GoogleTagManager", " contenttype: " + pe.contentType);

        addValue("videolength", pe.videoLength);
        addValue("playtime", pe.playTime);
        addValue("videoid", pe.videoId);
        // libraryId is converted with String.valueOf because addValue takes strings.
        addValue("libraryid", String.valueOf(pe.libraryId));
        addValue("playbackmonetized", pe.monetized);
        addValue("playbackquartile", pe.quartile);
        addValue("playbackstate", pe.state);
        addValue("videotitle", pe.title);
        addValue("contenttype", pe.contentType);
        // The play sequence is sent only for content progress events.
        if (pe.type == PlaybackEvent.Type.ContentProgress) {
            Logger.d("GoogleTagManager", " playbacksequence: " + pe.time);
            addValue("playbacksequence", pe.time);
        }

        pushEventToDataLayer(pe.type.eventName);
    }

    public void onEvent(UserEvent ue) {
        init(ue.type.eventName, ue);
        addValue("VALUE", "0");
        // At most one extra key is added, chosen by event type; other types send only the common
        // fields and VALUE.
        if (ue.type == UserEvent.Type.PlaylistItemSelected) {
            addValue("playlistposition", "" + ue.playlistIndex);
        } else if (ue.type == UserEvent.Type.Search) {
            addValue("searchterm", ue.searchToken);
        } else if (ue.type == UserEvent.Type.TagSelected || ue.type == UserEvent.Type.TagDeselected) {
            addValue("tagname", ue.tagName);
        }
        pushEventToDataLayer(ue.type.eventName);
    }

    public void onEvent(PerformanceEvent pe) {
        init(pe.type.eventName, pe);
        addValue("performancetiming", pe.delay);
        addValue("performancetarget", pe.target);
        // Replaces the monetization phase that init took from the event with the current global
        // monetization state.
        addValue("monetizationphase", MonetizationState.state.monetizationState);
        pushEventToDataLayer(pe.type.eventName);
    }

    public void onEvent(PlayerEvent pe) {
        init(pe.type.eventName, pe);
        addValue("VALUE", "0");
        if (pe.type == PlayerEvent.Type.PlaylistItemSelected) {
            addValue("listselectposition", "" + pe.playlistIndex);
        }
        pushEventToDataLayer(pe.type.eventName);
    }

    public void onEvent(ViewEvent ve) {
        init(ve.type.eventName, ve);
        // Only screen views carry a screen name.
        if (ve.type == ViewEvent.Type.ScreenView) {
            Logger.d("GoogleTagManager", " ** screen {" + ve.name + "}");
            addValue("screenname", ve.name);
        }

        addValue("VALUE", "0");
        pushEventToDataLayer(ve.type.eventName);
    }

    public void onEvent(AnnotationEvent ae) {
        Logger.d("GoogleTagManager", "annotation event::" + ae.type.eventName);
        init(ae.type.eventName, ae);
        addValue("VALUE", "0");
        addValue("annotationtarget", ae.annotationtarget);
        addValue("annotationlocation", ae.annotationlocation);
        addValue("annotationtype", ae.annotationType.getName());
        pushEventToDataLayer(ae.type.eventName);
    }

    /**
     * type is used only for logging; appenvironment is always production, and sitecode comes from
     * AppConfigManager.
     */
    private void init(String type, BaseAnalyticEvent bae) {
        clearValues();
        addValue("networktechnology", bae.network);
        addValue("screenorientation", bae.orientation);
        String env = "production";
        addValue("appenvironment", env);
        addValue("monetizationphase", bae.prerollPhase);
        addValue("sitecode", AppConfigManager.getSiteCode());
        Logger.d("GoogleTagManager", "Sending {" + type + "} event, net: " + bae.network + ", " + "screen: " + bae.orientation + ", " + "env: " + env + ", preroll " + "phase: " + bae.prerollPhase + ", sitecode :" + AppConfigManager.getSiteCode());
    }

    public void destroy() {
        // Unregistering does not clear the singleton, so getInstance afterwards returns this
        // instance, which no longer receives events.
        EventBus.getDefault().unregister(this);
    }

    public boolean isInitialized() {
        // True only after a container has loaded successfully; stays false when analytics is
        // disabled.
        return isGtmInitialized;
    }
}
