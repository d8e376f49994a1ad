/*
 * Shows one tag as a header (image, title, description) taken from the tag categories, plus a list
 * of its items taken from the tag detail. A radio group switches the list between a "latest" and a
 * "most viewed" item group. setTagId chooses the tag. onResume registers for sticky events and
 * calls fetchData, which posts a TagDetailsRequest and applies any cached categories; the
 * TagDetailResponse handler then fills the list and may run a pending deep link action. The
 * options menu toggles whether the tag is in the sticky UserFeedTags and saves the feed through
 * SharedPrefsUtil. The firstLaunch flag decides whether category updates may still redraw the
 * header.
 */
package com.ixtedex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixtedex.adapters.ItemListAdapter;
import com.ixtedex.api.model.Tag;
import com.ixtedex.api.model.TagCategories;
import com.ixtedex.api.model.TagDetail;
import com.ixtedex.api.requests.TagDetailsRequest;
import com.ixtedex.api.responses.TagCategoriesResponse;
import com.ixtedex.api.responses.TagDetailResponse;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.helpers.DeepLinkHelper;
import com.ixtedex.helpers.UserFeedTags;
import com.ixtedex.interfaces.ListItemClickListener;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.widgets.AddTagWidget;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.util.SharedPrefsUtil;
import com.ixtedex.video.VideoUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class DetailFragment extends Fragment {
    /**
     * Empty until setTagId runs; onResume fetches only for a non-empty id.
     */
    private String mTagId = "";
    /**
     * Tag looked up by mTagId in the latest categories; while null, setHeader changes nothing.
     */
    private Tag mCurrentTag;

    private ImageView mHeaderImg;
    private TextView mHeaderDesc;
    private TextView mTitle;
    private View mStickyView;

    /**
     * Set in onResume; setTagId reads it to decide between fetching at once and leaving the fetch
     * to onResume.
     */
    private boolean mIsResumed;


    private ItemListAdapter mAdapter;
    private RecyclerView mListView;
    private AddTagWidget mAddImg;

    /**
     * Kept so setAddItemStatus can update the add item after the menu is inflated.
     */
    private Menu mMenu;

    private TagDetail mTagDetail;
    private TagCategories mTagCategories;


    /**
     * Internal name of the item group being listed; the radio buttons switch it between the two
     * names used in onCreateView.
     */
    private String mCurrentTagGroupInternal = "latest_item_group";
    /**
     * Cleared on pause, so setHeader fills the header only until then. New header views and a new
     * tag id set it again.
     */
    private boolean firstLaunch = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The options menu is only offered when the displayOptionsMenu resource is true.
        setHasOptionsMenu(getResources().getBoolean(R.bool.displayOptionsMenu));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // With tag selection disabled, no menu is inflated and mMenu stays null, so
        // setAddItemStatus does nothing.
        if ( ! AppConfigManager.getIsTagSelectionDisabled()) {
            inflater.inflate(R.menu.detail_menu, menu);
            mMenu = menu;
            setAddItemStatus();
        }
    }

    /**
     * Shows whether mTagId is in the user feed by setting the add item's icon and its checked
     * state.
     */
    private void setAddItemStatus() {
        if (mMenu != null) {
            MenuItem addItem = mMenu.findItem(R.id.action_add);
            if (addItem != null) {
                UserFeedTags userfeed = EventBus.getDefault().getStickyEvent(UserFeedTags.class);
                boolean isInfeed = userfeed.isInFeed(mTagId);

                Logger.d("DetailFragment", String.format("is Tag %s in feed? %s", mTagId, isInfeed));

                if (isInfeed) {
                    addItem.setIcon(R.drawable.ic_action_added);
                    addItem.setChecked(true);
                } else {
                    addItem.setIcon(R.drawable.ic_action_add);
                    addItem.setChecked(false);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == R.id.action_add) {

            UserFeedTags userfeed = EventBus.getDefault().getStickyEvent(UserFeedTags.class);

            // Toggles membership, saves the feed, then invalidates the menu so onCreateOptionsMenu
            // runs again and the icon matches the new state.
            if (userfeed.isInFeed(mTagId)) {
                userfeed.remove(mTagId);
            } else {
                userfeed.add(mTagId);
            }

            SharedPrefsUtil.updateUserFeed(getActivity(), userfeed);
            getActivity().invalidateOptionsMenu();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mListView is already set; the adapter shows a loading state
        // until the detail response arrives.
        mAdapter = new ItemListAdapter();
        mAdapter.showLoading();

        if (getView() != null) {
            mListView.setAdapter(mAdapter);
            mListView.setLayoutManager(AndroidUtils.getLayoutManager(getActivity(), mAdapter, mAdapter.getSpanSize()));
            mAdapter.setListItemClickListener(new ListItemClickListener() {
                @Override
                public void onItemClicked(View view, int position) {

                    if (mAdapter != null && position <= mAdapter.getItemCount() && position >= 0 && mAdapter.getItem(position)!= null && mAdapter.getItem(position).data != null && 
                            (mAdapter.getItem(position).data.code != null || mAdapter.getItem(position).data.internal != null)) {
                        // The item's code is played when present; when code is null, internal is
                        // used instead.
                        String itemId = (mAdapter.getItem(position).data.code == null)?mAdapter.getItem(position).data.internal:mAdapter.getItem(position).data.code;
                        VideoUtils.playVideo(getActivity(), itemId);
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail, container, false);
        // New views start with an unfilled header, so the flag is reset to let setHeader fill
        // them.
        firstLaunch = true;

        mHeaderImg = (ImageView) v.findViewById(R.id.img);
        mHeaderDesc = (TextView) v.findViewById(R.id.txt_description);
        mTitle = (TextView)v.findViewById(R.id.txt_title);
        mStickyView = v.findViewById(R.id.group_container);

        // The group container is treated as the RadioGroup; the null check covers a layout without
        // it.
        RadioGroup radioGroup = (RadioGroup)mStickyView;
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int check) {

                    // Each choice stores the group name and refreshes the list; any other checked
                    // id is ignored.
                    switch (check) {
                        case R.id.btn_recent:
                            mCurrentTagGroupInternal = "latest_item_group";
                            updateAdapter();
                            break;
                        case R.id.btn_popular:
                            mCurrentTagGroupInternal = "most_viewed_episode_item_group";
                            updateAdapter();
                            break;
                    }
                }
            });
        }

        mListView = ((RecyclerView)v.findViewById(android.R.id.list));


        // The add widget is shown only on large tablets with tag selection enabled; otherwise
        // mAddImg stays null and onResume skips it.
        if (AndroidUtils.isLargeTablet() && !AppConfigManager.getIsTagSelectionDisabled()) {
            mAddImg = (AddTagWidget) v.findViewById(R.id.img_add);
            if (mAddImg != null) {
                mAddImg.setVisibility(View.VISIBLE);
            }
        } //end tablet

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        mIsResumed = true;
        // The isRegistered check keeps the same subscriber from being registered twice.
        if( ! EventBus.getDefault().isRegistered(this)) {
            // Registering sticky delivers any cached categories to onEventMainThread right away.
            EventBus.getDefault().registerSticky(this);
        }

        Logger.d("DetailFragment", "resumed::"+mTagId);

        if (!TextUtils.isEmpty(mTagId)) {
            fetchData();

            if (mAddImg != null) {
                mAddImg.setTagId(mTagId);
            }
        }

    }

    /**
     * Always posts a new detail request, and applies cached categories at once so the header does
     * not wait for a new response.
     */
    private void fetchData() {
        TagCategoriesResponse<TagCategories> stickyCategories =
                EventBus.getDefault().getStickyEvent(TagCategoriesResponse.class);

        EventBus.getDefault().post(new TagDetailsRequest(mTagId));

        if (stickyCategories != null) {
            updateCategories(stickyCategories.data);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Clearing the flag stops later category events from redrawing the header. Only new views
        // or a different tag id set it again.
        EventBus.getDefault().unregister(this);
        firstLaunch = false;
    }

    /**
     * Even an error response passes its data on; updateCategories ignores null data.
     */
    public void onEventMainThread(TagCategoriesResponse<TagCategories> response){

            if (response.hasError()) {
                Logger.e("DetailFragment", "TODO handle category load failure");
            }
            updateCategories(response.data);
    }

    private void updateCategories(TagCategories tagCategories) {
        // Null data keeps the previous categories and header.
        if (tagCategories != null) {
            mTagCategories = tagCategories;
            Logger.d("DetailFragment", "TagCategories event");
            mCurrentTag = mTagCategories.findTagById(mTagId);
            setHeader();
        }
    }

    public void onEventMainThread(TagDetailResponse<TagDetail> tagDetailResponse) {
        Logger.d("DetailFragment", "received tag detail response");
        // On success, the detail is stored and the list is refreshed. Deep link action 1 then runs
        // if actions are pending, so a deep link waits until the detail has loaded.
        if (!tagDetailResponse.hasError()) {
            mTagDetail = tagDetailResponse.data;
            updateAdapter();

            if( DeepLinkHelper.hasPendingDeepLinkActions() ) {
                Logger.d("DetailFragment", "[DP] performing deeplink from detail fragment");
                DeepLinkHelper.performDeepLinkAction(1);
            }
        } else {
            Logger.e("DetailFragment", "error response from tagDetail::" + tagDetailResponse.getErrorMessage());
            // On failure, the list switches from loading to an empty state with the error text.
            if (mAdapter != null) {
                mAdapter.setEmptyTextResId(R.string.error_tag_detail);
                mAdapter.displayAsEmpty();
            }
        }
    }

    /**
     * Shows the items of the group whose internal name matches mCurrentTagGroupInternal. It does
     * nothing until both the adapter and the detail exist, so a radio change before the detail
     * arrives is applied later when the response comes.
     */
    private void updateAdapter() {
        if (mAdapter!=null && mTagDetail!=null) {
            mAdapter.setItemList(mTagDetail.itemGroups.get(mTagDetail.getItemGroupIndexForInternal(mCurrentTagGroupInternal)).items, -1, false);
        }
    }


    private void setHeader() {

        // Only while firstLaunch is true; after a pause, later category events leave the header as
        // it is.
        if (firstLaunch) {
            if (mCurrentTag != null) {
                Logger.d("DetailFragment", "setHeader :" + mCurrentTag.internal);

                if (mHeaderImg != null) {
                    String url = null;

                    // Tablets use the banner image and phones the regular image; an empty url
                    // leaves the image view unchanged.
                    if( AndroidUtils.isTablet() ) {
                        url = mCurrentTag.bannerUrl;
                    } else {
                        url = mCurrentTag.imageUrl;
                    }

                    Logger.d("DetailFragment", "Header Image Height::" + mHeaderImg.getHeight() + " description height::" + mHeaderDesc.getHeight());
                    Logger.d("DetailFragment", "bannerURL::" + url);

                    if (!TextUtils.isEmpty(url)) {
                        Picasso.with(getActivity()).load(url).into(mHeaderImg);
                    } else {
                        Logger.d("DetailFragment", "empty image");
                    }
                }
                if (mHeaderDesc != null) {

                    // An empty description or name hides its view with GONE, so it takes no space
                    // in the layout.
                    if (!TextUtils.isEmpty(mCurrentTag.description)) {
                        mHeaderDesc.setText(mCurrentTag.description);
                        mHeaderDesc.setVisibility(View.VISIBLE);
                    } else {
                        mHeaderDesc.setVisibility(View.GONE);
                    }
                }

                if (mTitle != null) {
                    if (!TextUtils.isEmpty(mCurrentTag.name)) {
                        mTitle.setText(mCurrentTag.name);
                        mTitle.setVisibility(View.VISIBLE);
                    } else {
                        mTitle.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    /**
     * A different id resets firstLaunch so the new tag's header gets drawn; an equal id leaves the
     * flag alone. Once the fragment has resumed, the data is fetched here straight away; before
     * that, onResume does the fetch.
     */
    public void setTagId(String tagId){
        Logger.d("DetailFragment", "set tag ID::"+ tagId + " is Resumed::"+ mIsResumed);
        if (!TextUtils.equals(mTagId, tagId)) {
            firstLaunch = true;
        }
        mTagId = tagId;

        if (mIsResumed) {
            fetchData();
        }
    }

}
