/*
 * Hosts one Google Mobile Ads PublisherAdView built from the first annotation of an Item. The view
 * stays hidden at zero height until an ad loads. setData waits for a positive width, then posts
 * loadAd to the view's queue. loadAd creates a fresh ad view with the annotation's unit id, size
 * and targeting. onAdLoaded sizes this view from its width times SIZE_RATIO, shows it and adds the
 * ad view; itemLoaded then blocks later setData calls.
 */
package com.ixtedex.ui.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixtedex.api.model.Item;
import com.ixtedex.api.model.annotations.Annotation;
import com.ixtedex.api.model.annotations.DFPAction;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.application.GlobalConstants;
import com.ixtedex.tdm.R;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.DataUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.util.MakerUtils;

public class FeaturedObjectView extends FrameLayout {
    private PublisherAdView mAdView;
    /**
     * Height-to-width ratio applied once an ad loads; a 1000 px wide phone slot gets a 564 px tall
     * ad area.
     */
    private final float SIZE_RATIO = 0.56451F;
    /**
     * Set only in onAdLoaded. Until an ad loads, each setData call with annotations starts a new
     * load.
     */
    private boolean itemLoaded;

    public FeaturedObjectView(Context context) {
        this(context, null);
    }

    public FeaturedObjectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeaturedObjectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Hidden with zero height, so the slot takes no space in its list until onAdLoaded sets
        // its real height.
        setVisibility(GONE);
        LayoutParams params = generateDefaultLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = 0;
        setLayoutParams(params);
    }

    public void setData(final Item data) {
        // Calls without annotations are ignored, as are all calls once an ad has loaded.
        if (data != null && data.annotations != null && !data.annotations.isEmpty() && !itemLoaded) {
            // Before the first layout the width is unknown. Loading waits for a layout pass with a
            // positive width, and the listener removes itself so it loads only once.
            if (getWidth() < 1) {
                addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (v.getWidth() > 0 && right > 0) {
                            v.removeOnLayoutChangeListener(this);
                            v.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadAd(data);
                                }
                            });
                        }
                    }
                });
            } else {
                // Already laid out, so the load is posted to run after the current work on the
                // view's queue.
                post(new Runnable() {
                    @Override
                    public void run() {
                        loadAd(data);
                    }
                });
            }
        }
    }

    private void loadAd(Item data) {
        if (data != null) {
            Annotation annotation = data.annotations.get(0);
            if (annotation != null && annotation.displayValues != null) {
                        // Example: unit id "abc" and site code "xy" give "abc_xy"; USE_TEST_FO
                        // replaces it with the test id resource.
                        String unitId = annotation.displayValues.unitId + "_" + AppConfigManager.getSiteCode();
                        String featuredObjectType = annotation.displayValues.featuredObjectType;
                        int width = annotation.displayValues.placementWidth;
                        int height = annotation.displayValues.placementHeight;
                        // An ad view from an earlier setData stops before its field is replaced.
                        if (mAdView != null) {
                            mAdView.destroy();
                        }
                        mAdView = new PublisherAdView(getContext());
                        // The annotation's placement size is used only for the request; onAdLoaded
                        // replaces it with a size derived from this view's width.
                        mAdView.setAdSizes(new AdSize(width, height));
                        mAdView.setAdUnitId(GlobalConstants.USE_TEST_FO ? getContext().getString(R.string.test_fo_id) : unitId);
                        mAdView.setAppEventListener(new AppEventListener() {
                            @Override
                            public void onAppEvent(String name, String info) {
                                // The event's info string is parsed as JSON into a DFPAction, and
                                // its webUrl is opened; the event name is not checked.
                                DFPAction action = DataUtils.fromJson(info, DFPAction.class);
                                MakerUtils.goToURL(getContext(), action.webUrl);
                            }
                        });
                        mAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                Logger.d("FeaturedObjectView", "onAdClosed");
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                Logger.d("FeaturedObjectView", "onAdFailedToLoad::" + errorCode);
                            }

                            @Override
                            public void onAdLeftApplication() {
                                super.onAdLeftApplication();
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                FeaturedObjectView fo = FeaturedObjectView.this;
                                // The cast requires this view to be a RecyclerView child by the
                                // time an ad loads.
                                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) fo.getLayoutParams();
                                int margin = 0;
                                if (AndroidUtils.isTablet()) {
                                    margin = getResources().getDimensionPixelSize(R.dimen.standard_margin);
                                }
                                // Example on a phone: width 1080 and margin 0 give (int)(1080 ×
                                // 0.56451) = 609, plus two small margins for the slot height. On
                                // tablets, the standard margin is taken off both sides before
                                // scaling, and no small margins are added.
                                int height = (int) ((fo.getWidth() - (margin * 2)) * SIZE_RATIO);
                                if (AndroidUtils.isTablet()) {
                                    params.height = height;
                                } else {
                                    params.height = (getResources().getDimensionPixelSize(R.dimen.standard_margin_small) * 2) + height;
                                }
                                setVisibility(VISIBLE);
                                // Converts the computed pixel size to dp for the ad size, clamped
                                // at 0 so a zero width cannot give a negative size.
                                mAdView.setAdSizes(new AdSize(Math.max(AndroidUtils.pixelsToDP(fo.getWidth() - (margin * 2)), 0), Math.max(AndroidUtils.pixelsToDP(height), 0)));
                                // Drops any earlier child so only the newly loaded ad view
                                // remains.
                                fo.removeAllViews();
                                fo.setLayoutParams(params);
                                fo.addView(mAdView);
                                fo.requestLayout();
                                itemLoaded = true;
                            }
                        });

                // The annotation's featured object type is sent as the "featured_object" targeting
                // value.
                PublisherAdRequest adRequest =  new PublisherAdRequest.Builder()
                        .addCustomTargeting("featured_object", featuredObjectType)
                        .build();
                mAdView.loadAd(adRequest);
            }
        }
    }
}
