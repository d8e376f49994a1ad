/*
 * Wraps each subclass screen in a slide-out navigation drawer. Opening shrinks the content
 * container to half size and slides it right to reveal the drawer beneath, while the menu
 * container scales from 1.4 down to 1; closing reverses this. The hamburger icon in the custom
 * action bar toggles the drawer. mIsMenuOpen changes only in the animation listeners, when an
 * animation ends or is cancelled, so a click during an animation still sees the old state.
 * setContentView is overridden so subclass layouts are inflated into this activity's container.
 */
package com.ixtedex.activities;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.ixtedex.fragments.NavigationDrawerFragment;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.widgets.ToggleableFrameLayout;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;

/**
 * Turns off the lint check that flags activity classes missing from the manifest.
 */
@SuppressLint("Registered")
public class BaseDrawerActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    private ImageView mDrawerIcon;
    private boolean mIsMenuOpen;
    private View mContentContainer;
    private View mMenuContainer;
    private View navigation_drawer;
    private ToggleableFrameLayout mToggleableFrameLayout;
    /**
     * Horizontal slide of the open content: screen width minus the drawer offset dimension. For
     * example, a 1080 px wide screen with a 200 px offset slides 880 px.
     */
    private float mMenuOffset;
    /**
     * -1 means the icon has not been measured yet; the open shift is skipped until it has been.
     */
    private int mDrawerIconWidth = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the base layout id, which the override hands to the real setContentView.
        setContentView(R.layout.activity_base_drawer);

        navigation_drawer = findViewById(R.id.navigation_drawer);
        mContentContainer = findViewById(R.id.drawer_container);
        mMenuContainer = findViewById(R.id.menu_container);
        mMenuOffset = AndroidUtils.getScreenPixels().x - getResources().getDimensionPixelSize(R.dimen.navigation_drawer_offset);
        // Starts in the closed state: content at full scale, menu at 1.4, and the drawer hidden
        // once the close animation ends.
        closeMenu();
    }

    @Override
    protected void setActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (!AndroidUtils.isLargeTablet() && actionBar != null) {
            // display the custom title view if we arent a tablet device
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.app_title_bar);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.makertheme_primary));
            // Zeroing the parent Toolbar's content insets removes the default left gap, so the
            // custom title view spans the full width.
            Toolbar parent = (Toolbar)actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);

            mDrawerIcon = (ImageView) actionBar.getCustomView().findViewById(R.id.appDrawerImageView);

            ViewTreeObserver vtoDrawerIcon = mDrawerIcon.getViewTreeObserver();
            // The first pre-draw removes this listener and records the icon's measured width.
            // Returning true lets that frame draw normally.
            vtoDrawerIcon.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mDrawerIcon.getViewTreeObserver().removeOnPreDrawListener(this);
                    mDrawerIconWidth = mDrawerIcon.getMeasuredWidth();
                    return true;
                }
            });

            mDrawerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!mIsMenuOpen) {
                        // The icon's shift is based on its width, so it is skipped before
                        // measurement; the menu still opens.
                        if (mDrawerIconWidth != -1) {
                            animateHamburgerOpen();
                        }
                        openMenu();
                    } else {
                        animateHamburgerClosed();
                        closeMenu();
                    }
                }
            });

            // Layout runs after onCreate has assigned mContentContainer. The listener widens the
            // icon's touch area inside it, then removes itself once the icon has a parent.
            mDrawerIcon.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                    if (v != null && v.getParent() != null) {
                        AndroidUtils.expandTouchArea(mContentContainer, v, 100);
                        v.removeOnLayoutChangeListener(this);
                    }
                }
            });
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        //if we are setting the initial content view for the activity that holds the navigation_drawer framelayout
        if (layoutResID == R.layout.activity_base_drawer) {
            super.setContentView(layoutResID);
        } else {//otherwise just put the new inflated view into the container
            ViewGroup container = (ViewGroup) findViewById(R.id.container);
            if (container != null) {
                Logger.d("BaseDrawerActivity", "inflating into container >>>>");
                LayoutInflater.from(this).inflate(layoutResID, container, true);
            }
        }
    }

    public void animateHamburgerOpen() {
        if (mDrawerIcon != null) {
            // Slides the icon left by a quarter of its width; a 96 px icon moves -24 px.
            mDrawerIcon.animate().translationX(-mDrawerIconWidth / 4.0f);
        }
    }

    public void animateHamburgerClosed() {
        if (mDrawerIcon != null) {
            mDrawerIcon.animate().translationX(0);
        }
    }

    /**
     * Attached to the content container's open animation, so the drawer counts as open only once
     * that animation finishes.
     */
    public Animator.AnimatorListener menuOpenListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mIsMenuOpen = true;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mIsMenuOpen = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * When the close animation finishes, the drawer is hidden as well as marked closed. A
     * cancelled close leaves it marked open.
     */
    public Animator.AnimatorListener menuCloseListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mIsMenuOpen = false;
            navigation_drawer.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mIsMenuOpen = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public void openMenu() {
        if(!AndroidUtils.isLargeTablet()){
            navigation_drawer.setVisibility(View.VISIBLE);

            // The listener is set on the content animator only, so mIsMenuOpen follows that
            // animation and not the menu's scaling.
            mContentContainer.animate().scaleY(0.5f).scaleX(0.5f).translationX(mMenuOffset).setListener(menuOpenListener).start();
            mMenuContainer.animate().scaleX(1.0f).scaleY(1.0f).start();

            // Requires the drawer container to be a ToggleableFrameLayout. Touches on the shrunken
            // content are blocked while the drawer is open.
            mToggleableFrameLayout = (ToggleableFrameLayout) mContentContainer;
            mToggleableFrameLayout.disallowTouches();
        }

    }

    public void closeMenu() {
        if(!AndroidUtils.isLargeTablet()){
            mContentContainer.animate().scaleY(1.0f).scaleX(1.0f).translationX(0.0f).setListener(menuCloseListener).start();
            mMenuContainer.animate().scaleX(1.4f).scaleY(1.4f).start();

            // The field stays null until the first openMenu, including during the closeMenu call
            // in onCreate.
            if(mToggleableFrameLayout != null){
                mToggleableFrameLayout.allowTouches();
            }
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        if (mDrawerIcon != null) {
            // Snaps the icon back to its resting position before closing the drawer after a
            // selection.
            mDrawerIcon.animate().translationX(0);
        }

        closeMenu();
    }

}
