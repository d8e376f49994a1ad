/*
 * Draws a playback control overlay for a video player (play/pause, restart, skip, a 0 to 1000 seek
 * bar, a dot progress widget, an info panel, share, and annotation widgets) and turns touches,
 * swipes and keys into player calls and EventBus events. setAnchorView inflates the layout through
 * makeControllerView and initControllerView and attaches this view to the anchor, and
 * setMediaPlayer supplies the player that every control drives. Each show call arms a
 * MessageHandler: message 2 calls setProgress about once a second, which moves the bars, advances
 * the watched-seconds analytics in trackPlayTime and updates the annotation widgets, and message 1
 * hides the controls after a timeout. mShowing and mDragging are shared by show, hide, the seek
 * listener and the handler. setAnchorView must run before show, hide and setVideoData do anything
 * useful, because they need mRoot, mAnchor and mAnnotationContainer.
 */
package com.ixtedex.ui.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtedex.analytics.events.AnnotationEvent;
import com.ixtedex.analytics.events.PlaybackEvent;
import com.ixtedex.analytics.events.PlayerEvent;
import com.ixtedex.api.model.Item;
import com.ixtedex.api.model.annotations.Annotation;
import com.ixtedex.enums.SUPPORTED_ANNOTATIONS;
import com.ixtedex.helpers.SharingHelper;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.SwipeDetector;
import com.ixtedex.util.AnalyticsUtils;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.util.MakerUtils;
import com.ixtedex.video.VideoUtils;
import com.ixtedex.video.events.EnterFullscreenRequest;
import com.ixtedex.video.events.ExitFullScreenRequest;
import com.ixtedex.video.ima.layeredvideo.Layer;
import com.ixtedex.video.ima.layeredvideo.LayerManager;
import com.ixtedex.video.ima.layeredvideo.PlaybackControlLayer;
import com.ixtedex.video.playlist.PlayListManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Serves both as a view added to an anchor through setAnchorView and as a Layer whose createView
 * inflates a separate controller tree; the fullscreen and seeking Layer methods are empty or
 * return false.
 */
public class MediaControlsView extends FrameLayout implements View.OnClickListener, Layer
{
    /**
     * Milliseconds the fade-in waits before starting when show moves the controls from hidden to
     * visible.
     */
    private final int showStartDelay = 400;
    /**
     * Scale the info panel grows from when it opens and returns to when it closes.
     */
    private final float showInfoScale = 1.4f;
    /**
     * Length in milliseconds of the info-panel close animation; doHideInfo also uses it as the
     * delay before hiding the panel.
     */
    private final int displayAnimDuration = 400;
    /**
     * Delay in milliseconds before updateViews re-shows the controls after an orientation change.
     */
    private final int updateViewDelayMs = 500;
    /**
     * Bottom margin in dp that updateViews gives the touch overlay in landscape; portrait uses 0.
     */
    private final int bottomMargin = 100;
    private MediaController.MediaPlayerControl mPlayer;
    private Context mContext;
    private ProgressBar mProgress;
    private ImageView mPauseButton;
    private ImageView mNextButton;
    private ImageView mPrevButton;
    private View mTouchOverlay;
    private DotNavWidget mDotWidget;
    private View mBufferContainer;
    private View mInfoBuyImg;
    private TextView mInfoTitle;
    private TextView mInfoHeader;
    private TextView mInfoDesc;
    private View bottomPlayControls;

    private ViewGroup mPortraitContainer;
    private ViewGroup mLandscapeContainer;
    private ViewGroup mAnnotationContainer;
    private View mPortraitPlayPauseButton;

    private ScrollView mInfoContainer;
    private Item mVideoData;

    private View mPositionIndicator;
    private TextView mPositionText;

    private View mLoadingContainer;
    private View mRoot;

    /**
     * Message 1 hides the controls, message 2 refreshes progress; see MessageHandler.
     */
    private Handler mHandler = new MessageHandler(this);

    /**
     * True between a show that faded the controls in and the next hide; show uses it to run the
     * fade and focus setup only once per appearance.
     */
    private boolean mShowing;
    /**
     * True while the user holds the seek bar thumb; setProgress returns 0 without reading the
     * player, and the refresh loop does not reschedule itself.
     */
    private boolean mDragging;

    private ViewGroup mAnchor;

    /**
     * totalPlayTime and lastPlayTime are in whole seconds, matching position / 1000 in
     * trackPlayTime.
     */
    private int totalPlayTime = 0;
    private int lastPlayTime = 0;
    /**
     * Number of ContentProgress events posted so far; trackPlayTime posts a new one only while
     * totalPlayTime is greater than it.
     */
    private int playbackSequence = 0;
    private boolean mShowingLoad;

    /**
     * Re-enables swipe navigation; the swipe handler posts it 1500 ms after it acts.
     */
    private Runnable swipeResetRunnable = new Runnable()
    {
        @Override
        public void run() {
            isExecutingSwipe = false;
            Logger.d("MediaControlsView", "reset swipe timer");
        }
    };
    /**
     * Set by a portrait swipe and cleared by swipeResetRunnable, so several swipe events inside
     * that window cause only one playlist move.
     */
    private boolean isExecutingSwipe;
    private ArrayList<BaseAnnotationWidget> mAnnotationViews = new ArrayList<BaseAnnotationWidget>();
    /**
     * Position of the vote widget in mAnnotationViews, or -1 when there is none; updateViews uses
     * it to resize that widget after an orientation change.
     */
    private int voteVideoIndex = -1;
    /**
     * Counts resize passes done by the anchor's global layout listener; the listener stops at 100
     * until setOrientation resets it to 0.
     */
    private int mLayoutPassCount = 0;

    /**
     * The toggleOnTouch flag is not read. Unlike the one-argument constructor, this one does not
     * register with EventBus, so ExitFullScreenRequest does not reach onEventMainThread.
     */
    public MediaControlsView(Context context, boolean toggleOnTouch)
    {
        super(context);
        mContext = context;
        Log.i("MediaControlsView", "MediaControlsView");
    }

    public MediaControlsView(Context context)
    {
        // Delegates to the two-argument constructor, then registers this view so onEventMainThread
        // receives ExitFullScreenRequest events.
        this(context, true);
        Log.i("MediaControlsView", "MediaControlsView");
        registerEventBus();
    }

    private void registerEventBus()
    {
        // The registration check avoids registering the same subscriber twice if this is reached
        // again.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();
        // mRoot is only set by makeControllerView, so this re-initialises the child references
        // only when the controller has already been inflated.
        if (mRoot != null)
        {
            initControllerView(mRoot);
        }
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player)
    {
        // The pause icon is refreshed at once; updatePausePlay returns without change until the
        // controller is inflated.
        mPlayer = player;
        updatePausePlay();
    }

    /**
     * Sets the total time the user has watched this video, across multiple plays
     */
    public void setTotalPlayTime(int totalPlayTime)
    {
        this.totalPlayTime = totalPlayTime;
    }

    /**
     * Sets the last time the user watched up to during this video play
     */
    public void setLastPlayTime(int lastPlayTime)
    {
        this.lastPlayTime = lastPlayTime;
    }

    public void setPlaybackSequence(int sequence)
    {
        // Seeds the count of ContentProgress events already sent; trackPlayTime compares
        // totalPlayTime with it.
        this.playbackSequence = sequence;
    }

    /**
     * Set the view that controls will align themselves around
     *
     * @param view - The view that will anchor the controls
     */
    public void setAnchorView(ViewGroup view)
    {
        mAnchor = view;
        Logger.d("MediaControlsView", "SetAnchorView ::" + view.getWidth() + " height ::" + view.getHeight());
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Removes any controller tree built by an earlier call before a fresh one is inflated
        // below.
        removeAllViews();

        // Each call adds another listener to the anchor. On each global layout it copies the
        // anchor's width and height onto the root, landscape and portrait containers so the
        // overlay matches the anchor's size.
        mAnchor.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        if (mRoot != null && mAnchor != null)
                        {
                            // Skips passes before the anchor has a width. After 100 resizing
                            // passes the listener stops adjusting sizes until setOrientation
                            // resets mLayoutPassCount.
                            if (mAnchor.getWidth() <= 0 || mLayoutPassCount >= 100) {
                                return;
                            }
                            // Example: with the anchor 1080 by 608 px, each of the first 100
                            // passes with a non-zero width sets all three containers to 1080 by
                            // 608.
                            mLayoutPassCount++;
                            FrameLayout.LayoutParams params = (LayoutParams)mRoot.getLayoutParams();
                            params.width = mAnchor.getWidth();
                            params.height = mAnchor.getHeight();
                            mRoot.setLayoutParams(params);
                            FrameLayout.LayoutParams ParamsLandscape = (LayoutParams)mLandscapeContainer.getLayoutParams();
                            ParamsLandscape.width = mAnchor.getWidth();
                            ParamsLandscape.height = mAnchor.getHeight();
                            mLandscapeContainer.setLayoutParams(ParamsLandscape);
                            mLandscapeContainer.requestLayout();

                            FrameLayout.LayoutParams ParamsPortrait = (LayoutParams)mPortraitContainer.getLayoutParams();
                            ParamsPortrait.width = mAnchor.getWidth();
                            ParamsPortrait.height = mAnchor.getHeight();
                            mPortraitContainer.setLayoutParams(ParamsPortrait);
                            mPortraitContainer.requestLayout();

                            mRoot.requestLayout();
                        }
                    }
                });

        // makeControllerView sets mRoot and all child references that the listener above and the
        // later show calls depend on.
        addView(makeControllerView(), frameParams);
        // A view has one parent, so an earlier anchor lets go of it first.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        mAnchor.addView(this);
        // updateViews hides the new controls and, depending on orientation and player state,
        // schedules them to reappear after updateViewDelayMs.
        updateViews();
    }

    /**
     * Requires the controller to be inflated, because setAnnotations clears mAnnotationContainer.
     */
    public void setVideoData(Item item)
    {
        mVideoData = item;
        setAnnotations();
    }

    // Set item annotation data
    private void setAnnotations() {
        // Clear annotation container and annotation views
        if (mAnnotationViews != null) {
            // Old annotation widgets are removed before new ones are built, and voteVideoIndex
            // drops to -1 until a new vote widget exists.
            mAnnotationContainer.removeAllViews();
            mAnnotationViews.clear();
            voteVideoIndex = -1;
        }

        // Widgets are created in runnables on the main looper, so they, and voteVideoIndex, exist
        // only after the current main-thread work ends, not when this method returns.
        Handler handler = new Handler(Looper.getMainLooper());
        // With no item or no annotation list, the container stays empty after the clear above.
        if (mVideoData == null || mVideoData.annotations == null) {
            return;
        }

        // Loop over Annotation data to create each annotation view
        for (final Annotation annotation : mVideoData.annotations) {
            // Get annotation type
            SUPPORTED_ANNOTATIONS type = annotation.getAnnotationType();

            // Only vote and like annotations produce widgets; any other type is skipped.
            switch (type) {
                case TYPE_VOTE :
                    // Create UI on the MainThread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            VoteVideoWidget vw = new VoteVideoWidget(getContext());
                            mAnnotationContainer.addView(vw);
                            // Taken before the add, so it is the index the vote widget will have
                            // in the list.
                            voteVideoIndex = mAnnotationViews.size();
                            mAnnotationViews.add(vw);
                            vw.setData(annotation);
                        }
                    });
                    break;
                case TYPE_LIKE :
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Create a like view
                            LikeVideoWidget lv = new LikeVideoWidget(getContext());
                            // Add like view to the annotation container
                            mAnnotationContainer.addView(lv);
                            // Add like view to our annotation views list
                            mAnnotationViews.add(lv);
                            // Set annotation data on view
                            lv.setData(annotation);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Create the view that holds the widgets that control playback.
     * Derived classes can override this to create their own.
     *
     * @return The controller view.
     */
    protected View makeControllerView()
    {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; setAnchorView adds it with match-parent params, and
        // createView returns it directly to the layer manager.
        mRoot = inflater.inflate(R.layout.widget_media_controls, null);
        initControllerView(mRoot);
        return mRoot;
    }

    /**
     * Looks up every child the controls use and wires their listeners. The layout must provide
     * info_container with info_overlay, position_indicator with txt_position, and dot_nav, because
     * these are used without null checks.
     */
    private void initControllerView(View v)
    {
        mPortraitContainer       = (ViewGroup)v.findViewById(R.id.portrait_container);
        mLandscapeContainer      = (ViewGroup)v.findViewById(R.id.landscape_container);
        mAnnotationContainer     = (ViewGroup)v.findViewById(R.id.annotation_container);

        bottomPlayControls = v.findViewById(R.id.land_play_controls);
        mTouchOverlay            = v.findViewById(R.id.touch_overlay);

        // overlay for transparent input processing
        mTouchOverlay.setOnTouchListener(new SwipeDetector(getContext())
        {
            // How long, in milliseconds, a swipe blocks further swipes before swipeResetRunnable
            // clears isExecutingSwipe.
            private int delayMillis = 1500;
            @Override
            public void onActionPerformed(Action action, View view)
            {
                Logger.d("MediaControlsView", action + " isExecutingSwipe:" + isExecutingSwipe);
                switch (action)
                {
                    // Swipes navigate the playlist only in portrait; in landscape they are
                    // ignored.
                    case SWIPE_LEFT:
                        if (AndroidUtils.getScreenOrientationInt() == Configuration.ORIENTATION_PORTRAIT)
                        {
                            if (!isExecutingSwipe)
                            {
                                isExecutingSwipe = true;
                                PlayListManager.getInstance().getCurrentPlaylist().nextItem();
                                mTouchOverlay.postDelayed(swipeResetRunnable, delayMillis);
                            }
                        }
                        break;
                    case SWIPE_RIGHT:
                        if (AndroidUtils.getScreenOrientationInt() == Configuration.ORIENTATION_PORTRAIT)
                        {
                            if (!isExecutingSwipe)
                            {
                                isExecutingSwipe = true;
                                PlayListManager.getInstance().getCurrentPlaylist().previousItem();
                                mTouchOverlay.postDelayed(swipeResetRunnable, delayMillis);
                            }
                        }
                        break;
                    // In portrait a tap toggles playback and calls show(0), which cancels any
                    // pending auto-hide so the controls stay up. In landscape a tap shows or hides
                    // the controls and requests the matching fullscreen state.
                    case CLICK:
                        if (AndroidUtils.getScreenOrientationInt() == Configuration.ORIENTATION_PORTRAIT)
                        {
                            doPauseResume();
                            show(0);
                        }
                        else
                            toggleControls();
                        break;
                    default:
                        break;
                }

            }
        });

        // Only the container for the current orientation is visible at first; hide and show later
        // change visibility for both.
        if (AndroidUtils.getScreenOrientationInt() == Configuration.ORIENTATION_PORTRAIT)
        {
            mPortraitContainer.setVisibility(VISIBLE);
            mLandscapeContainer.setVisibility(GONE);
        }
        else
        {
            mPortraitContainer.setVisibility(GONE);
            mLandscapeContainer.setVisibility(VISIBLE);
        }

        mPauseButton = (ImageView) v.findViewById(R.id.pause);
        if (mPauseButton != null)
        {
            // Focus on the pause button lets a key press act on it first; show gives it focus
            // again each time the controls appear.
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(this);
        }

        mPortraitPlayPauseButton = v.findViewById(R.id.portrait_play_pause);

        View info = v.findViewById(R.id.info);
        if (info != null)
        {
            info.setOnClickListener(this);
        }

        View share = v.findViewById(R.id.share);
        if (share != null)
        {
            share.setOnClickListener(this);
        }

        // The info panel's overlay closes the panel through onClick; the other views filled by
        // updateInfo are kept here.
        mInfoContainer = (ScrollView) v.findViewById(R.id.info_container);
        mInfoContainer.findViewById(R.id.info_overlay).setOnClickListener(this);
        mInfoBuyImg = mInfoContainer.findViewById(R.id.img);
        mInfoTitle = (TextView) mInfoContainer.findViewById(R.id.txt_title);
        mInfoHeader =  (TextView) mInfoContainer.findViewById(R.id.txt_header);
        mInfoDesc = (TextView) mInfoContainer.findViewById(R.id.txt_description);

        mLoadingContainer = v.findViewById(R.id.load_container);
        mBufferContainer = v.findViewById(R.id.buffer_container);
        if(mLoadingContainer!=null) mLoadingContainer.setVisibility(View.GONE);
        if(mBufferContainer!=null) mBufferContainer.setVisibility(View.GONE);

        mNextButton = (ImageView) v.findViewById(R.id.next);
        mPrevButton = (ImageView) v.findViewById(R.id.prev);

        // A max of 1000 matches setProgress, which scales position to parts per thousand of the
        // duration. Only a SeekBar gets the drag listener, so a plain ProgressBar shows progress
        // but cannot seek.
        mProgress = (ProgressBar) v.findViewById(R.id.mediacontroller_progress);
        if (mProgress != null)
        {
            if (mProgress instanceof SeekBar)
            {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            mProgress.setMax(1000);
        }

        mPositionIndicator = v.findViewById(R.id.position_indicator);
        mPositionText = (TextView)mPositionIndicator.findViewById(R.id.txt_position);

        // The dot widget gets a reference to this view and is shown and hidden together with the
        // controls.
        mDotWidget = (DotNavWidget)v.findViewById(R.id.dot_nav);
        mDotWidget.setControl(this);
        installPrevNextListeners();
    }

    /**
     * Hiding the controls requests fullscreen and showing them requests leaving it. The
     * ExitFullScreenRequest also reaches this view's own onEventMainThread when it is registered.
     */
    private void toggleControls()
    {
        if (isShowing())
        {
            hide();
            EventBus.getDefault().post(new EnterFullscreenRequest());
        }
        else
        {
            show();
            EventBus.getDefault().post(new ExitFullScreenRequest());
        }
    }

    public void showBuffering()
    {
        doShowBuffering();
    }

    public void hideBuffering()
    {
        doHideBuffering();
    }

    /**
     * Starts from alpha 0 so the indicator fades in over 200 ms, even if a hide fade was still
     * running.
     */
    private void doShowBuffering()
    {
        mBufferContainer.setAlpha(0f);
        mBufferContainer.setVisibility(View.VISIBLE);
        mBufferContainer.animate().alpha(1f).setDuration(200).start();
    }

    private void doHideBuffering()
    {
        // The container disappears only once the fade has ended; a showBuffering in between cancels
        // the fade and with it this end action.
        mBufferContainer.animate().alpha(0f).setDuration(200).withEndAction(new Runnable()
        {
            @Override
            public void run() {
                mBufferContainer.setVisibility(GONE);
            }
        }).start();
    }


    /**
     * Show the controller on screen. It will go away
     * automatically after 4 seconds of inactivity.
     */
    public void show()
    {
        show(4000);
    }

    /**
     * Disable the pause button if the stream cannot be paused.
     */
    private void disableUnsupportedButtons()
    {
        // Only ever disables the button; setEnabled calls this after enabling so a stream that
        // cannot pause keeps the pause button disabled.
        if (mPlayer == null) {
            return;
        }

        if (mPauseButton != null && !mPlayer.canPause())
        {
            mPauseButton.setEnabled(false);
        }
    }

    /**
     * Show the controller on screen. It will go away
     * automatically after 'timeout' milliseconds of inactivity.
     *
     * @param timeout The timeout in milliseconds.
     */
    public void show(final int timeout)
    {
        Logger.d("MediaControlsView", "show");
        // While mShowingLoad is set, show does nothing, so neither the controls nor the timers
        // change.
        if (mShowingLoad)
        {
            return;
        }

        // Before setAnchorView there is nothing to show, and the timers stay idle.
        if (mAnchor == null || mRoot == null)
        {
            return;
        }
        else
        {
            Logger.d("MediaControlsView", "Anchor width is::" + mAnchor.getWidth());
            Logger.d("MediaControlsView", "rootController width is::" + mRoot.getWidth());
        }

        // The progress refresh, focus, button check and fade run only when the controls move from
        // hidden to visible; repeated calls while visible only restart the timers below.
        if (!mShowing)
        {
            setProgress();
            if (mPauseButton != null)
            {
                mPauseButton.requestFocus();
            }
            disableUnsupportedButtons();

            if (AndroidUtils.getScreenOrientationInt() == Configuration.ORIENTATION_PORTRAIT)
            {
                mPortraitContainer.setVisibility(VISIBLE);
            }
            else
            {
                mLandscapeContainer.setVisibility(VISIBLE);
            }

            // The whole view goes to alpha 0 and fades in after showStartDelay (400 ms), so a
            // newly shown control set appears with a delay.
            setAlpha(0f);
            animate().alpha(1f).setStartDelay(showStartDelay).start();

            mShowing = true;
        }

        updatePausePlay();
        showDotLayout();

        // cause the progress bar to be updated even if mDragging is true
        // this happens if the user is holding down a
        // multimedia button which triggers a harmless repeating string of MotionEvents
        mHandler.removeMessages(2);
        mHandler.sendEmptyMessage(2);
        // A timeout of 0, or an open info panel, cancels any pending hide, so the controls stay
        // until a later show call schedules one. Example: show(4000) sends message 1 after 4000
        // ms, and a second show inside that time replaces it with a new 4000 ms delay.
        Message msg = mHandler.obtainMessage(1);
        if (timeout != 0 && !isInfoShowing())
        {
            mHandler.removeMessages(1);
            mHandler.sendMessageDelayed(msg, timeout);
        }
        else
        {
            mHandler.removeMessages(1);
        }
    }

    private void showDotLayout()
    {
        if (mDotWidget != null)
            mDotWidget.show();
    }

    public boolean isShowing()
    {
        return mShowing;
    }

    /**
     * Remove the controller from the screen.
     */
    public void hide()
    {
        // Does nothing before the controller is attached. It does not cancel a pending message 1
        // or the progress loop, and it sets mShowing false so the next show fades in again.
        if (mAnchor == null || mRoot == null)
        {
            return;
        }

        mPortraitContainer.setVisibility(GONE);
        mLandscapeContainer.setVisibility(GONE);
        mShowing = false;
        hideDotLayout();
    }

    private void hideDotLayout()
    {
        if (mDotWidget != null)
            mDotWidget.hide();
    }

    /**
     * Returns the current position in milliseconds, or 0 with no player or while dragging, which
     * MessageHandler uses to time the next refresh. The bars move only while the controls are
     * showing, but play-time tracking and annotations update on every call.
     */
    private int setProgress()
    {
        int position = 0;
        if (mPlayer == null || mDragging)
        {
            return 0;
        }

        position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // Watched seconds are counted on every refresh, whether or not the controls are visible.
        trackPlayTime(position);

        if (mShowing && mProgress != null && duration > 0)
        {
            // Float math avoids int overflow on 1000 * position. Example: position 30000 ms of
            // 120000 ms gives 250 on the 0 to 1000 bar and 0.25 for the dot widget.
            long pos = (long) (1000f * position / duration);
            mProgress.setProgress((int)pos);
            if(mDotWidget!=null) {
                float dpos = (float) position / (float) duration;
                mDotWidget.setProgress(dpos);
            }
        }

        // Annotation widgets receive the raw position and duration in milliseconds, even when
        // duration is 0 or the controls are hidden.
        updateAnnotations(position, duration);
        return position;
    }

    // Counts whole seconds of playback and posts a progress event each time a new second is reached
    private void trackPlayTime(int position)
    {
        int currentPlayTime = position / 1000;
        // Counts only while playing, past position 0, and when the whole second has changed.
        // Example: lastPlayTime 4 and position 6200 give currentPlayTime 6, add 2 to totalPlayTime
        // and set lastPlayTime to 6.
        if (mPlayer.isPlaying() && position > 0 && currentPlayTime != lastPlayTime) {
            this.totalPlayTime += (currentPlayTime - lastPlayTime);
            lastPlayTime = currentPlayTime;
            // At most one event per call: if totalPlayTime jumps by several seconds,
            // playbackSequence still rises by only one.
            if (this.totalPlayTime > this.playbackSequence) {
                this.playbackSequence++;
                postPlaybackEvent(PlaybackEvent.Type.ContentProgress);
            }
            Log.d("MediaControlsView", "position:" + position + ",totalPlayTime:" + totalPlayTime  + ",lastPlayTime:" + lastPlayTime);
        }
    }

    /**
     * Needs both an item and a player; the event takes the position in whole seconds and the
     * current playbackSequence.
     */
    private void postPlaybackEvent(PlaybackEvent.Type type) {
        if (mVideoData == null || mPlayer == null) {
            return;
        }

        int position = mPlayer.getCurrentPosition();
        PlaybackEvent playbackEvent = AnalyticsUtils.playbackBuilder(getContext(),
                type,
                mVideoData.title,
                mVideoData.durationSecs,
                position/1000,
                mVideoData.code,
                mVideoData.libraryId,
                this.playbackSequence,
                mVideoData.playUrls.getCurrentVideoTypeString());
        EventBus.getDefault().post(playbackEvent);
    }

    /**
     * Passes the position to each annotation widget in the order they were created.
     */
    private void updateAnnotations(int position, int duration) {
        if (mAnnotationViews != null) {
            for (BaseAnnotationWidget av : mAnnotationViews) {
                av.updatePosition(position, duration);
            }
        }
    }

    /**
     * Any touch reaching this view shows the controls for 4 seconds; returning false leaves the
     * touch to other handlers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        Logger.d("MediaControlsView", "onTouchEvent");
        show(4000);
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev)
    {
        show(4000);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // With no player every key is consumed and nothing happens.
        if (mPlayer == null)
        {
            return true;
        }

        int keyCode = event.getKeyCode();
        // True only for the first down event of a press, so held keys and key-up events do not
        // toggle playback again; those events are still consumed below.
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;

        // Headset hook, play/pause and space toggle playback and show the controls for 4 seconds.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)
        {
            if (uniqueDown)
            {
                doPauseResume();
                show(4000);
                if (mPauseButton != null)
                {
                    mPauseButton.requestFocus();
                }
            }
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)
        {
            // Play and pause keys act only when they would change state, so a play key while
            // already playing changes nothing.
            if (uniqueDown && !mPlayer.isPlaying())
            {
                mPlayer.start();
                updatePausePlay();
                show(4000);
            }
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)
        {
            if (uniqueDown && mPlayer.isPlaying())
            {
                mPlayer.pause();
                updatePausePlay();
                show(4000);
            }
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)
        {
            // don't show the controls for volume adjustment
            return super.dispatchKeyEvent(event);
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
        {
            // Back and menu hide the controls and are always consumed, so they do not reach the
            // views behind this one.
            if (uniqueDown)
            {
                hide();
            }
            return true;
        }

        // Any other key shows the controls with the default timeout before normal dispatch.
        show();
        return super.dispatchKeyEvent(event);
    }

    public void updatePausePlay()
    {
        // Returns with no change until the controller, player and both buttons exist, and while
        // mShowingLoad is set.
        if (mRoot == null || mPauseButton == null || mPlayer == null || mPortraitPlayPauseButton == null || mShowingLoad)
        {
            return;
        }

        // While playing, the large portrait button is invisible but keeps its space in the layout;
        // when paused it is shown.
        if (mPlayer.isPlaying())
        {
            mPauseButton.setImageResource(R.drawable.ic_uni_pause);
            mPortraitPlayPauseButton.setVisibility(INVISIBLE);
        }
        else
        {
            mPauseButton.setImageResource(R.drawable.ic_uni_play);
            mPortraitPlayPauseButton.setVisibility(VISIBLE);
        }
    }

    private void doPauseResume()
    {
        if(mPlayer == null) return;
        // The event reports the state after the toggle: Paused when playback was running,
        // otherwise Resumed.
        PlayerEvent.Type type = PlayerEvent.Type.Resumed;
        if (mPlayer.isPlaying())
        {
            mPlayer.pause();
            type = PlayerEvent.Type.Paused;
        }
        else
        {
            mPlayer.start();
        }

        postPlayerEvent(type);
        updatePausePlay();
    }

    private void postPlayerEvent(PlayerEvent.Type type) {
        EventBus.getDefault().post(new PlayerEvent(type));
    }

    /**
     * Acts and posts an event only when playing, so repeated calls produce no duplicate Paused
     * events.
     */
    private void doPause()
    {
        if (mPlayer != null && mPlayer.isPlaying())
        {
            mPlayer.pause();
            updatePausePlay();
            postPlayerEvent(PlayerEvent.Type.Paused);
        }
    }

    /**
     * Acts only when not playing, so a second call posts no extra Resumed event.
     */
    private void doResume()
    {
        if (mPlayer != null && !mPlayer.isPlaying())
        {
            mPlayer.start();
            updatePausePlay();
            postPlayerEvent(PlayerEvent.Type.Resumed);
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        if (mPauseButton != null)
        {
            mPauseButton.setEnabled(enabled);
        }
        if(mPortraitPlayPauseButton!=null)
        {
            mPortraitPlayPauseButton.setEnabled(enabled);
        }
        if (mProgress != null)
        {
            mProgress.setEnabled(enabled);
        }
        // Re-applied after the buttons are enabled so a stream that cannot pause keeps its pause
        // button disabled.
        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    /**
     * Reports this class's name as the accessibility class.
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event)
    {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(MediaControlsView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info)
    {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(MediaControlsView.class.getName());
    }

    /**
     * Both buttons share onClick, which tells them apart by view id.
     */
    private void installPrevNextListeners()
    {
        if (mNextButton != null)
        {
            mNextButton.setOnClickListener(this);
        }

        if (mPrevButton != null)
        {
            mPrevButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        Logger.d("MediaControlsView", "onClick:: item ::" + v);
        int id = v.getId();
        switch(id)
        {
            case R.id.info:
                postPlayerEvent(PlayerEvent.Type.InfoSelected );
                showInfo();
                break;
            case R.id.share:
                if(mVideoData!=null) {
                    SharingHelper.getInstance().shareContent(mContext, mVideoData.title,  VideoUtils.buildVideoURL(mVideoData.code));
                }
                break;
            // The previous button restarts the current item at 0 rather than going to an earlier
            // playlist item, then refreshes the bar right away.
            case R.id.prev:
                if(mPlayer!=null) {
                    postPlayerEvent(PlayerEvent.Type.Restarted);
                    mPlayer.seekTo(0);
                    setProgress();
                    show(4000);

                }
                break;
            case R.id.pause:
                doPauseResume();
                show(4000);
                break;
            case R.id.next:
                if(mPlayer!=null)
                {
                    // Showing first keeps the controls up while the playlist moves to the next
                    // item; Skipped is posted after the move.
                    show(4000);
                    PlayListManager.getInstance().getCurrentPlaylist().nextItem();
                    postPlayerEvent(PlayerEvent.Type.Skipped);
                }
                break;
            case R.id.info_overlay:
                doHideInfo();
                break;
        }

    }

    /**
     * show(0) cancels the auto-hide, and while the panel is visible later show calls do not
     * schedule one. Playback pauses before the panel is filled and then scales in from
     * showInfoScale to full size.
     */
    private void showInfo()
    {
        Logger.d("MediaControlsView", "showInfo");
        show(0);
        doPause();
        updateInfo();
        mInfoContainer.setAlpha(0f);
        mInfoContainer.setVisibility(View.VISIBLE);
        mInfoContainer.setScaleX(showInfoScale);
        mInfoContainer.setScaleY(showInfoScale);
        mInfoContainer.animate().scaleX(1f).scaleY(1f).alpha(1f).start();
    }

    private void doHideInfo()
    {
        Logger.d("MediaControlsView", "doHideInfo");
        if (mInfoContainer != null)
        {
            // Plays the open animation in reverse over displayAnimDuration while playback resumes
            // at once.
            mInfoContainer.animate().alpha(0f).scaleX(showInfoScale).scaleY(showInfoScale).setDuration(displayAnimDuration).start();
            doResume();
            // The panel is set to GONE before show runs, so isInfoShowing is false and show
            // schedules the normal 4-second hide.
            postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mInfoContainer.setVisibility(GONE);
                    show();
                }
            }, displayAnimDuration);
        }
    }

    private void updateInfo()
    {
        if (mVideoData != null)
        {
            mInfoTitle.setText(mVideoData.title);
            // The header format takes three arguments: how long ago the item was published, the
            // view count and the formatted duration.
            String s = String.format(mContext.getResources().getString(R.string.uni_info_header), AndroidUtils.ago(System.currentTimeMillis(), mVideoData.getPublishedDate(), TimeUnit.MILLISECONDS), mVideoData.viewCount, AndroidUtils.formatToDuration(mVideoData.durationSecs, TimeUnit.SECONDS));
            mInfoHeader.setText(s);

            // Three trailing newlines add blank space below the description inside the scroll
            // view.
            mInfoDesc.setText(mVideoData.description + "\n\n\n");

            if (mVideoData.externalMedia != null)
            {
                // A displayed event is posted on each open of the panel while the item has an
                // external link.
                AnnotationEvent displayed = new AnnotationEvent(SUPPORTED_ANNOTATIONS.TYPE_MEDIA_LINK, AnnotationEvent.EVENT_TYPE.ANNOTATION_DISPLAYED, mVideoData.externalMedia.android);
                displayed.setAnnotationLocation("Player Controls Info");
                EventBus.getDefault().post(displayed);

                // The click handler reads mVideoData when tapped, so it uses whatever item is set
                // at that time.
                mInfoBuyImg.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        AnnotationEvent triggered = new AnnotationEvent(SUPPORTED_ANNOTATIONS.TYPE_MEDIA_LINK, AnnotationEvent.EVENT_TYPE.ANNOTATION_TRIGGERED, mVideoData.externalMedia.android);
                        triggered.setAnnotationLocation("Player Controls Info");
                        EventBus.getDefault().post(triggered);

                        MakerUtils.goToURL(getContext(), mVideoData.externalMedia.android);
                    }
                });
                mInfoBuyImg.setVisibility(View.VISIBLE);
            }
            else if(mInfoBuyImg != null)
            {
                mInfoBuyImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the panel's visibility, so it needs the controller to be inflated first.
     */
    public boolean isInfoShowing()
    {
        return mInfoContainer.getVisibility() == View.VISIBLE;
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener()
    {
        // One hour in milliseconds, so the controls stay visible for the whole drag.
        private final int timeout = 3600000;

        @Override
        public void onStartTrackingTouch(SeekBar bar)
        {
            show(timeout);
            // Showing first and then setting mDragging lets show's setProgress refresh the bar
            // once before it freezes for the drag.
            mDragging = true;
            // show the position indicator
            if (mPositionIndicator != null)
                mPositionIndicator.setVisibility(View.VISIBLE);
            // By removing these pending progress messages we make sure
            // that a) we won't update the progress while the user adjusts
            // the seekbar and b) once the user is done dragging the thumb
            // we will post one of these messages to the queue again and
            // this ensures that there will be exactly one message queued up.
            mHandler.removeMessages(2);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser)
        {
            if (mPlayer == null || !fromuser)
            {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Seeks on each user change, not only on release. Example: progress 250 on a 200000 ms
            // video seeks to 50000 ms.
            long duration = mPlayer.getDuration();
            long newPosition = (long) (duration * progress / 1000f);
            mPlayer.seekTo((int) newPosition);

            if (mPositionText != null)
            {
                mPositionText.setText(AndroidUtils.formatToDuration(newPosition, TimeUnit.MILLISECONDS) + " / " + AndroidUtils.formatToDuration(duration, TimeUnit.MILLISECONDS));

                // The label's left edge moves along the bar's width minus the label's width.
                // Example: an 800 px bar and a 100 px label give a bound of 700, and progress 250
                // puts it at x 175.
                long rightBound = mProgress.getWidth() - mPositionText.getWidth();
                long newPos = (long) (rightBound * progress / 1000f);
                newPos = Math.min(rightBound, newPos); // keep the indicator inside the bar
                mPositionIndicator.setX(newPos);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar)
        {
            // mDragging is cleared before setProgress, which would otherwise return 0 without
            // updating the bar.
            mDragging = false;
            // hide the position indicator
            if (mPositionIndicator != null)
                mPositionIndicator.setVisibility(View.GONE);
            setProgress();
            updatePausePlay();
            show(4000);
            // Ensure that progress is properly updated in the future
            mHandler.sendEmptyMessage(2);

            if (mVideoData != null && mPlayer != null)
            {
                EventBus.getDefault().post(new PlayerEvent(PlayerEvent.Type.Scrubbed));
            }
        }
    };

    /**
     * After this, every queued handler message finds no player and does nothing, so the refresh
     * loop and the pending hide stop.
     */
    public void stopUpdates()
    {
        mPlayer = null;
        mHandler.removeCallbacks(null);
    }

    /**
     * Static, with a weak reference, so messages in the queue do not keep the view alive.
     */
    private static class MessageHandler extends Handler
    {
        private final WeakReference<MediaControlsView> mView;

        MessageHandler(MediaControlsView view)
        {
            mView = new WeakReference<MediaControlsView>(view);

        }

        @Override
        public void handleMessage(Message msg)
        {
            MediaControlsView view = mView.get();
            // stopUpdates clears mPlayer, which makes every queued message a no-op and ends the
            // refresh loop. The weak reference keeps delayed messages from holding the view in
            // memory.
            if (view == null || view.mPlayer == null)
            {
                return;
            }

            int pos;
            switch (msg.what)
            {
                // The auto-hide armed by show: it hides the controls and requests fullscreen.
                case 1:
                    view.hide();
                    EventBus.getDefault().post(new EnterFullscreenRequest());
                    break;
                // Reschedules itself only while playing and not dragging; after a pause or a drag,
                // show or onStopTrackingTouch starts it again.
                case 2:
                    pos = view.setProgress();
                    if (!view.mDragging && view.mPlayer.isPlaying())
                    {
                        msg = obtainMessage(2);
                        // The delay lands the next refresh on the next whole second. Example:
                        // position 12350 gives a delay of 650 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }

    /*
     * Layer implementation
     */
    @Override
    public FrameLayout createView(LayerManager layerManager) {
        // The layout's root must be a FrameLayout for this cast. The tree becomes mRoot but is not
        // added to this view.
        return (FrameLayout) makeControllerView();
    }

    @Override
    public void onLayerDisplayed(LayerManager layerManager) {
        // Do nothing.
    }

    /**
     * These Layer methods do nothing; fullscreen is handled through EventBus requests instead.
     */
    public boolean isFullscreen() {
        return false;
    }

    public void setFullscreen(boolean shouldBeFullscreen) {
    }

    public void setFullscreenCallback(PlaybackControlLayer.FullscreenCallback fullscreenCallback) {
    }

    public void disableSeeking() {
    }

    public boolean shouldBePlaying() {
        return false;
    }

    /**
     * The argument is not read; orientation comes from AndroidUtils. Resetting the pass count lets
     * the anchor listener resize the containers for the new dimensions.
     */
    public void setOrientation(int orientation)
    {
        mLayoutPassCount = 0;
        updateViews();
    }

    private void updateViews() {
        updatePausePlay();
        // Controls are hidden first, and may reappear through the delayed show below.
        hide();

        // && binds tighter than ||: portrait always re-shows; landscape re-shows only when the
        // info panel is open or the player is set and paused. Landscape playback stays hidden.
        if (AndroidUtils.getScreenOrientationInt() == Configuration.ORIENTATION_PORTRAIT || AndroidUtils.getScreenOrientationInt() == Configuration.ORIENTATION_LANDSCAPE
                && (isInfoShowing() || mPlayer != null && !mPlayer.isPlaying())
                )
        {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    updatePausePlay();
                    show();
                }
            }, updateViewDelayMs);
        }

        FrameLayout.LayoutParams params = null;
        if (mTouchOverlay != null)
        {
            params = (LayoutParams)mTouchOverlay.getLayoutParams();
        }

        if (params != null)
        {
            // In landscape the touch overlay ends bottomMargin dp (100) above the bottom; in
            // portrait it reaches the bottom.
            if (AndroidUtils.getScreenOrientationInt() == Configuration.ORIENTATION_PORTRAIT)
            {
                params.bottomMargin = 0;
            }
            else
            {
                Logger.d("MediaControlsView", "UPDATE to landscape");
                params.bottomMargin = AndroidUtils.dpToPixels(bottomMargin);
            }
            if (mTouchOverlay != null && params != null)
            {
                mTouchOverlay.setLayoutParams(params);
                mTouchOverlay.requestLayout();
            }

            // Resizes the vote widget only when one has already been created by the posted
            // runnable in setAnnotations.
            if (voteVideoIndex >= 0 && mAnnotationViews.size() > 0)
            {
                VoteVideoWidget vw = (VoteVideoWidget) mAnnotationViews.get(voteVideoIndex);
                vw.updateSizeForOrientation();
            }
        }
    }
    /**
     * Pass on an event from the external event bus.
     */
    public void onEventMainThread(ExitFullScreenRequest request) {
        // Called by EventBus on the main thread, including for requests this view posts itself in
        // toggleControls.
        adjustControlMarginsForNonImmersiveMode();
    }

    /**
     * Adjust the landscape control margins depending on whether the container is wider than the screen.
     * Runs on the main looper.
     */
    private void adjustControlMarginsForNonImmersiveMode() {

        // Posting defers the change until messages already queued on the main looper have run.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing changes in portrait.
                if (AndroidUtils.getScreenOrientationInt() == Configuration.ORIENTATION_LANDSCAPE) {
                    int screenX = AndroidUtils.getScreenPixels().x;
                    int containerX = mLandscapeContainer.getWidth();

                    MarginLayoutParams playControlsParams = (MarginLayoutParams) bottomPlayControls.getLayoutParams();
                    MarginLayoutParams dotWidgetParams = (MarginLayoutParams) mDotWidget.getLayoutParams();

                    int playControlBottomMargin = getResources().getDimensionPixelSize(R.dimen.player_controls_margin_btm_fullscreen);
                    int widgetBottomMargin = getResources().getDimensionPixelSize(R.dimen.dot_widget_margin_bottom);
                    int widgetRightMargin = getResources().getDimensionPixelSize(R.dimen.dot_widget_margin_right);

                    // When the landscape container is wider than the screen width reported by
                    // AndroidUtils, the play controls get the fullscreen bottom margin and the dot
                    // widget a right margin. Otherwise the controls' margins are 0 and the dot
                    // widget keeps only its bottom margin.
                    if (containerX > screenX) {
                        playControlsParams.setMargins(0, 0, 0, playControlBottomMargin);
                        dotWidgetParams.setMargins(0, 0, widgetRightMargin, widgetBottomMargin);

                    } else {
                        playControlsParams.setMargins(0, 0, 0, 0);
                        dotWidgetParams.setMargins(0, 0, 0, widgetBottomMargin);
                    }

                    bottomPlayControls.requestLayout();
                    mDotWidget.requestLayout();
                }
            }
        });
    }
}
