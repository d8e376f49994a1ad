/*
 * Single-method callback that takes a View and an int index.
 */
package com.ixtedex.interfaces;

import android.view.View;

public interface ListItemClickListener {
    void onItemClicked(View parent, int index);

}
