/*
 * Fills a drawer ListView from tag categories received over EventBus, and turns row clicks,
 * NavigationEvents and DrawerUpdateEvents into fragment swaps inside R.id.drawer_container or into
 * activity launches. onResume registers on the bus and posts ensureItems, which sends a
 * TagCategoriesRequest. The TagCategoriesResponse handler then attaches the DrawerAdapter once,
 * checks the remembered row and runs pending deep link actions. The selected row is kept in shared
 * preferences across pause and resume. The open detail screen is kept as a comma-separated string
 * in the instance state, so selectItem can reopen it. A DrawerUpdateEvent that arrives before the
 * adapter exists is parked in mPendingInternalId until the categories arrive.
 */
package com.ixtedex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtedex.activities.SectionDetailActivity;
import com.ixtedex.activities.VideoPlayerActivity;
import com.ixtedex.adapters.DrawerAdapter;
import com.ixtedex.analytics.events.ViewEvent;
import com.ixtedex.api.model.TagCategories;
import com.ixtedex.api.model.UserFeed;
import com.ixtedex.api.requests.TagCategoriesRequest;
import com.ixtedex.api.responses.TagCategoriesResponse;
import com.ixtedex.api.responses.UserFeedResponse;
import com.ixtedex.helpers.DeepLinkHelper;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.events.DrawerUpdateEvent;
import com.ixtedex.ui.events.NavigationEvent;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.util.SharedPrefsUtil;
import com.ixtedex.video.playlist.PlayListManager;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {
    private static final String TAG = "[NV] NavigationDrawerFragment";
    private static final String KEY_POSITION = "keyPosition";
    /**
     * Bundle key for the "id,position" or "id,position,title" detail string, written in
     * onSaveInstanceState and read back in onCreateView and onViewStateRestored.
     */
    private static final String KEY_DETAIL = "keyDetail";

    /**
     * Callbacks interface that all activities using this fragment
     * must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);

    }

    /**
     * Set in onAttach and cleared in onDetach; selectItem tests for null, so a selection made
     * while detached skips the activity callback.
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * The inflated root view; the event handlers test it for null because events can arrive before
     * onCreateView has run.
     */
    private ListView mDrawerListView;

    /**
     * Encoded detail screen to reopen; empty or null means none. Cleared on every row click and
     * every NavigationEvent, so only selectItem's own reopen path keeps it.
     */
    private String mLastDetailSection;
    /**
     * Stays INVALID_POSITION until a row is chosen or restored; the TagCategoriesResponse handler
     * turns that value into 0 before selecting.
     */
    private int mLastSelectedPosition = ListView.INVALID_POSITION;

    /**
     * Created lazily by the TagCategoriesResponse handler; until then getPositionForTagId answers
     * 0.
     */
    private DrawerAdapter mAdapter;
    /**
     * Internal id from a DrawerUpdateEvent that came before the adapter was attached; the
     * TagCategoriesResponse handler maps it to a row, and selectItem clears it.
     */
    private String mPendingInternalId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mLastSelectedPosition = savedInstanceState.getInt(KEY_POSITION);
            mLastDetailSection = savedInstanceState.getString(KEY_DETAIL);
        }

        Logger.d(TAG, "onCreateView: mLastSelectedPosition::" + mLastSelectedPosition);
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // A click is a fresh choice, so the saved detail is cleared first; otherwise selectItem
        // would reopen the old detail screen on top of the new row.
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mLastDetailSection = "";
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    /**
     * Runs after onCreateView, so the position read from shared preferences replaces any bundle
     * value; onPause is what writes that preference.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        mLastSelectedPosition = SharedPrefsUtil.getLastDrawerPosition(getActivity());

        if (savedInstanceState != null) {
            mLastDetailSection = savedInstanceState.getString(KEY_DETAIL);
            Logger.d(TAG, "onViewStateRestored mLastSelectedPosition::" + mLastSelectedPosition + " mLastDetailSection:" +
                    mLastDetailSection);
        }

    }

    /**
     * Only the detail string goes into the bundle; the selected position is persisted separately
     * in onPause.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_DETAIL, mLastDetailSection);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check avoids a second registration, since the deep link branch of the categories
        // handler can also register this fragment.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Posted: a cached answer arrives at once, and its handler's fragment transactions cannot
        // run while the fragment manager is still resuming this fragment.
        mDrawerListView.post(new Runnable() {
            @Override
            public void run() {
                ensureItems();
            }
        });
    }

    /**
     * Unregistering stops the handlers from running while paused, and the stored position is what
     * onViewStateRestored reads on the next restore.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause");
        EventBus.getDefault().unregister(this);
        SharedPrefsUtil.putLastDrawerPosition(getActivity(), mLastSelectedPosition);
    }

    /**
     * If the list and adapter are ready, the row for the id is checked at once; otherwise the id
     * is held. For example, "searchInternal" arriving before any categories is stored, and the
     * next successful response maps it to its index.
     */
    public void onEventMainThread(DrawerUpdateEvent drawerUpdateEvent) {
        Logger.d(TAG, String.format("Drawer event with id :: %s", drawerUpdateEvent.internalId));
        if (mDrawerListView != null && mDrawerListView.getAdapter() != null && mAdapter != null) {
            mLastSelectedPosition = getPositionForTagId(drawerUpdateEvent.internalId);
            Logger.d(TAG, "DrawerUpdateEvent new selected position::" + mLastSelectedPosition);
            mDrawerListView.setItemChecked(mLastSelectedPosition, true);
            mPendingInternalId = "";
        } else {
            mPendingInternalId = drawerUpdateEvent.internalId;
            Logger.d(TAG, "Setting pending Position::" + mPendingInternalId);
        }
    }

    /**
     * Maps a drawer internal id to its adapter row, falling back to row 0 while no adapter exists.
     */
    private int getPositionForTagId(String internalId) {

        return mAdapter != null ? mAdapter.getIndexOfInternalId(internalId) : 0;
    }

    /**
     * The feed's display name is replaced only on a successful response, with an adapter present
     * and a non-blank name.
     */
    public void onEventMainThread(UserFeedResponse<UserFeed> response) {
        //Update the feed name
        if (!response.hasError() && mAdapter != null &&
                StringUtils.isNotBlank(response.data.name)) {
            mAdapter.updateFeedDisplayName(response.data.name);
        }
    }

    /**
     * On error, an empty view with a message is set and the list is left as it was. On success, a
     * pending id wins over the remembered position. Data is loaded into the adapter only when the
     * list has none yet.
     */
    public void onEventMainThread(TagCategoriesResponse<TagCategories> response) {

        Logger.d(TAG, "onEventMainThread TagCategoriesResponse mLastSelectedPosition>>> " + mLastSelectedPosition);
        Logger.d(TAG, "onEventMainThread TagCategoriesResponse mPendingPosition>>> " + mPendingInternalId);

        if (mDrawerListView != null) {
            if (mAdapter == null) {
                mAdapter = new DrawerAdapter(getActivity());
            }
            if (response.hasError()) {
                Logger.e(TAG, "TODO handle error response");
                TextView errorText = new TextView(getActivity());
                errorText.setText(R.string.error_user_feed_msg);
                mDrawerListView.setEmptyView(errorText);
            } else {
                if (!TextUtils.isEmpty(mPendingInternalId)) {
                    mLastSelectedPosition = getPositionForTagId(mPendingInternalId);
                }
                // Each onResume posts a new request, so later responses find the adapter already
                // set and only re-check the row, without reloading data.
                boolean firstTime = mDrawerListView.getAdapter() == null;
                if (firstTime) {
                    mDrawerListView.setAdapter(mAdapter);
                    mAdapter.setData(response.data.groups);
                }
                // INVALID_POSITION means nothing has been selected yet, so the first row is shown.
                if (mLastSelectedPosition == ListView.INVALID_POSITION) {
                    mLastSelectedPosition = 0;
                }
                // Content is swapped only on the first attach, so repeated responses do not
                // rebuild the screen the user is already on.
                if(firstTime) {
                    selectItem(mLastSelectedPosition);
                }
                mDrawerListView.setItemChecked(mLastSelectedPosition, true);
            }
        }
        Logger.d(TAG, "TagCategoriesResponse:hasPending deeplink::" + DeepLinkHelper.hasPendingDeepLinkActions());
        // Deep link actions run only after the drawer handling above, whether the response
        // succeeded or failed.
        if (DeepLinkHelper.hasPendingDeepLinkActions()) {
            Logger.d(TAG, "perform deeplink action");
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            DeepLinkHelper.performDeepLinkAction(0);
        }
    }

    /**
     * Maps a navigation request to its destination, then posts a DrawerUpdateEvent with the
     * matching drawer id. That event returns to this fragment's handler, which checks the row.
     * SEARCH and ABOUT only move the checked row and do not swap content here.
     */
    public void onEventMainThread(NavigationEvent event) {

        Logger.d(TAG, "NavigationEvent() type::" + event);
        // Taken from the args for every section, so detail and video events that carry
        // "extraTagCategory" also move the checked row.
        String internalId = event.args != null ? event.args.getString("extraTagCategory") : null;
        Logger.d(TAG, "NavigationEvent() last selected position" + mLastSelectedPosition);
        mLastDetailSection = "";
        switch (event.navSection) {
            case TAG_DETAIL_FRAGMENT:
                if (event.args != null) {
                    goToTagDetail(event.args.getString("extraTagId"));
                }
                break;
            case USER_FEED:
                gotoUserFeed();
                // The feed is opened directly, so its fixed drawer id replaces any category from
                // the args to check the feed row.
                internalId = "feedInternal";
                break;
            case VIDEO_PLAYBACK:
                gotoVideo(event.args);
                break;
            case TAG_CATEGORY:
                if (!TextUtils.isEmpty(internalId)) {
                    // Selecting through selectItem both swaps the content and records the row, as
                    // a click would.
                    mLastSelectedPosition = getPositionForTagId(internalId);
                    selectItem(mLastSelectedPosition);
                }
                break;
            case SEARCH:
                internalId = "searchInternal";
                break;
            case ABOUT:
                internalId = "aboutInternal";
                break;
            case HEADER_DETAIL:
                if (event.args != null) {
                    goToHeaderDetail(event.args.getString("extraHeaderId"), event.args.getString("extraHeaderTitle"));
                }
                break;

            default:
                break;
        }
        if (!TextUtils.isEmpty(internalId)) {
            EventBus.getDefault().post(new DrawerUpdateEvent(internalId));
        }
    }

    /**
     * Records the row, clears any pending id and notifies the activity. It then reads the row's
     * internal string from the adapter to pick a destination. Feed, search and about also post a
     * ScreenView analytics event; settings and categories do not.
     */
    private void selectItem(int position) {
        mLastSelectedPosition = position;
        mPendingInternalId = "";

        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }

        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
            // Without an adapter, this default sends every selection to the user feed.
            String navType = "feedInternal"; //feed by default

            if (mAdapter != null) {
                navType = mAdapter.getItem(position).internal;
            }
            Logger.d(TAG, "Select Item : navType:: " + navType);
            if (navType.equalsIgnoreCase("feedInternal")) {
                gotoUserFeed();
                EventBus.getDefault().post(new ViewEvent(ViewEvent.Type.ScreenView, WordUtils.uncapitalize(getString(R.string.nav_feed))));
            } else if (navType.equalsIgnoreCase("searchInternal")) {
                gotoSearch();
                EventBus.getDefault().post(new ViewEvent(ViewEvent.Type.ScreenView, WordUtils.uncapitalize(getString(R.string.nav_search))));
            } else if (navType.equalsIgnoreCase("aboutInternal")) {
                gotoAbout();
                EventBus.getDefault().post(new ViewEvent(ViewEvent.Type.ScreenView, WordUtils.uncapitalize(getString(R.string.nav_about))));
            } else if (navType.equalsIgnoreCase("settingsInternal")) {
                gotoDevSettings();
            } else {
                //Category click
                gotoTagCategory(navType);
            }

            if (!TextUtils.isEmpty(mLastDetailSection)) {
                Logger.d(TAG, "selectItem() processing Last Detail section::" + mLastDetailSection + " vs last position::" + mLastSelectedPosition);
                // mLastDetailSection holds "id,position" from goToTagDetail or "id,position,title"
                // from goToHeaderDetail, and the form picks the detail reopened. For example,
                // "abc,2" reopens tag detail abc only while drawer row 2 is selected, and selecting
                // any other row drops it. The limit keeps commas inside the title.
                String[] parts = mLastDetailSection.split(",", 3);
                int detailPosition = Integer.parseInt(parts[1]);
                // Only the detail opened from the newly selected row survives; an empty split part
                // or a non-numeric position would throw here.
                if (detailPosition == mLastSelectedPosition) {
                    if (parts.length > 2) {
                        goToHeaderDetail(parts[0], parts[2]);
                    } else {
                        goToTagDetail(parts[0]);
                    }
                } else {
                    mLastDetailSection = "";
                }
            }
        }
    }

    /**
     * On tablets the detail fills the drawer container, and the "id,position,title" form is
     * recorded for reopening. For example, id "h1" at row 3 with title "Top, new" gives "h1,3,Top,
     * new". On phones a SectionDetailActivity is started instead, and nothing is recorded.
     */
    private void goToHeaderDetail(String sectionId, String sectionTitle) {
        if (AndroidUtils.isTablet()) {
            mLastDetailSection = sectionId + "," + mLastSelectedPosition + "," + sectionTitle;
            String tag = getString(R.string.tag_fragment_header_detail);
            // A header detail fragment already registered under this tag is reused as is, without
            // the new id and title being passed to it.
            Fragment frag = getFragmentManager().findFragmentByTag(tag);
            if (frag == null) {
                Logger.d(TAG, "passing in Section id:" + sectionId + " title::" + sectionTitle);
                frag = HeaderDetailFragment.createInstance(sectionId, sectionTitle);
            }
            if (frag != null) {
                getFragmentManager().beginTransaction().replace(R.id.drawer_container, frag, tag).commit();
                // Runs the commit at once, so the swap is finished before this method returns.
                getFragmentManager().executePendingTransactions();
            }
        } else {
            Intent intent = new Intent(getActivity(), SectionDetailActivity.class);
            intent.putExtra("sectionId", sectionId);
            intent.putExtra("title", sectionTitle);
            getActivity().startActivity(intent);
        }
    }


    /**
     * Puts the selected video first in the current playlist and starts playback.
     *
     * @param args video args, passed on to the player
     */
    private void gotoVideo(Bundle args) {
        Logger.d(TAG, "going to video playback::" + args);
        String itemId = args.getString("extraItemId");
        // Inserting at index 0 and skipping to it makes the chosen item play first; the analytics
        // screen name is the prefix plus the item id.
        PlayListManager.getInstance().getCurrentPlaylist().addItemIdAt(itemId, 0);
        PlayListManager.getInstance().getCurrentPlaylist().skipTo(0);
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        intent.putExtras(args);
        startActivity(intent);
        EventBus.getDefault().post(new ViewEvent(ViewEvent.Type.ScreenView, WordUtils.uncapitalize(getString(R.string.analytic_video_prefix)) + itemId));
    }

    /**
     * An existing About fragment found by its tag is reused. commitAllowingStateLoss lets the swap
     * go ahead even after the state has been saved, instead of throwing.
     */
    private void gotoAbout() {
        String tag = getString(R.string.tag_fragment_about);
        Fragment frag = getFragmentManager().findFragmentByTag(tag);
        if (frag == null) {
            frag = new AboutFragment();
        }
        if (frag != null) {
            getFragmentManager().beginTransaction().replace(R.id.drawer_container, frag, tag).commitAllowingStateLoss();
            getFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Unlike the other destinations, a new settings fragment is built every time rather than
     * looked up by tag.
     */
    private void gotoDevSettings() {
        String tag = getString(R.string.tag_fragment_settings);
        DevSettingsFragment frag = new DevSettingsFragment();
        getFragmentManager().beginTransaction().replace(R.id.drawer_container, frag, tag).commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
    }

    private void gotoSearch() {
        String tag = getString(R.string.tag_fragment_search);
        Fragment frag = getFragmentManager().findFragmentByTag(tag);
        if (frag == null) {
            frag = new SearchFragment();
        }
        if (frag != null) {
            getFragmentManager().beginTransaction().replace(R.id.drawer_container, frag, tag).commitAllowingStateLoss();
        }
        getFragmentManager().executePendingTransactions();
    }

    /**
     * Reuses the tagged feed fragment when one exists, so returning to the feed keeps that
     * instance.
     */
    private void gotoUserFeed() {
        String tag = getString(R.string.tag_fragment_user_feed);
        Fragment frag = getFragmentManager().findFragmentByTag(tag);
        if (frag == null) {
            frag = new UserFeedFragment();
        }
        if (frag != null) {
            getFragmentManager().beginTransaction().replace(R.id.drawer_container, frag, tag).commitAllowingStateLoss();
        }
        getFragmentManager().executePendingTransactions();
    }

    /**
     * The first visit creates a CategoryFragment for the section. Later visits reuse it. If the
     * section's group holds exactly one entry with a detail id, the method jumps straight to that
     * detail and skips the category list; otherwise it switches the section and shows the list
     * again.
     */
    private void gotoTagCategory(String section) {
        String tag = getString(R.string.tag_fragment_category);
        Fragment frag = getFragmentManager().findFragmentByTag(tag);
        if (frag == null) {
            frag = CategoryFragment.createInstance(section);
        } else {
            //Check if should go directly to the detail fragment
            int position = ((CategoryFragment) frag).getPositionForTagGroupName(section);
            if (((CategoryFragment) frag).getTagGroupSize(position) == 1) {
                String detailId = ((CategoryFragment) frag).getDetailId(position, 0);
                if (detailId != null) {
                    goToTagDetail(detailId);
                    return;
                }
            }

            ((CategoryFragment) frag).setSection(section);
        }

        getFragmentManager().beginTransaction().replace(R.id.drawer_container, frag, tag).commit();
        getFragmentManager().executePendingTransactions();
    }

    /**
     * Change the drawer fragment to show the detail view for the given tagId.
     *
     * @param tagId the tagId to be viewed
     */
    private void goToTagDetail(String tagId) {
        Logger.d(TAG, "goToTagDetail mLastSelectedPosition" + mLastSelectedPosition);
        // Recorded so selectItem can reopen it; for example, tag "t7" at row 2 gives "t7,2". The
        // fragment tag includes the id, so each tag id is looked up separately, and a found
        // instance is still given the id again.
        mLastDetailSection = tagId + "," + mLastSelectedPosition;

        String tag = getString(R.string.tag_fragment_category_detail);
        Fragment frag = getFragmentManager().findFragmentByTag(tag + ":" + tagId);
        if (frag == null) {
            frag = new DetailFragment();
        }
        ((DetailFragment) frag).setTagId(tagId);
        getFragmentManager().beginTransaction().replace(R.id.drawer_container, frag, tag + ":" + tagId).commit();
        getFragmentManager().executePendingTransactions();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * Requests the tag categories shown in the drawer
     */
    public void ensureItems() {
        Logger.d(TAG, "ensureItems");
        EventBus.getDefault().post(new TagCategoriesRequest());
    }


}
