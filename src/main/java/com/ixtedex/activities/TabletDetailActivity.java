/*
 * Shows tag detail on tablets in the DetailFragment declared in its layout, keeping the current
 * tag id in mTagId. The id comes from the extraTagId extra in onCreate, from saved state on
 * recreation, and from onNewIntent when a different tag arrives. updateFragment pushes the id to
 * the fragment on every onResumeFragments and after each such change. The action bar shows the
 * extraTitle text with Up, which closes the activity.
 */
package com.ixtedex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.ixtedex.fragments.DetailFragment;
import com.ixtedex.tdm.R;
import com.ixtedex.util.Logger;

public class TabletDetailActivity extends BaseDrawerActivity {

    private String mTagId;
    private String mTitle = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Logger.d("TabletDetailActivity", "TabletDetailActivity");
        if (getIntent() != null && getIntent().getExtras() != null) {
            mTagId = getIntent().getStringExtra("extraTagId");
            mTitle = getIntent().getStringExtra("extraTitle");
        }

        Logger.d("TabletDetailActivity", "onCreate tag ID::" + mTagId);

        // Set up the toolbar.
        setActionBar();
    }

    /**
     * This runs after the fragments resume, so the layout's fragment exists and receives the
     * latest id each time the activity returns.
     */
    @Override protected void onResumeFragments() {
        super.onResumeFragments();
        updateFragment();

    }

    /**
     * This runs after onCreate, so the saved id overrides the intent extra; onNewIntent does not
     * replace getIntent(), so that extra can name an older tag than the one last shown.
     */
    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mTagId = savedInstanceState.getString("tagId");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        outState.putString("tagId", mTagId);
        super.onSaveInstanceState(outState);
    }

    @Override protected void setActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(mTitle);
            actionBar.setIcon(R.drawable.ic_launcher);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.makertheme_primary));
            actionBar.setElevation(0);
        }
    }

    // Switches the shown tag when a new tag id arrives
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newTagId = intent.getStringExtra("extraTagId");
        Logger.d("TabletDetailActivity", "On New Intent newTagId: " + newTagId);
        // The intent is ignored when the extra is empty or equals the current id ignoring case,
        // for example "ABC" while "abc" is shown.
        if (intent.getExtras() != null && !TextUtils.isEmpty(newTagId)) {
            if (!newTagId.equalsIgnoreCase(mTagId)) {
                mTagId = intent.getStringExtra("extraTagId");
                Logger.d("TabletDetailActivity", " Received newtag id:" + mTagId);
                updateFragment();
            }
        }
    }

    private void updateFragment() {
        // Nothing happens if no fragment sits under detail_fragment; a fragment that is found must
        // be a DetailFragment for the cast.
        final Fragment frag = getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
        if (frag != null) {
            ((DetailFragment) frag).setTagId(mTagId);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
