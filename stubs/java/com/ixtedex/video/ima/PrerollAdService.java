package com.ixtedex.video.ima;

/**
 * Stands in for the IMA SDK's preroll ad service (an AdsLoader requesting the preroll of a DFP
 * VAST ad tag), which can't be had here. It answers every request that no ad is available, as
 * IMA reports an empty ad response through its ad error listener, so the content plays at once.
 */
public class PrerollAdService {

    public interface NoAdListener {
        void onNoAd(String message);
    }

    public static void requestPreroll(String adTagUrl, NoAdListener listener) {
        listener.onNoAd("no ad available for " + adTagUrl);
    }
}
