package com.ixtedex.ui;

import android.content.Context;

/**
 * Draws the theme's listDivider between the rows (VERTICAL) or columns (HORIZONTAL) of a
 * LinearLayoutManager list.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
