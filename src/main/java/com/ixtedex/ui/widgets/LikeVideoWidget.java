/*
 * Plays a one-shot "like" animation over the annotation widget. The effect fades in over 250 ms,
 * holds for 500 ms and fades out over 250 ms. Two flags and one shared animator listener chain the
 * two fade phases and block restarts while a sequence runs. transitionToSelected starts the
 * animation, and showAsActionAlreadyPerformed does nothing.
 */
package com.ixtedex.ui.widgets;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixtedex.tdm.R;

public class LikeVideoWidget extends BaseAnnotationWidget {

    /**
     * False during the fade-in phase, true once the fade-out phase has been chained.
     */
    private boolean mIsLikeSequenceComplete;
    /**
     * Set when a phase starts; cleared only when the fade-out ends or an animation is cancelled.
     */
    private boolean mIsLikeAnimating;
    private View mLikeAnimation;

    public LikeVideoWidget(Context context) {
        this(context, null);
    }

    public LikeVideoWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeVideoWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before init, which looks up img_like_anim in the inflated layout.
        inflate(getContext(), R.layout.widget_video_like, this);
        init();
        hideNoAnim();
    }

    @Override
    public void init() {
        super.init();
        mLikeAnimation = findViewById(R.id.img_like_anim);
    }

    @Override
    public void transitionToSelected() {
        showLikeAnimation();
    }

    @Override
    public void showAsActionAlreadyPerformed() {
        //do nothing  - like has no already performed state
    }

    private void showLikeAnimation() {
        // A call while a sequence runs is ignored, so repeated taps within the roughly 1000 ms
        // (250 + 500 + 250) sequence give one animation.
        if (mLikeAnimation != null && !mIsLikeAnimating) {
            mIsLikeSequenceComplete = false;
            mLikeAnimation.animate().alpha(1f).setListener(likeAnimListener).setStartDelay(0).setDuration(250)
                    .start();
        }
    }

    /**
     * Shared by both phases; onAnimationStart sets the starting alpha to 0 before the fade-in and
     * to 1 before the fade-out, so each animate() begins from a known value.
     */
    private Animator.AnimatorListener likeAnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            mIsLikeAnimating = true;
            if (!mIsLikeSequenceComplete) {
                mLikeAnimation.setAlpha(0f);
            } else {
                mLikeAnimation.setAlpha(1f);
            }
            mLikeAnimation.setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // The end of the fade-in flips the flag and chains the fade-out; the end of the
            // fade-out clears the animating flag and leaves the view VISIBLE at alpha 0.
            if (!mIsLikeSequenceComplete) {
                mIsLikeSequenceComplete = true;
                mLikeAnimation.animate().alpha(0f).setListener(likeAnimListener).setStartDelay(500)
                        .setDuration(250).start();
            } else {
                mIsLikeAnimating = false;
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // Cancel leaves mIsLikeSequenceComplete unchanged; the next showLikeAnimation resets
            // it to false.
            mIsLikeAnimating = false;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            mIsLikeAnimating = true;
        }
    };


}
