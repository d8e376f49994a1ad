package com.ixtedex.video.ima.layeredvideo;

import android.widget.FrameLayout;
import android.widget.MediaController;

/**
 * Hands the layers over the video the container they sit in and the control of the content
 * player.
 */
public class LayerManager {

    private final FrameLayout mContainer;
    private final MediaController.MediaPlayerControl mControl;

    public LayerManager(FrameLayout container, MediaController.MediaPlayerControl control) {
        mContainer = container;
        mControl = control;
    }

    public FrameLayout getContainer() {
        return mContainer;
    }

    public MediaController.MediaPlayerControl getControl() {
        return mControl;
    }
}
