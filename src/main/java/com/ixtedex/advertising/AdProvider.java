/*
 * Holds the app's ad setup. init records the first-run time and asks for the ad configuration over
 * EventBus. The response arrives on the main thread and sets the inline and preroll providers and
 * the preroll phase. Lifecycle calls are forwarded to the inline provider once one is chosen, and
 * getPrerollPhase exposes the phase to other code.
 */
package com.ixtedex.advertising;

import android.app.Activity;
import android.content.Context;

import com.ixtedex.advertising.providers.DFPInlineProvider;
import com.ixtedex.advertising.providers.DFPPlaybackProvider;
import com.ixtedex.api.model.AdConfig;
import com.ixtedex.api.model.AdUnit;
import com.ixtedex.api.requests.AdConfigRequest;
import com.ixtedex.api.responses.AdConfigResponse;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.util.SharedPrefsUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class AdProvider {
    /**
     * Created eagerly when the class loads; its constructor registers it with EventBus, so it
     * receives the config response with no further setup.
     */
    private static final AdProvider sAdProvider = new AdProvider();
    private WeakReference<Activity> mActivityRef;
    private static int mPrerollIntervalMins;
    private String mPrerollPhase;

    private InLineAdProvider mCurrentInlineProvider;
    private PlaybackAdProvider mCurrentPlaybackProvider;

    public static synchronized AdProvider getInstance() {
        Logger.d("[AD]", "adProvider instance returned::" + sAdProvider);
        return sAdProvider;
    }

    public AdProvider() {
        EventBus.getDefault().register(this);
    }

    public interface InLineAdProvider {
        void onResume(Activity activity);

        void onPause();
    }

    public interface PlaybackAdProvider {

    }

    public void init(Activity activity) {
        if (activity != null) {
            Context applicationContext = activity.getApplicationContext();
            // A stored value of 0 means no first run yet, so the current time in seconds is saved
            // once and reused on later launches.
            long firstRunTS = SharedPrefsUtil.getFirstRunValue(0L, applicationContext);
            if (firstRunTS == 0) {
                firstRunTS = System.currentTimeMillis() / 1000;
                SharedPrefsUtil.putFirstRunValue(firstRunTS, applicationContext);
            }
            // The activity is held weakly so this long-lived singleton does not keep it alive; the
            // preroll provider later reads it from here, so init must run before the response
            // arrives.
            mActivityRef = new WeakReference<>(activity);
            EventBus.getDefault().post(new AdConfigRequest(AndroidUtils.getAppVersion(), firstRunTS));
        }
    }

    public void onResume(Activity activity) {
        if (mCurrentInlineProvider != null)
            mCurrentInlineProvider.onResume(activity);
    }

    public void onPause() {
        if (mCurrentInlineProvider != null)
            mCurrentInlineProvider.onPause();
    }

    public void onEventMainThread(AdConfigResponse<AdConfig> response) {
        if (!response.hasError()) {
            Logger.d("[AD]", "AdConfig Response::" + response.data);
            // The interval arrives in seconds and is truncated to whole minutes; for example, 150
            // becomes 2.
            mPrerollIntervalMins = response.data.prerollInterval / 60;
            mPrerollPhase = response.data.monetizationPhase;
            // Each unit may replace a provider chosen by an earlier unit, so the last matching
            // unit wins; categories, types and providers that match no case are skipped.
            for (AdUnit adUnit : response.data.adConfigList) {
                switch (adUnit.getAdUnitCategory()) {
                    case CATEGORY_PLAYBACK_VIDEO:
                        switch (adUnit.getAdUnitType()) {
                            case TYPE_INLINE_VIDEO:
                                switch (adUnit.getAdProviderType()) {
                                    case PROVIDER_DFP:
                                        mCurrentInlineProvider = new DFPInlineProvider();
                                        break;
                                    case UNKNOWN:
                                        Logger.e("[AD]", "unknown or unsupported provider");
                                        break;
                                }
                                break;
                            case TYPE_PREROLL_VIDEO:
                                switch (adUnit.getAdProviderType()) {
                                    case PROVIDER_DFP:
                                        mCurrentPlaybackProvider = new DFPPlaybackProvider(mActivityRef.get(), adUnit);
                                        break;
                                }
                                break;
                        }
                        break;
                    case UNKNOWN:
                        Logger.e("[AD]", "invalid ad Category");
                        break;
                }
            }
        } else {
            Logger.e("[AD]", "error response");
        }
    }

    public String getPrerollPhase() {
        // Returns an empty string until a successful response has set the phase.
        return mPrerollPhase == null ? "" : mPrerollPhase;
    }

}
