// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdView (DFP ads through Google Play
// services), which is not available here. There is no ad server: loadAd shows a plain grey
// placeholder naming the ad unit and reports it loaded, on the main thread as the real view does.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import java.util.Arrays;

public class PublisherAdView extends FrameLayout {
    private static final String TAG = "PublisherAdView";

    private AdSize[] mAdSizes;
    private String mAdUnitId;
    private AppEventListener mAppEventListener;
    private AdListener mAdListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        mAdSizes = adSizes;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAppEventListener(AppEventListener appEventListener) {
        mAppEventListener = appEventListener;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /** Stops the view: a load still under way reports nothing. */
    public void destroy() {
        mAdListener = null;
        mAppEventListener = null;
    }

    public void loadAd(PublisherAdRequest request) {
        Log.d(TAG, "loadAd unit " + mAdUnitId + " sizes " + Arrays.toString(mAdSizes) + " targeting " + request.customTargeting);
        removeAllViews();
        TextView placeholder = new TextView(getContext());
        placeholder.setText(mAdUnitId);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }
}
