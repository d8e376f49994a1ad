/*
 * Static helpers that animate a view in one of three ways: a change of one layout margin, a
 * scale-in, or a slide back to the view's laid-out position, each starting at once. The margin
 * helper drives a ValueAnimator and writes each frame into the view's own MarginLayoutParams. The
 * scale helper uses a view ScaleAnimation. The slide helper uses an ObjectAnimator on translation.
 */
package com.ixtedex.helpers;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;

public class AnimationHelper {

    public static void animateChangeMargin(final View view, int newMargin, final Margin direction, long animationTimeMS) {
        // Views whose layout params carry no margins are left untouched, and no animation runs.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {

            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

            int oldMargin = 0;
            // With a null direction no branch matches, so the animation starts from 0 and, through
            // the listener's final else, writes topMargin.
            if (direction == Margin.LEFT) {
                oldMargin = params.leftMargin;
            } else if (direction == Margin.RIGHT) {
                oldMargin = params.rightMargin;
            } else if (direction == Margin.TOP) {
                oldMargin = params.topMargin;
            } else if (direction == Margin.BOTTOM) {
                oldMargin = params.bottomMargin;
            }

            ValueAnimator animator = ValueAnimator.ofInt(oldMargin, newMargin);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ofInt yields boxed Integer values between the two margins; from 10 to 40 the
                    // value is 25 halfway through the duration under the default
                    // accelerate-decelerate interpolator.
                    int margin = (Integer) animation.getAnimatedValue();
                    if (direction == Margin.LEFT) {
                        params.leftMargin = margin;
                    } else if (direction == Margin.RIGHT) {
                        params.rightMargin = margin;
                    } else if (direction == Margin.BOTTOM) {
                        params.bottomMargin = margin;
                    } else {
                        params.topMargin = margin;
                    }
                    // Changing the params fields alone does not move the view; requestLayout makes
                    // the parent lay it out again with the new margin.
                    view.requestLayout();
                }
            });
            animator.setDuration(animationTimeMS);
            animator.start();
        }
    }

    public static void animateScaleView(View view, Orientation orientation, float newSizeRatio, long animationDurationMs, float pivotX, float pivotY) {
        // A null orientation is rejected up front instead of silently building no animation.
        if (orientation == null) {
            throw new NullPointerException("Orientation cannot be null!");
        }
        ScaleAnimation scale = null;
        if (orientation == Orientation.VERTICAL) {
            // Height scales from 0 to newSizeRatio while width stays at 1; pivots are absolute
            // pixels within the view, so pivotY 0 grows the view downward from its top.
            scale = new ScaleAnimation(1, 1, 0, newSizeRatio, pivotX, pivotY);
        }
        if (orientation == Orientation.HORIZONTAL) {
            scale = new ScaleAnimation(0, newSizeRatio, 1, 1, pivotX, pivotY);
        }
        if (scale != null) {
            // fillAfter keeps the final scale drawn after the animation ends; it affects only
            // drawing, not the view's measured layout size.
            scale.setFillAfter(true);
            scale.setDuration(animationDurationMs);
            view.startAnimation(scale);
            // The view becomes visible right after the start, so it shows up as it grows from
            // zero.
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void animateSlideViewToLayoutPosition(View view, Orientation orientation, float startPosition, long animationDurationMs) {
        view.setVisibility(View.VISIBLE);

        PropertyValuesHolder pvhT = null;

        // startPosition is a pixel offset from the laid-out place; for example, 200 with VERTICAL
        // puts the view 200 px below its spot and slides it up to translation 0.
        if (orientation == Orientation.VERTICAL) {
            view.setTranslationY(startPosition);
            pvhT = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0);
        }
        if (orientation == Orientation.HORIZONTAL) {
            view.setTranslationX(startPosition);
            pvhT = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0);
        }

        ObjectAnimator moveAnim = ObjectAnimator.ofPropertyValuesHolder(view, pvhT);
        moveAnim.setDuration(animationDurationMs);
        moveAnim.start();
    }

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    public enum Margin {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }

}
