/*
 * Shows one section's detail by hosting a HeaderDetailFragment built from the sectionId and title
 * intent extras. If the section id is missing or empty, the activity logs and finishes before any
 * layout is set. The content view is a FrameLayout created in code with a fixed id, and the
 * fragment is added to it only on first creation.
 */
package com.ixtedex.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtedex.fragments.HeaderDetailFragment;
import com.ixtedex.tdm.R;
import com.ixtedex.util.Logger;

public class SectionDetailActivity extends BaseActivity {

    private String mDetailSection;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            mDetailSection = getIntent().getStringExtra("sectionId");
            mTitle = getIntent().getStringExtra("title");
        }

        if (TextUtils.isEmpty(mDetailSection)) {
            Logger.e("SectionDetailActivity", "invalid params");
            finish();
            return;
        }

        FrameLayout frame = new FrameLayout(this);
        // The id is fixed rather than generated, so after recreation the fragment manager finds
        // the same container id for the fragment it restores.
        final int newId = 1044753;

        frame.setId(newId);
        setContentView(frame, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // This is skipped when state is restored, because the fragment manager reattaches the
        // existing fragment and another add would place a second one in the frame.
        if (savedInstanceState == null) {
            Fragment newFragment = HeaderDetailFragment.createInstance(mDetailSection, mTitle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(newId, newFragment).commit();
        }
        // mTitle is null when the extra is absent.
        setTitle(mTitle);
    }

    @Override protected void setActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.makertheme_primary));
            actionBar.setElevation(0);
        }
    }



}
