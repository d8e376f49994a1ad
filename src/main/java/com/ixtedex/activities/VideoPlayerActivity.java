/*
 * Plays the current playlist's videos through ImaPlayer with an ad tag URL, above a list of the
 * playlist's items, driven by EventBus events handled on the main thread while the activity is
 * resumed. Each resume checks the network and may ask before using cellular data.
 * requestVideoDetail then either replays already loaded data or posts a VideoDetailRequest, and
 * the matching VideoDetailResponse starts playback. Playback waits until the video container has a
 * width, then builds the tag URL and creates the player. Playlist changes repeat this for the new
 * item, the playlist end closes the activity, and orientation switches between a list layout and a
 * centered player.
 */
package com.ixtedex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixtedex.adapters.PlayListAdapter;
import com.ixtedex.analytics.events.PlayerEvent;
import com.ixtedex.analytics.events.ViewEvent;
import com.ixtedex.api.model.Item;
import com.ixtedex.api.requests.VideoDetailRequest;
import com.ixtedex.api.responses.VideoDetailResponse;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.application.GlobalConstants;
import com.ixtedex.enums.MonetizationState;
import com.ixtedex.enums.PlaybackState;
import com.ixtedex.helpers.DialogHelper;
import com.ixtedex.interfaces.ListItemClickListener;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.DividerItemDecoration;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.util.MakerUtils;
import com.ixtedex.util.SharedPrefsUtil;
import com.ixtedex.video.VideoUtils;
import com.ixtedex.video.events.EnterFullscreenRequest;
import com.ixtedex.video.events.ExitFullScreenRequest;
import com.ixtedex.video.ima.ImaPlayer;
import com.ixtedex.video.playlist.Events.PlayListChangeEvent;
import com.ixtedex.video.playlist.Events.PlayListEndEvent;
import com.ixtedex.video.playlist.PlayListManager;

import de.greenrobot.event.EventBus;

public class VideoPlayerActivity extends BaseActivity {
    private FrameLayout mVideoContainer;
    private RecyclerView mRecyclerView;
    private View mSwipeToSkip;
    private PlayListAdapter mAdapter;
    /**
     * A new player is created for each playback in doPlayVideo; it is released before a
     * replacement and on every pause.
     */
    private ImaPlayer imaPlayer;
    private RecyclerView.ItemDecoration mDividerItemDecoration;
    private RecyclerView.ItemDecoration mBottomPaddingDecoration;
    /**
     * Id last asked for by requestVideoDetail; a detail response is used only when its code
     * matches this.
     */
    private String mRequestedItemCode;
    /**
     * Code of the item whose data last started playback through a response; it filters duplicate
     * responses and playlist changes for the item already playing.
     */
    private String mCurrentItemCode;
    /**
     * Detail data for the playing item; requestVideoDetail replays it without a request when it is
     * full detail for the same id.
     */
    private Item mVideoData;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("VideoPlayerActivity", "onCreate");
        setContentView(R.layout.activity_mkrvideo_player);

        DialogHelper.init(this);
        initUi();
        // Applies the layout for the orientation at creation; later changes arrive through
        // onConfigurationChanged.
        updateLayout(AndroidUtils.getScreenOrientationInt());
    }


    private void initUi() {
        Logger.d("VideoPlayerActivity", "InitUI");
        mVideoContainer = (FrameLayout) findViewById(R.id.video_container);
        mRecyclerView = (RecyclerView) findViewById(android.R.id.list);
        if (mRecyclerView != null) {
            // The adapter and both decorations are built only once and reused if initUi runs
            // again.
            if (mAdapter == null) {
                mAdapter = new PlayListAdapter();
                mAdapter.setData(MakerUtils.getItemsFromCurrentPlayList());
                mAdapter.setListItemClickListener(new ListItemClickListener() {
                    @Override
                    public void onItemClicked(View view, int position) {
                        Item item = mAdapter.getItem(position);
                        // Only items with a code or an internal id can be played.
                        if (item != null && (item.code != null || item.internal != null)) {

                            //log analytic
                            PlayerEvent playListItemSelected = new PlayerEvent(PlayerEvent.Type.PlaylistItemSelected, position);
                            // The selection is logged with its list position before playback is
                            // handed to VideoUtils.
                            EventBus.getDefault().post(playListItemSelected);

                            // Code wins over internal when both are set.
                            String code = null != item.code ? item.code : item.internal;
                            VideoUtils.playVideo(VideoPlayerActivity.this, code);
                        }
                    }
                });
            }
            if (mDividerItemDecoration == null)
                mDividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
            if (mBottomPaddingDecoration == null)
                mBottomPaddingDecoration = new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        // lets the last item scroll up to the top of the list
                        if (parent.getChildPosition(view) == mAdapter.getItemCount() - 1) {
                            outRect.bottom = mRecyclerView.getHeight() - view.getHeight();
                        }

                    }
                };
            // Removing each decoration before adding it keeps a repeated call from applying it
            // twice.
            mRecyclerView.removeItemDecoration(mDividerItemDecoration);
            mRecyclerView.addItemDecoration(mDividerItemDecoration);
            mRecyclerView.removeItemDecoration(mBottomPaddingDecoration);
            mRecyclerView.addItemDecoration(mBottomPaddingDecoration);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));


        }

        mSwipeToSkip = findViewById(R.id.swipe_to_skip_container);
        // The hint starts hidden; updateLayout, called right after initUi in onCreate, decides
        // whether it shows.
        mSwipeToSkip.setVisibility(View.GONE);

        updatePlaylist();

    }

    @Override
    protected void onResume() {
        // Initialized again on each resume, before checkNetworkStatus may show a dialog.
        DialogHelper.init(this);

        Logger.d("VideoPlayerActivity", "onResume() show swipe?"
                + SharedPrefsUtil.getHasSwipeToSkipShown(this));
        // Registering here and unregistering in onPause limits every onEventMainThread handler to
        // the resumed period; events posted while paused do not reach this activity.
        EventBus.getDefault().register(this);
        // Each resume restarts the path toward playback, because onPause released the player.
        checkNetworkStatus();

        super.onResume();
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        Logger.d("VideoPlayerActivity", "onPause");
        // Playback is not kept across a pause; it is rebuilt through checkNetworkStatus on resume.
        if (imaPlayer != null) {
            imaPlayer.release();
        }
        super.onPause();
    }

    public void dismissClick(View view) {
        Logger.d("VideoPlayerActivity", "dismissClick::: rawr!");
        // Recording the hint as shown makes updateLayout keep it hidden from then on.
        SharedPrefsUtil.putHasSwipeShown(this);
        mSwipeToSkip.setVisibility(View.GONE);
    }

    private void updatePlaylist() {
        Logger.d("VideoPlayerActivity", "updatePlaylist");
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        // Scrolls only in portrait, where the list is visible; an offset of 0 puts the current
        // item, for example position 3, at the top of the list.
        if (AndroidUtils.getScreenOrientationInt() == Configuration.ORIENTATION_PORTRAIT && mRecyclerView != null) {
            Logger.d("VideoPlayerActivity", "updatePlaylist() scrolling");
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(PlayListManager.getInstance().getCurrentPlaylist().getCurrentPosition(), 0);
        }
    }

    private void updateLayout(int orientation) {
        Logger.d("VideoPlayerActivity", "updateLayout");
        int visibility = View.VISIBLE; //content visible for portrait
        int centerInParent = 0; //not centered in portrait

        // Landscape hides the list and the hint and centers the player. Portrait shows them, pins
        // the player to the top and posts ExitFullScreenRequest so the system bars return.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            visibility = View.GONE;
            centerInParent = RelativeLayout.TRUE; //centered on parent
        } else {
            EventBus.getDefault().post(new ExitFullScreenRequest());
        }
        if (mRecyclerView != null)
            mRecyclerView.setVisibility(visibility);
        if (mSwipeToSkip != null) {
            // Once the hint is recorded as shown it stays gone in both orientations.
            if (SharedPrefsUtil.getHasSwipeToSkipShown(this))
                mSwipeToSkip.setVisibility(View.GONE);
            else
                mSwipeToSkip.setVisibility(visibility);

        }
        if (mVideoContainer != null) {

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoContainer.getLayoutParams();
            //if portrait, align to top of parent
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // addRule with 0 removes a rule, so only one of top alignment or centering is
                // active in each orientation.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, centerInParent);
            mVideoContainer.setLayoutParams(layoutParams);
            mVideoContainer.requestLayout();
        }

    }


    /**
     * The empty override means the base class's orientation handling does not run for the player.
     */
    @Override
    protected void setOrientation() {
    }

    /**
     * The action bar is hidden rather than styled, leaving the screen to the player and the list.
     */
    @Override protected void setActionBar() {
        if (getSupportActionBar()!= null)
            getSupportActionBar().hide();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.d("VideoPlayerActivity", "onConfigurationChanged new config::" + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        // The player adjusts first, then the container rules are updated for
        // newConfig.orientation.
        if (imaPlayer != null) {
            imaPlayer.onConfigurationChanged(newConfig);
        }
        updateLayout(newConfig.orientation);
    }


    @SuppressWarnings("unused")
    public void onEventMainThread(PlayListChangeEvent playListChangeEvent) {
        // A change to the item already playing is ignored. Otherwise the outgoing video's progress
        // is saved before the network check leads to the next item's request.
        if (!playListChangeEvent.newId.equals(mCurrentItemCode)) {
            if (imaPlayer != null) {
                imaPlayer.saveVideoProgress();
            }
            checkNetworkStatus();
            updatePlaylist();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(VideoDetailResponse<Item> response) {
        if (!response.hasError()) {
            String newCode = response.data.code;
            // Drops responses for an item no longer requested and repeats for the item already
            // playing; for example, after requesting A and then B, a late response for A is
            // ignored.
            if (newCode.equals(mRequestedItemCode) && !newCode.equals(mCurrentItemCode)) {
                mVideoData = response.data;
                mCurrentItemCode = newCode;
                // A screen-view event made of the analytic prefix and the item code is posted
                // before playback starts.
                EventBus.getDefault().post(new ViewEvent(ViewEvent.Type.ScreenView,
                        getResources().getString(R.string.analytic_video_prefix)
                                + mVideoData.code));
                Logger.d("VideoPlayerActivity", "STARTING PLAYBACK");
                startPlayback();
            }
        } else {
            Logger.e("VideoPlayerActivity", "error receiving data for item");
            showVideoErrorDialog();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EnterFullscreenRequest request) {
        // Only in landscape: KitKat and later get sticky immersive mode with the navigation
        // hidden, while older versions only dim the bars with low profile.
        if (AndroidUtils.getScreenOrientationInt() == Configuration.ORIENTATION_LANDSCAPE)
            getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ExitFullScreenRequest request) {
        // Show the system bars.
        final int currentVisibility = getWindow().getDecorView().getSystemUiVisibility();
        // hideNav is true only when both IMMERSIVE_STICKY and HIDE_NAVIGATION are set, and XOR
        // then clears them, so 0x1002 becomes 0. Otherwise LOW_PROFILE is cleared.
        boolean hideNav = (currentVisibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == currentVisibility;
        int newUiOptions = hideNav ? (currentVisibility ^ (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION))
                : (currentVisibility & ~View.SYSTEM_UI_FLAG_LOW_PROFILE);

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }


    private void startPlayback() {
        Logger.d("VideoPlayerActivity", "startPlayback...");
        if (mVideoContainer != null && mVideoData != null) {
            // The old player view and player are cleared first, so only one plays in the
            // container.
            mVideoContainer.removeAllViews();
            if (imaPlayer != null)
                imaPlayer.release();
            // A width below 1 means the container has not been laid out yet, and the tag URL needs
            // its real size.
            if (mVideoContainer.getWidth() < 1) {
                // Binding to the OnLayoutChangeListener that itself unregisters from the event in order to
                // receive the updated container size
                mVideoContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (mVideoContainer.getWidth() > 1) {
                            // The listener removes itself on the first layout with a usable width,
                            // so each wait leads to one doPlayVideo call.
                            mVideoContainer.removeOnLayoutChangeListener(this);

                            doPlayVideo();
                        }
                    }
                });
            } else
                doPlayVideo();
        }
    }

    private void doPlayVideo() {
        String advertisingId = SharedPrefsUtil.getAdvertisingId(getApplicationContext(), "");

        // The tag URL combines the item code, the library code, the stored advertising id and the
        // container's pixel width and height.
        String tagURL = AppConfigManager.getDfpURL(this, mVideoData.code, mVideoData.libraryCode,
                    advertisingId, mVideoContainer.getWidth(), mVideoContainer.getHeight());
        Logger.d("VideoPlayerActivity", "tagURL::" + tagURL);
        imaPlayer = new ImaPlayer(this, mVideoContainer, mVideoData, mVideoData.title, tagURL);
        imaPlayer.play();


    }

    @SuppressWarnings("unused")
    public void onEventMainThread(PlayListEndEvent playListEndEvent) {
        // The end of the playlist closes the player.
        finish();
    }

    private void requestVideoDetail() {
        // Global playback and monetization states are reset before every request, including a
        // replay of loaded data.
        PlaybackState.state = PlaybackState.State.Loading;
        MonetizationState.state = MonetizationState.State.None;
        mRequestedItemCode = PlayListManager.getInstance().getCurrentPlaylist().getCurrentItemId();
        // Loaded data is reused only when it is full detail for the same item. A summary or a
        // different id posts a request instead, whose reply arrives in
        // onEventMainThread(VideoDetailResponse).
        if (mVideoData != null && mRequestedItemCode.equals(mVideoData.code) && !mVideoData.isSummary) {
            startPlayback();
        } else {
            EventBus.getDefault().post(new VideoDetailRequest(mRequestedItemCode));
        }
    }

    private void checkNetworkStatus() {
        if (AndroidUtils.isNetworkAvailable()) {
            NetworkInfo activeNetwork = AndroidUtils.getActiveNetwork();
            // Non-WiFi networks prompt until the user accepts once; the static flag then skips the
            // prompt for later items while the process lives.
            if (activeNetwork != null && (activeNetwork.getType() != ConnectivityManager.TYPE_WIFI) &&
                    !GlobalConstants.hasUserDismissedWifiDialog) {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // OK records consent and continues to the request; Cancel closes
                                // the player.
                                GlobalConstants.hasUserDismissedWifiDialog = true;
                                requestVideoDetail();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                finish();
                                break;
                        }
                    }
                };

                DialogHelper.showDialog(R.string.dialog_celular_data_title,
                        R.string.dialog_celular_data_msg, new DialogHelper.ButtonConfig[]{
                                new DialogHelper.ButtonConfig(DialogInterface.BUTTON_POSITIVE, android.R.string.ok, onClickListener),
                                new DialogHelper.ButtonConfig(DialogInterface.BUTTON_NEGATIVE, android.R.string.cancel, onClickListener)}
                );

            } else {
                requestVideoDetail();
            }
        } else {
            // With no network, no request is made and the error dialog is shown instead.
            showNetworkErrorDialog();
        }
    }

    public void showNetworkErrorDialog() {

        DialogHelper.showDialog(R.string.dialog_no_network_title,
                R.string.dialog_no_network_msg, new DialogHelper.ButtonConfig[]{new DialogHelper.ButtonConfig(DialogInterface.BUTTON_POSITIVE,
                        android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // OK sends the user to the home screen and closes the player.
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startActivity(startMain);
                        finish(); //close video player after exiting to homescreen
                    }
                })}
        );
    }

    public void showVideoErrorDialog() {

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Skip moves the playlist forward. Retry requests the current item again,
                        // or replays it when its full data is already loaded. Exit closes the player.
                        PlayListManager.getInstance().getCurrentPlaylist().nextItem();
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        requestVideoDetail();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };

        // Skip, Retry and Exit share one listener that dispatches on the button constant.
        DialogHelper.showDialog(R.string.dialog_video_fail_title,
                R.string.dialog_video_fail_msg, new DialogHelper.ButtonConfig[]{
                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_POSITIVE,
                                R.string.skip, dialogListener),
                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_NEUTRAL,
                                R.string.retry, dialogListener),
                        new DialogHelper.ButtonConfig(DialogInterface.BUTTON_NEGATIVE,
                                R.string.exit, dialogListener)}
        );
    }


}
