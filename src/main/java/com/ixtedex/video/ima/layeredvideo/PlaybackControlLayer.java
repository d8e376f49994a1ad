package com.ixtedex.video.ima.layeredvideo;

/**
 * The app's playback control layer is ui.widgets.MediaControlsView; this class only carries the
 * fullscreen callback type that its Layer API takes. Fullscreen itself goes through the
 * EnterFullscreenRequest and ExitFullScreenRequest events.
 */
public class PlaybackControlLayer {

    public interface FullscreenCallback {
        void onGoToFullscreen();

        void onReturnFromFullscreen();
    }
}
