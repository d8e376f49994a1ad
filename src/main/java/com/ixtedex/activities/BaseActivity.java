/*
 * Base class for the app's screens. On creation it locks phones to portrait, sets up the action
 * bar through an overridable hook, starts the ad provider, passes the launch intent to the
 * deep-link parser and posts the stored user tags as a sticky event. Each resume points
 * DialogHelper at this activity, may show the rate dialog, and shows a no-network dialog whose OK
 * button closes the screen. Pause pauses ads and destroys DialogHelper, so dialogs only belong to
 * the resumed activity. onStart and onStop keep a static count of started screens that all
 * subclasses share.
 */
package com.ixtedex.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.ixtedex.advertising.AdProvider;
import com.ixtedex.analytics.events.ViewEvent;
import com.ixtedex.application.GlobalConstants;
import com.ixtedex.application.MKRApplication;
import com.ixtedex.helpers.DeepLinkHelper;
import com.ixtedex.helpers.DialogHelper;
import com.ixtedex.helpers.UserFeedTags;
import com.ixtedex.tdm.R;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.util.MakerUtils;
import com.ixtedex.util.SharedPrefsUtil;

import de.greenrobot.event.EventBus;

import java.util.HashSet;

/**
 * Turns off the lint check that flags activity classes missing from the manifest.
 */
@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    /** How many of the app's activities are started; 0 while the app is in the background. */
    protected static int sStartedActivities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses call super.onCreate before their own setContentView, so the overridden
        // setActionBar runs here, ahead of the subclass layout and any extras the subclass reads
        // later.
        super.onCreate(savedInstanceState);
        Logger.d("BaseActivity","BaseActivity.onCreate");
        setOrientation();
        setActionBar();

        // initialize AdProvider
        AdProvider.getInstance().init(this);
        // Covers only the intent that created the activity; onNewIntent handles intents delivered
        // to an instance that is already running.
        processDeepLink(getIntent());
        HashSet<String> userfeed = SharedPrefsUtil.getUserTags(this);
        // Posted sticky so subscribers that register later still receive the last tag set.
        EventBus.getDefault().postSticky(new UserFeedTags(userfeed));
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Same parsing as in onCreate, for intents that reuse this instance.
        processDeepLink(intent);
    }

    private void processDeepLink(Intent intent){
        DeepLinkHelper.parseURI(intent);
    }

    /**
     * Sets the orientation of the screen for all non tablet devices that use the base activity
     */
    protected void setOrientation() {
        // Tablets are left with the default orientation behaviour.
        if (!AndroidUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdProvider.getInstance().onResume(this);
        // Must run before any showDialog call below; the matching destroy is in onPause.
        DialogHelper.init(this);
        checkDisplayRateDialog();
        // The OK listener calls finish(), so with no network the user can only leave the screen.
        if (!AndroidUtils.isNetworkAvailable()){
            DialogHelper.showDialog(R.string.dialog_no_network_title, R.string.dialog_no_network_msg,
                                    new DialogHelper.ButtonConfig(DialogInterface.BUTTON_POSITIVE, android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
            );
        }
    }

    /**
     * With the rules on, the dialog shows only if the user never declined and the launch count is
     * a positive multiple of five: counts 5 and 10 show it, while 0 and 7 do not. With the rules
     * off, every resume tries to show it, and the static flag in showRateDialog still limits it.
     */
    private void checkDisplayRateDialog(){
        if (GlobalConstants.RATE_DIALOG_RULES_ENABLED){
            boolean userDeclinedToRate = SharedPrefsUtil.getUserDeclinedToRate(getBaseContext());
            if (!userDeclinedToRate){
                int launchCount = SharedPrefsUtil.getLaunchCount(getBaseContext());
                Logger.d("BaseActivity", "launch count:" + launchCount);
                if (launchCount > 0 && launchCount%5==0){
                    showRateDialog();
                }
            }
        } else {
            Logger.d("BaseActivity", "dialog rules disabled, always showing dialog");
            showRateDialog();
        }
    }

    private void showRateDialog(){
        Logger.d("BaseActivity", "ShowRateDialog::"+ MKRApplication.sRateDialogShown);
        // The static flag is set before the dialog is shown, so later resumes of this or any other
        // screen skip it for as long as the flag stays true.
        if (!MKRApplication.sRateDialogShown){
            MKRApplication.sRateDialogShown = true;
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.d("BaseActivity", "dialog listener ::" + which);
                    switch(which){
                        // Only this choice is stored. "Later" saves nothing, so the dialog can
                        // come back at the next qualifying launch count.
                        case DialogInterface.BUTTON_NEGATIVE:
                            // no thanks - persist value
                            SharedPrefsUtil.putUserDeclinedToRate(getBaseContext());
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            // Sends the user to the app's store listing.
                            MakerUtils.gotoRateThisAppGooglePlay(BaseActivity.this);
                            break;
                        case DialogInterface.BUTTON_NEUTRAL:
                            // do nothing
                            break;
                    }

                }
            };
            DialogHelper.showDialog(R.string.dialog_rate_title,R.string.rate_detail_msg,
                    new DialogHelper.ButtonConfig(DialogInterface.BUTTON_POSITIVE, R.string.dialog_rate_btn_now, listener),
                    new DialogHelper.ButtonConfig(DialogInterface.BUTTON_NEUTRAL, R.string.dialog_rate_btn_later, listener),
                    new DialogHelper.ButtonConfig(DialogInterface.BUTTON_NEGATIVE, R.string.dialog_rate_btn_no, listener)
            );
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Android starts the next activity before it stops the previous one, so moving between
        // screens keeps the count above zero. It drops to zero only when none of the app's screens
        // is started.
        sStartedActivities++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        sStartedActivities--;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdProvider.getInstance().onPause();
        // Releases DialogHelper's hold on this activity; onResume sets it up again.
        DialogHelper.destroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        // Inflates the shared options menu, whose search item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.options_menu, menu);
        return true;
    }

    /**
     * Sets up the design specific action bar, all non tablet devices use this
     */
    protected void setActionBar() {
        ActionBar actionBar = getSupportActionBar();

        // Skipped on large tablets or when the theme provides no action bar.
        if (!AndroidUtils.isLargeTablet() && actionBar != null) {
            // display the custom title view if we arent a tablet device
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.app_title_bar);
            // Zero elevation removes the action bar's shadow.
            actionBar.setElevation(0);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.makertheme_primary));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int id = item.getItemId();
        switch (id) {
            case R.id.action_search:
                // Posts a screen-view analytics event before opening search. Every item, search
                // included, still goes on to the superclass handler.
                EventBus.getDefault().post(new ViewEvent(ViewEvent.Type.ScreenView, getBaseContext().getResources().getString(R.string.analytic_search_name)));
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
