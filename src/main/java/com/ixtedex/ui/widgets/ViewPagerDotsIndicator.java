/*
 * Shows a row of page dots with an optional title. The constructor only reads the dot size and
 * margin. inflate() must then add a layout containing dots_container, and optionally txt_title,
 * before addDots and draw do anything, since both skip their work while the container is null.
 * addDots rebuilds the row, and draw tints one dot and sets the title.
 */
package com.ixtedex.ui.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtedex.tdm.R;
import com.ixtedex.util.Logger;

public class ViewPagerDotsIndicator extends FrameLayout {
    private TextView mTitle;
    private int mDotSize, mDotMargin;
    private LinearLayout mDotContainer;

    public ViewPagerDotsIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerDotsIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerDotsIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // getDimension returns pixels as a float, and the cast truncates it.
        mDotSize = (int) context.getResources().getDimension(R.dimen.view_pager_dots_size);
        mDotMargin = (int) context.getResources().getDimension(R.dimen.standard_margin_small);
    }

    public void inflate(Context context, int layout, boolean hasText) {
        View v = LayoutInflater.from(context).inflate(layout, this, true);
        if (hasText) {
            mTitle = (TextView) v.findViewById(R.id.txt_title);
        }
        mDotContainer = (LinearLayout) v.findViewById(R.id.dots_container);
    }

    public void draw(int dotToHighlight, String text) {
        highlightPosition(dotToHighlight);
        drawText(text);
    }

    /**
     * Old dots are removed first, so calling this again replaces the row, and a count of zero or
     * less leaves it empty. Each dot is an mDotSize square with mDotMargin on its left and right.
     */
    public void addDots(int dotDrawable, int numberOfDots) {
        if (mDotContainer != null) {
            mDotContainer.removeAllViews();
            for (int i = 0; i < numberOfDots; i++) {
                View dot = new View(getContext());
                dot.setBackgroundResource(dotDrawable);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        mDotSize, mDotSize
                );
                lp.setMargins(mDotMargin, 0, mDotMargin, 0);
                mDotContainer.addView(dot, lp);
            }
        }
    }

    /**
     * An index outside 0 to count-1 tints no dot and clears every filter; for example, -1 with
     * three dots leaves all three plain.
     */
    private void highlightPosition(int dotToHighlight) {
        if (mDotContainer != null) {
            Context context = getContext();
            int count = mDotContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View dot = mDotContainer.getChildAt(i);
                Drawable dotBackground = dot.getBackground();
                if (dotBackground != null && context != null) {
                    if (i == dotToHighlight) {
                        dotBackground.setColorFilter(context.getResources().getColor(R.color.maker_secondary_color), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        dotBackground.clearColorFilter();
                    }
                }
            }
        }
    }

    /**
     * If inflate was called with hasText false, mTitle stays null and the text is ignored.
     */
    private void drawText(String text) {
        Logger.d("ViewPagerDotsIndicator", "drawText" + text);
        if (mTitle != null) {
            mTitle.setText(text);
        }
    }
}
