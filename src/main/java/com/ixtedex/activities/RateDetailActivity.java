/*
 * Shows the rate-this-app screen, where three text views send their clicks to one onClick that
 * picks an action by view id. Feedback opens an email chooser prefilled with the support address,
 * the app name, the app version and the OS release. Rating hands off to MakerUtils. Sharing sends
 * text containing this package's Google Play store address through SharingHelper, and Up in the
 * action bar closes the screen.
 */
package com.ixtedex.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixtedex.helpers.SharingHelper;
import com.ixtedex.tdm.R;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.MakerUtils;

public class RateDetailActivity extends BaseActivity implements View.OnClickListener {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_detail);
        TextView sendFeedback = (TextView) findViewById(R.id.txt_send_feedback);
        sendFeedback.setOnClickListener(this);
        TextView rateThisApp = (TextView) findViewById(R.id.txt_rate_this_app);
        rateThisApp.setOnClickListener(this);
        findViewById(R.id.txt_share).setOnClickListener(this);
    }

    /**
     * Beyond skipping large tablets, this also needs an action bar to exist; it sets the title,
     * enables Up and applies the primary theme drawable with zero elevation so the bar sits flat
     * on the content.
     */
    @Override protected void setActionBar() {
        // on large tablets the action bar is left as it is
        if (!AndroidUtils.isLargeTablet() && getSupportActionBar() != null) {
            setTitle(getString(R.string.rate_this_app));
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable
                    .makertheme_primary));
            actionBar.setElevation(0);
        }
    }

    // Handle clicks in any child Views/component
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.txt_send_feedback:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(getString(R.string.mime_type_text_plain));
                intent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{getResources().getString(R.string.support_email)});
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        String.format(getString(R.string.app_feedback),
                                getString(R.string.app_name)));
                // This later setType replaces the plain-text type set above, so the chooser offers
                // apps that handle message/rfc822 content.
                intent.setType("message/rfc822");

                // build viewer friendly content
                String appInfoText = String.format(getString(R.string.version),
                        AndroidUtils.getAppVersion(), Build.VERSION.RELEASE);
                // The body is the version template filled with the app version first and
                // Build.VERSION.RELEASE second.
                intent.putExtra(Intent.EXTRA_TEXT, appInfoText);
                this.startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
                break;

            case R.id.txt_rate_this_app:
                MakerUtils.gotoRateThisAppGooglePlay(this);
                break;

            case R.id.txt_share:
                // The store address comes from getPackageName(), so it follows the package this
                // build is installed under; the share template gets the app name first and the URL
                // second.
                String url = "http://play.google.com/store/apps/details?id=" + getPackageName();
                String appName = getString(R.string.app_name);
                SharingHelper.getInstance().share(this, String.format(getString(R.string
                        .rate_share_app), appName, url));
                break;
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen, but the item still goes to super, and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
