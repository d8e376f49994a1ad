/*
 * Base for annotation overlays shown over video playback, which fade in and out of view. init must
 * be called first, as it binds the root and the containers; setData then builds an ActionView for
 * each supported target action and, for votes, a percentage bar for each target. updatePosition,
 * fed with the playback position, sets mCanShow when the annotation's time window is entered and
 * hides the widget when it is left. show and hide animate alpha through showHideListener, which
 * keeps mIsAnimating and visibility in step and starts a 5 second fade-down after a show ends. A
 * click on one ActionView performs it and disables the others.
 */
package com.ixtedex.ui.widgets;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.ixtedex.analytics.events.AnnotationEvent;
import com.ixtedex.api.model.annotations.Action;
import com.ixtedex.api.model.annotations.Annotation;
import com.ixtedex.api.model.annotations.AnnotationTarget;
import com.ixtedex.api.model.annotations.DisplayValues;
import com.ixtedex.enums.SUPPORTED_ACTION_TYPES;
import com.ixtedex.enums.SUPPORTED_ANNOTATIONS;
import com.ixtedex.tdm.R;
import com.ixtedex.util.Logger;

import de.greenrobot.event.EventBus;

public class BaseAnnotationWidget extends FrameLayout implements View.OnClickListener{
    protected Annotation mAnnotation;
    protected ViewAnimator mActionContainer;
    protected ViewGroup mMetaContainer;
    protected ViewGroup mTargetContainer;
    protected View mRootContainer;
    /**
     * Milliseconds, used as the fade-down duration.
     */
    protected final int DEFAULT_ANIM_TIME = 250;
    /**
     * In seconds, because updatePosition compares it with the position divided by 1000.
     */
    protected int mStartTime; 
    /**
     * Exclusive end of the window in seconds: start plus duration.
     */
    protected int mOutTime; 
    protected boolean mIsAnimating;
    /**
     * The state the widget is headed for, set before its animation begins so the listener can tell
     * a show from a hide.
     */
    protected boolean mIsShown = false;
    /**
     * True only while playback is inside the time window.
     */
    protected boolean mCanShow = false;
    public BaseAnnotationWidget(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

    }

    public void show() {
        Logger.d("BaseAnnotationWidget", String.format("SHOW canshow: %s :isShown : %s isAnimating : %s",
                mCanShow,
                mIsShown,
                mIsAnimating));
        // A show that arrives during any running animation is dropped, not queued.
        if(mCanShow && !mIsShown && !mIsAnimating) {
            Logger.d("BaseAnnotationWidget", "executing show");
            mIsShown = true;
            // Alpha starts at 0 because the listener's onAnimationStart is what makes the view
            // visible.
            mRootContainer.setAlpha(0.0f);
            mRootContainer.animate().setListener(showHideListener)
            .alpha(1.0f)
            .start();

        }
    }

    /**
     * Ignores the state flags and restores full opacity, even in the middle of a fade-down. It
     * runs without showHideListener, so no fade timer starts again after it.
     */
    public void forceShow() {
        if(null != mRootContainer) {
            mRootContainer.animate().setListener(null)
            .alpha(1.0f)
            .start();
            mIsAnimating = false;
        }
    }

    public void hide() {
        Logger.d("BaseAnnotationWidget", String.format("hide :isShown : %s isAnimating : %s",
                mIsShown,
                mIsAnimating));
        // Outside the window the widget is hidden at once without animation, as long as init has
        // run.
        if(!mCanShow) {
            if(mRootContainer != null) {
            mRootContainer.setVisibility(View.GONE);
            mIsShown = false;
            mIsAnimating = false;
            }

        }else if(mIsShown && !mIsAnimating) {
            Logger.d("BaseAnnotationWidget", "executing hide");
            // Cleared before animating so that onAnimationEnd sets the view GONE.
            mIsShown = false;
            if(null != mRootContainer) {
                mRootContainer.animate().setListener(showHideListener)
                .alpha(0.0f)
                .start();
            }
        }
    }

    public void hideNoAnim() {
        if(null != mRootContainer) {
            mRootContainer.setAlpha(0.0f);
            mRootContainer.setVisibility(View.GONE);
            mIsShown = false;
            mIsAnimating = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Asks for any pending fade-down to be cancelled; stopFadeDown does nothing when no
        // handler is available.
        stopAllRunnables();
    }

    private void stopAllRunnables(){
        stopFadeDown();
    }

    /**
     * Called to set the annotation widget data
     * @param annotation
     */
    public void setData(Annotation annotation) {
        mAnnotation = annotation;
        DisplayValues displayValues = mAnnotation.displayValues;
        mStartTime = displayValues.getStartTime();
        // For example, a start of 10 and a duration of 5 give the window [10, 15) seconds.
        mOutTime = displayValues.getDuration() + displayValues.getStartTime();

        int voteTotal = 0;
        // Each ActionView overwrites this, so only the last action added decides whether
        // showAsActionAlreadyPerformed runs.
        boolean hasPerformedAction = false;
        for(final AnnotationTarget annotationTarget : mAnnotation.targets) {
            voteTotal += annotationTarget.metaData.results;
            //add actions 
            if(null != mTargetContainer) {
                for(Action action : annotationTarget.actions) {
                    if(action.getActionType() != SUPPORTED_ACTION_TYPES.UNKNOWN) {
                        ActionView actionView = new ActionView(getContext());
                        mTargetContainer.addView(actionView);
                        actionView.setActionData(mAnnotation,action,annotationTarget);
                        actionView.setOnClickListener(this);
                        hasPerformedAction = actionView.hasPerformedAction();
                    }
                }
            }

        }

        if(mAnnotation.getAnnotationType() == SUPPORTED_ANNOTATIONS.TYPE_VOTE && null != mMetaContainer) {
            //for each choice we will present the results in a percentage
            for(final AnnotationTarget annotationTarget :  mAnnotation.targets) {
                View v =inflate(getContext(), R.layout.item_vote_meta, null);
                mMetaContainer.addView(v);
                TextView t = (TextView) v.findViewById(R.id.txt);
                Logger.d("BaseAnnotationWidget", "vote total:" + voteTotal + 
                        " results:" + 
                        annotationTarget.metaData.results);
                // Truncated, e.g. 21 of 50 gives 0.42 and 42%; when every result is 0, 0f/0f is
                // NaN and the int cast gives 0%.
                float p = (float) annotationTarget.metaData.results/(float) voteTotal;
                final int percent = (int) (p*100);
                Logger.d("BaseAnnotationWidget", "percent :" + percent);
                t.setText(annotationTarget.title + " (" + percent + "%)");
                final View bg = v.findViewById(R.id.bg); 

                final int margin = getResources().getDimensionPixelSize(R.dimen.standard_margin_large) * 2;
                Logger.d("BaseAnnotationWidget", "bg width::" +bg.getWidth() + " container width:" + mMetaContainer.getWidth());
                // Width is known only after layout, so before it the listener waits for a width and
                // then removes itself. Bar width is (container minus margin) times percent / 100,
                // for example (500 - 40) * 42 / 100 = 193.
                if(mMetaContainer.getWidth() == 0) {
                    mMetaContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            if(mMetaContainer.getWidth() > 0) {
                                Logger.d("BaseAnnotationWidget", " set progress bar %");
                                mMetaContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                final int newWidth = ((mMetaContainer.getWidth() - margin) * percent) / 100;
                                Logger.d("BaseAnnotationWidget", "new width::" + newWidth );

                                ViewGroup.LayoutParams params = bg.getLayoutParams();
                                params.width = newWidth;
                                bg.setLayoutParams(params);
                            }
                        }
                    });
                } else {
                    ViewGroup.LayoutParams params = bg.getLayoutParams();
                    params.width = ((mMetaContainer.getWidth() - margin) * percent) / 100;
                    bg.setLayoutParams(params);
                }
            }
        }

        Logger.d("BaseAnnotationWidget", "set data, has performed action? " + hasPerformedAction);
        // A hook with no default behaviour that subclasses can override.
        if(hasPerformedAction) {
            showAsActionAlreadyPerformed();
        }
    }

    /**
     * Empty hook, called by onClick after an action has been selected.
     */
    public void transitionToSelected() {

    }

    public void showAsActionAlreadyPerformed() {
        //no-op by default, subclasses may override
    }

    /**
     * 
     * @param position,
     *  position of the video playback in milliseconds
     * @param totalDuration,
     *  total duration of video playback 
     */

    public void updatePosition(int position, int totalDuration) {
        // Integer division to whole seconds, e.g. 12999 ms becomes 12.
        position = position/1000;
        Logger.d("BaseAnnotationWidget", "updatePosition::" + position + " vs: " + mStartTime);
        if(position >= mStartTime && position < mOutTime) {
            // mCanShow stays true while inside the window, so the display event and reveal fire
            // once each time the window is entered.
            if(!mIsShown && !mCanShow) {
                //start point reached and end point not passed yet, reveal the annotation
                mCanShow = true;
                Logger.d("BaseAnnotationWidget", "annotation Displayed::" + mAnnotation.getAnnotationType());

                AnnotationEvent annotationEvent = new AnnotationEvent(mAnnotation.getAnnotationType(),
                        AnnotationEvent.EVENT_TYPE.ANNOTATION_DISPLAYED,
                        mAnnotation.targets.get(0).title);
                annotationEvent.setAnnotationLocation("Video Player");
                EventBus.getDefault().post(annotationEvent);

                reveal();

            }
        }else {
            // mCanShow is cleared only after hide runs, so a widget that is shown takes the
            // animated branch of hide.
            if(mIsShown) {
                hide();
            }else {
                setVisibility(View.GONE);
            }
            mCanShow = false;
        }
    }


    public void stopFadeDown(){
        // Without a handler, i.e. when not attached, nothing is removed.
        if(null != getHandler())
            getHandler().removeCallbacks(mFadeDownRunnable);
    }

    /**
     * Fades to 20% opacity rather than hiding, so the widget stays on screen. showHideListener is
     * detached first, or the fade's end would start the timer again.
     */
    private Runnable mFadeDownRunnable = new Runnable() {
        @Override
        public void run() {
            mRootContainer.animate().setListener(null).alpha(0.2f)
            .setDuration(DEFAULT_ANIM_TIME)
            .start();
        }
    };

    public void startFadeDownTimer() {
        // Five seconds.
        startFadeDown(5000);
    }

    public void startFadeDown(long delay) {
        // Posts the same runnable each time, so repeated calls queue repeated fades.
        if(null != getHandler())
            getHandler().postDelayed(mFadeDownRunnable, delay);
    }

    public boolean getIsAnimating() {
        return mIsAnimating;
    }

    public void reveal() {
        Logger.d("BaseAnnotationWidget", "REVEAL called");        
        show();
    }

    public void init() {
        // The widget is its own animated root; show uses it without a null check, so init must be
        // called first.
        mRootContainer = this;
        mMetaContainer = (ViewGroup)findViewById(R.id.meta_container);
        mActionContainer = (ViewAnimator)findViewById(R.id.action_container);
        mTargetContainer = (ViewGroup) findViewById(R.id.target_container);
    }

    @Override
    public void onClick(View v) {
        Logger.d("BaseAnnotationWidget", "Annotation click!");
        // Every child of the target container is cast to ActionView; the clicked one performs its
        // action and every sibling is disabled.
        for(int i = 0; i < mTargetContainer.getChildCount(); i++) {
            final ActionView av = (ActionView)mTargetContainer.getChildAt(i);
            if(av == v) {
                forceShow();//restore full opacity
                av.performAction(getAnnotationLocation());
                av.setViewSelected();
                stopFadeDown();//stop any fading
                transitionToSelected();
            }else {
                av.disable();
            }
        }
    }

    /**
     * Location label given to performAction for analytics; subclasses can override it.
     */
    public String getAnnotationLocation() {
        return "not set";
    }


    private Animator.AnimatorListener showHideListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            mIsAnimating = true;
            // On a show, the view becomes visible only when the fade begins, starting from alpha
            // 0.
            if(mIsShown) {
                mRootContainer.setAlpha(0.0f);
                mRootContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            mIsAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mIsAnimating = false;
            // The end of a hide sets the view GONE; the end of a show starts the fade-down timer.
            if(!mIsShown) {
                mRootContainer.setVisibility(View.GONE);
            }else {
                startFadeDownTimer();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Cancelling only clears the flag and leaves visibility and alpha as they are.
            mIsAnimating = false;
        }
    };
}
