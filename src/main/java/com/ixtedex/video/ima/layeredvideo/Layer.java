package com.ixtedex.video.ima.layeredvideo;

import android.widget.FrameLayout;

/**
 * A view stacked over the video in the player's container.
 */
public interface Layer {

    /**
     * Builds the layer's view.
     */
    FrameLayout createView(LayerManager layerManager);

    /**
     * Called once the layer is shown over the video.
     */
    void onLayerDisplayed(LayerManager layerManager);
}
