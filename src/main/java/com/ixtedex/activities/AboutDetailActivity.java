package com.ixtedex.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtedex.tdm.R;
import com.ixtedex.util.AndroidUtils;

/**
 * Shows the page given by the "url" extra, titled with the "title" extra. AboutFragment starts it
 * for the terms, privacy and acknowledgements pages.
 */
public class AboutDetailActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_detail);
        WebView webView = (WebView) findViewById(R.id.web_view);
        // With a WebViewClient set, links on the page open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * BaseActivity.onCreate calls this before onCreate here has run, so the title is read from
     * the intent directly. Only set when an action bar exists.
     */
    @Override protected void setActionBar() {
        // on large tablets the action bar is left as it is
        if (!AndroidUtils.isLargeTablet() && getSupportActionBar() != null) {
            setTitle(getIntent().getStringExtra("title"));
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable
                    .makertheme_primary));
            actionBar.setElevation(0);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen, and the item is still passed on to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
