package com.ixtedex.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ixtedex.activities.BaseDrawerActivity;

/**
 * While touches are disallowed, every touch is intercepted so children get none. Inside a
 * BaseDrawerActivity each intercepted touch also closes the drawer menu.
 */
public class ToggleableFrameLayout extends FrameLayout {
    private boolean mAllowTouches = true;

    public ToggleableFrameLayout(Context context) {
        this(context, null);
    }

    public ToggleableFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void allowTouches() {
        mAllowTouches = true;
    }

    public void disallowTouches() {
        mAllowTouches = false;
    }

    public boolean onInterceptTouchEvent(MotionEvent me) {
        // if mAllowTouches is true, we do not intercept - i.e. take the event for ourselves
        // if false, we intercept the event so that it won't be passed on to the children below us

        if (mAllowTouches) {
            return false;
        } else {
            // "defocus" the nav drawer
            if (getContext() instanceof BaseDrawerActivity) {
                ((BaseDrawerActivity) getContext()).closeMenu();
                ((BaseDrawerActivity) getContext()).animateHamburgerClosed();
            }
            // Stays blocking until allowTouches() is called; closing the menu here does not
            // re-enable touches.
            return true;
        }
    }

    public boolean onTouchEvent(MotionEvent me) {
        // Intercepted events arrive here and get FrameLayout's default handling.
        return super.onTouchEvent(me);
    }
}
