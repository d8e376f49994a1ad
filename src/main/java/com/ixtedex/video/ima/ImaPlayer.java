/*
 * Drives one playback from construction to release. The constructor wires a SurfaceView, a
 * MediaPlayer whose callbacks all come back to this object, and the controls; play() then either
 * opens the stream directly or requests a preroll and opens the stream from onNoAd. onPrepared
 * resumes from the saved position and hands the controls this player through the LayerManager.
 * Completion saves progress and advances the shared PlayListManager playlist. Each stage writes
 * the static MonetizationState.state and PlaybackState.state that other code reads, and release()
 * must come last because it frees the MediaPlayer.
 */
package com.ixtedex.video.ima;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.ixtedex.activities.VideoPlayerActivity;
import com.ixtedex.analytics.events.PlaybackEvent;
import com.ixtedex.api.model.Item;
import com.ixtedex.application.GlobalConstants;
import com.ixtedex.enums.MonetizationState;
import com.ixtedex.enums.PlaybackState;
import com.ixtedex.ui.widgets.MediaControlsView;
import com.ixtedex.util.AnalyticsUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.video.VideoUtils;
import com.ixtedex.video.ima.layeredvideo.LayerManager;
import com.ixtedex.video.playlist.PlayListManager;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/**
 * Plays one item in the given container: the ad tag's preroll first, if any, then the item's
 * stream with Android's MediaPlayer on a SurfaceView, under MediaControlsView. It is the
 * controls' MediaPlayerControl once the content is prepared.
 */
public class ImaPlayer implements MediaController.MediaPlayerControl, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    private static final String TAG = "ImaPlayer";
    /**
     * How much of the end plays when GlobalConstants.SEEK_TO_END_OF_VIDEOS is on.
     */
    private static final int END_OF_VIDEO_MS = 12000;

    /**
     * Must be a VideoPlayerActivity, because onError casts it to show the error dialog.
     */
    private Activity mActivity;
    private Item mVideo;
    private String mAdTagUrl;
    private SurfaceView mSurfaceView;
    private MediaPlayer mMediaPlayer;
    private LayerManager mLayerManager;
    private MediaControlsView mMediaControls;
    /**
     * Set from the content's start until an error or release, so progress is only saved from a
     * real position.
     */
    private boolean mContentStarted;

    public ImaPlayer(Activity activity, FrameLayout container, Item video, String videoTitle, String adTagUrl) {
        mActivity = activity;
        mVideo = video;
        mAdTagUrl = adTagUrl;

        mSurfaceView = new SurfaceView(activity);
        // The display can only be set once the surface exists, so surfaceCreated attaches it
        // whenever that happens, before or after preparation.
        mSurfaceView.getHolder().addCallback(this);
        container.addView(mSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mMediaPlayer = new MediaPlayer();
        // All listeners are set before any data source, so no prepare, error or info callback can
        // be missed.
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnInfoListener(this);

        // The control given here is this player, and onPrepared passes it on to the controls.
        mLayerManager = new LayerManager(container, this);
        mMediaControls = new MediaControlsView(activity);
        // Anchored rather than added through createView, which returns the inflated controls and
        // not the layer itself. The anchor must come before the video data.
        mMediaControls.setAnchorView(mLayerManager.getContainer());
        mMediaControls.setVideoData(video);
        mMediaControls.onLayerDisplayed(mLayerManager);
    }

    public void play() {
        // A null or empty tag skips the ad request, and the monetization state is left as it was.
        if (TextUtils.isEmpty(mAdTagUrl)) {
            playContent();
            return;
        }
        // Both states say Preroll while the ad request runs, so anything reading them sees the ad
        // phase before any content event.
        MonetizationState.state = MonetizationState.State.Preroll;
        PlaybackState.state = PlaybackState.State.Preroll;
        postAdEvent(PlaybackEvent.Type.AdvertisementAttempted);
        PrerollAdService.requestPreroll(mAdTagUrl, new PrerollAdService.NoAdListener() {
            @Override
            public void onNoAd(String message) {
                Logger.d(TAG, "no preroll: " + message);
                postAdEvent(PlaybackEvent.Type.AdvertisementLoadError);
                // Undoes the preroll states before the content is opened.
                MonetizationState.state = MonetizationState.State.None;
                PlaybackState.state = PlaybackState.State.Loading;
                playContent();
            }
        });
    }

    private void playContent() {
        String url = mVideo.playUrls.getPlayUrl();
        Logger.d(TAG, "playing content::" + url);
        AnalyticsUtils.postPlaybackEvent(mActivity, PlaybackEvent.Type.ContentAttempted, mVideo, 0);
        try {
            // The app's User-Agent header goes with the stream's HTTP requests.
            mMediaPlayer.setDataSource(mActivity, Uri.parse(url),
                    Collections.singletonMap("User-Agent", VideoUtils.getUserAgent(mActivity)));
            // Returns at once, and onPrepared or onError follows.
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            Logger.e(TAG, "cannot open " + url + ": " + e.getMessage());
            // Routed through onError so an unopenable URL takes the same path as a decoding
            // failure: failure analytics and the error dialog.
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /**
     * Ad events carry the item's code, library id and stream type instead of the item itself.
     */
    private void postAdEvent(PlaybackEvent.Type type) {
        AnalyticsUtils.postPlaybackEvent(mActivity, type, mVideo.code, mVideo.libraryId,
                mVideo.playUrls.getCurrentVideoTypeString());
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        PlaybackState.state = PlaybackState.State.Ready;
        AnalyticsUtils.postPlaybackEvent(mActivity, PlaybackEvent.Type.ContentReady, mVideo, 0);

        // The saved position is used as milliseconds. With SEEK_TO_END_OF_VIDEOS on and a 300000
        // ms video, position becomes 288000, the seek goes there and the last play time is 288 s;
        // an 8000 ms video gives max(0, -4000) = 0 and plays from the start.
        int position = (int) mVideo.getPosition();
        if (GlobalConstants.SEEK_TO_END_OF_VIDEOS) {
            position = Math.max(0, mp.getDuration() - END_OF_VIDEO_MS);
        }
        // Zero means no saved progress, so no seek is issued.
        if (position > 0) {
            mp.seekTo(position);
        }
        // The resumed part does not count as watched time.
        mMediaControls.setLastPlayTime(position / 1000);
        mMediaControls.setMediaPlayer(mLayerManager.getControl());
        mp.start();
        // Set only after start, so any save before this point writes nothing.
        mContentStarted = true;
        PlaybackState.state = PlaybackState.State.Playing;
        AnalyticsUtils.postPlaybackEvent(mActivity, PlaybackEvent.Type.ContentBegan, mVideo, position);
        mMediaControls.show();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // A stall posts its current position, and the controls show buffering until
            // BUFFERING_END puts the state back to Playing.
            PlaybackState.state = PlaybackState.State.Stalled;
            AnalyticsUtils.postPlaybackEvent(mActivity, PlaybackEvent.Type.ContentStalled, mVideo, mp.getCurrentPosition());
            mMediaControls.showBuffering();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            PlaybackState.state = PlaybackState.State.Playing;
            mMediaControls.hideBuffering();
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        PlaybackState.state = PlaybackState.State.Completed;
        AnalyticsUtils.postPlaybackEvent(mActivity, PlaybackEvent.Type.ContentEnded, mVideo, mp.getCurrentPosition());
        // At the end the saved position resets, so the video starts over next time.
        saveVideoProgress();
        // Past the last id the playlist keeps its index and posts PlayListEndEvent; otherwise it
        // posts PlayListChangeEvent with the next id.
        PlayListManager.getInstance().getCurrentPlaylist().nextItem();
    }

    /**
     * Handled here, so no completion follows the error. The controls let go of the failed player;
     * the error dialog skips, retries with a new player or exits.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e(TAG, "media error what::" + what + " extra::" + extra);
        // Cleared so a later release or save does not store a position from the failed player.
        mContentStarted = false;
        mMediaControls.stopUpdates();
        AnalyticsUtils.postPlaybackEvent(mActivity, PlaybackEvent.Type.ContentFailed, mVideo, 0);
        ((VideoPlayerActivity) mActivity).showVideoErrorDialog();
        return true;
    }

    public void saveVideoProgress() {
        // Before the content starts, or after an error, the stored progress is left as it was.
        if (mContentStarted) {
            VideoUtils.updateVideoProgress(mActivity, mMediaPlayer.getCurrentPosition(), TimeUnit.MILLISECONDS, mVideo);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Only the controls react to rotation; the surface fills its container either way.
        mMediaControls.setOrientation(newConfig.orientation);
    }

    public void release() {
        // Progress is read before mMediaPlayer.release(), since a released player has no position
        // to give.
        saveVideoProgress();
        mContentStarted = false;
        mMediaControls.stopUpdates();
        EventBus.getDefault().unregister(mMediaControls);
        // Removed so a surface created later does not hand its holder to the released player.
        mSurfaceView.getHolder().removeCallback(this);
        mMediaPlayer.release();
    }

    /*
     * SurfaceHolder.Callback until release: the picture goes to the surface once it exists.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mMediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /*
     * MediaController.MediaPlayerControl for the controls.
     */
    @Override
    public void start() {
        mMediaPlayer.start();
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mMediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Always reports 0.
        return 0;
    }

    @Override
    public boolean canPause() {
        // Pause and both seek directions are always offered to the controls.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer.getAudioSessionId();
    }
}
