/*
 * Shows details for the asset whose tag id arrives in the "extraTagId" intent extra, with
 * "extraTitle" as the action-bar title. The tag id is saved and restored across recreation. It is
 * pushed into the DetailFragment each time fragments resume, and again when a new intent brings a
 * different tag.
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
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;

/**
 * Detail Activity to show detailed information about an asset
 */
public class DetailActivity extends BaseActivity {

    private String mTagId; //the tag id associated with this detail activity
    /**
     * Starts empty because BaseActivity.onCreate calls setActionBar before the extras are read.
     */
    private String mTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        if(getIntent()!=null && getIntent().getExtras() != null){
            mTagId = getIntent().getStringExtra("extraTagId");
            mTitle = getIntent().getStringExtra("extraTitle");
        }

        Logger.d("DetailActivity", "onCreate tag ID::" + mTagId);
        // Called a second time now that the title is known; the first call, inside super.onCreate,
        // set an empty title.
        setActionBar();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Fragments are resumed at this point, so the detail fragment exists to receive the tag
        // id.
        updateFragment();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so a saved tag id replaces the one read from the intent. The title
        // is not saved.
        mTagId = savedInstanceState.getString("tagId");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("tagId", mTagId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setActionBar() {

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            //display back enabled and green top bar
            actionBar.setDisplayHomeAsUpEnabled(true);

            if(!AndroidUtils.isLargeTablet()) {
                actionBar.setTitle(mTitle);
                actionBar.setIcon(R.drawable.ic_launcher);
                actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.makertheme_primary));
                // no shadow
                actionBar.setElevation(0);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Read before the checks below, which decide whether it replaces the current tag.
        String newTagId = intent.getStringExtra("extraTagId");

        // Ignores intents with no extras, an empty tag id, or the same tag id (case-insensitive),
        // so the fragment is not reloaded for them. A new tag brings its title to the action bar.
        if(intent.getExtras() == null ||
                TextUtils.isEmpty(newTagId) ||
                newTagId.equalsIgnoreCase(mTagId) ) {
            // invalid data
        } else {
            mTagId = intent.getStringExtra("extraTagId");
            mTitle = intent.getStringExtra("extraTitle");
            setActionBar();
            updateFragment();
        }
    }

    private void updateFragment() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.detail_fragment);

        // Assumes the fragment in detail_fragment is a DetailFragment; if none is attached,
        // nothing is updated.
        if (frag != null) {
            ((DetailFragment) frag).setTagId(mTagId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow simply finishes this activity and does not navigate to a parent screen.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
