/*
 * Inline ad provider chosen by AdProvider for DFP units; its resume and pause callbacks do
 * nothing.
 */
package com.ixtedex.advertising.providers;

import android.app.Activity;

import com.ixtedex.advertising.AdProvider;

public class DFPInlineProvider implements AdProvider.InLineAdProvider{
    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause() {

    }
}
