/*
 * Two-state add/added toggle for a tag, built as a ViewFlipper with the add icon at child index 0
 * and the added icon at index 1. Feed membership is read from and written to the UserFeedTags
 * sticky event on the default EventBus. setTagId picks the child to match membership. A click on
 * either icon changes membership, flips the child, saves the feed through SharedPrefsUtil and then
 * fires the widget's own click. Both icons are tinted by colorize, and the touch area is widened
 * once after the first layout that has a parent.
 */
package com.ixtedex.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.ixtedex.helpers.UserFeedTags;
import com.ixtedex.tdm.R;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.util.MakerUtils;
import com.ixtedex.util.SharedPrefsUtil;

import de.greenrobot.event.EventBus;

public class AddTagWidget extends ViewFlipper implements View.OnClickListener, View.OnLayoutChangeListener {

    /**
     * 0 means no tint colour has been chosen yet; colorize then picks a default.
     */
    private int mColorRes = 0;
    private String mTagId;

    public AddTagWidget(Context context) {
        this(context, null);
    }

    public AddTagWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnabled(true);
        setClickable(true);

        // The order of the children matters: setDisplayedChild and colorize use index 0 for add
        // and index 1 for added.
        ImageView img1 = new ImageView(context);
        img1.setId(R.id.btn1);
        img1.setImageResource(R.drawable.ic_action_add);

        ImageView img2 = new ImageView(context);
        img2.setId(R.id.btn2);
        img2.setImageResource(R.drawable.ic_action_added);

        setInAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_out));

        addView(img1);
        addView(img2);

        // The children handle the clicks, so both icon taps reach onClick below.
        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        addOnLayoutChangeListener(this);

    }

    public void setTagId(String id) {
        mTagId = id;
        UserFeedTags userfeed = EventBus.getDefault().getStickyEvent(UserFeedTags.class);
        // With no sticky feed or an empty id, the displayed child stays as it is.
        if (null != userfeed && !TextUtils.isEmpty(mTagId)) {
            if (userfeed.isInFeed(mTagId)) {
                setDisplayedChild(1);
            } else {
                setDisplayedChild(0);
            }
        }
    }

    public void setWidgetColor(int colorResId) {
        Logger.d("AddTagWidget", "setWidgetColor :" + colorResId + " instance::" + this);
        mColorRes = colorResId;
        colorize();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        colorize();
    }

    private void colorize() {

        if (mColorRes == 0) {
            // On tablets the default stays 0, so no tint is applied; on other devices the
            // secondary colour is used.
            mColorRes = AndroidUtils.isTablet() ? 0 : R.color.maker_secondary_color;
        }

        if (mColorRes != 0) {

            ImageView img1 = (ImageView) getChildAt(0);
            ImageView img2 = (ImageView) getChildAt(1);
            // mutate keeps the tint from reaching other views that share the same drawable state.
            img1.getDrawable().mutate();
            img2.getDrawable().mutate();
            if (null != img1 && null != img2) {
                MakerUtils.colorizeImageView(getContext(), img1, mColorRes);
                MakerUtils.colorizeImageView(getContext(), img2, mColorRes);
                img1.invalidate();
                img2.invalidate();
            }

        }
    }

    @Override
    public void onClick(View v) {
        Logger.d("ADDBTN", "ON CLICK>> widget");
        UserFeedTags userfeed = EventBus.getDefault().getStickyEvent(UserFeedTags.class);
        // The sticky feed object is changed in place and then saved; the widget's own performClick
        // runs even when no feed or id is set.
        if (null != userfeed && !TextUtils.isEmpty(mTagId)) {
            switch (v.getId()) {

                case R.id.btn1:
                    userfeed.add(mTagId);
                    setDisplayedChild(1);
                    break;
                case R.id.btn2:
                    userfeed.remove(mTagId);
                    setDisplayedChild(0);
                    break;
            }
            SharedPrefsUtil.updateUserFeed(getContext(), userfeed);
        }

        // send onclick event to be handled by parent
        performClick();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        if (null != v && null != v.getParent()) {
            // enlarge the touch target once the parent is known
            AndroidUtils.expandTouchArea((View) getParent(), this, 15);
            // The listener removes itself, so the touch area is expanded only once.
            removeOnLayoutChangeListener(this);
        }

    }

}
