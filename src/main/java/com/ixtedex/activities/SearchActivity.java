/*
 * Hosts the search screen from its layout. On devices that are not large tablets it clears the
 * title and styles the action bar with Up enabled, the primary drawable and zero elevation; Up
 * closes the activity.
 */
package com.ixtedex.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.ixtedex.tdm.R;
import com.ixtedex.util.AndroidUtils;

public class SearchActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        if (!AndroidUtils.isLargeTablet()) {
            setTitle("");
        }
    }

    @Override protected void setActionBar() {
        // on large tablets the action bar is left as it is
        if (!AndroidUtils.isLargeTablet()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable
                        .makertheme_primary));
                actionBar.setElevation(0);
            }
        }
    }

    /**
     * Returns true without adding any items, so this activity contributes no menu entries.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Up closes the screen; super still receives every item.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
