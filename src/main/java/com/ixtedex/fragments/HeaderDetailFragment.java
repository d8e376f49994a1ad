/*
 * Shows the items of one user-feed section, picked by an id, in a RecyclerView under an optional
 * title. The id and title come from createInstance arguments, with saved instance state as
 * fallback and as the store across recreation. While resumed the fragment is a sticky event
 * subscriber, so the latest UserFeedResponse reaches onEventMainThread, which fills the adapter
 * from the section whose internal name matches the id, or shows an empty or error state. Tapping a
 * row plays that item's video.
 */
package com.ixtedex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtedex.adapters.ItemListAdapter;
import com.ixtedex.api.model.Group;
import com.ixtedex.api.model.Section;
import com.ixtedex.api.model.UserFeed;
import com.ixtedex.api.responses.UserFeedResponse;
import com.ixtedex.interfaces.ListItemClickListener;
import com.ixtedex.tdm.R;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.video.VideoUtils;

import de.greenrobot.event.EventBus;

public class HeaderDetailFragment extends Fragment {

    private String mId;
    private String mTitle;
    private RecyclerView mListView;
    /**
     * Passed as the limit to setItemList for the matched section's items.
     */
    private final int displayCount = 100;
    private ItemListAdapter mAdapter;

    public static HeaderDetailFragment createInstance(String headerId, String title) {
        Bundle args = new Bundle();
        args.putString("keyId", headerId);
        args.putString("keyTitle", title);
        HeaderDetailFragment frag = new HeaderDetailFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sticky registration delivers the last posted feed response at once, so a feed loaded
        // before this screen opened still fills the list.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering while paused means feed responses posted then are not handled here; the
        // sticky copy arrives on the next resume.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("keyId", mId);
        outState.putString("keyTitle", mTitle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Restored values replace those read in onCreate; a missing key yields an empty string
        // instead of null.
        if (savedInstanceState != null) {
            mId = savedInstanceState.getString("keyId", "");
            mTitle = savedInstanceState.getString("keyTitle", "");
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mId = getArguments().getString("keyId", "");
            mTitle = getArguments().getString("keyTitle", "");
        }
        // Saved state is consulted only when the arguments left the id or the title empty.
        if ((TextUtils.isEmpty(mId) || TextUtils.isEmpty(mTitle)) && savedInstanceState != null) {
            mId = savedInstanceState.getString("keyId", "");
            mTitle = savedInstanceState.getString("keyTitle", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_header_detail, container, false);
        mListView = (RecyclerView) v.findViewById(android.R.id.list);

        TextView titleView = (TextView) v.findViewById(R.id.txt_title);

        if (titleView != null && !TextUtils.isEmpty(mTitle)) {
            titleView.setText(mTitle);
        }

        // An adapter that already exists is reused when the view is recreated, and it is set to
        // show loading again until a feed event arrives.
        if (mAdapter == null) {
            mAdapter = new ItemListAdapter();
        }
        mListView.setAdapter(mAdapter);
        mListView.setLayoutManager(AndroidUtils.getLayoutManager(getActivity(), mAdapter, mAdapter.getSpanSize()));
        mAdapter.showLoading();
        mAdapter.setListItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                if(mAdapter.getItem(position)!= null) {
                    VideoUtils.playVideo(getActivity(), mAdapter.getItem(position).data.code);
                }
            }
        });
        return v;

    }

    /**
     * An empty id skips the success path entirely, so the list keeps showing loading unless an
     * error response arrives.
     */
    public void onEventMainThread(UserFeedResponse<UserFeed> eResponse) {
        Logger.d("HeaderDetailFragment", "onEventMainThread : navType id::" + mId);

        if (!eResponse.hasError() && !TextUtils.isEmpty(mId)) {
            if (mAdapter != null) {
                for (Group group : eResponse.data.groups) {
                    for (Section section : group.sections) {
                        // Matches case-insensitively; break leaves only the inner loop, so a
                        // matching section in a later group replaces the list set here.
                        if (mId.equalsIgnoreCase(section.internal)) {
                            mAdapter.setItemList(section.items, displayCount, false);
                            break;
                        }
                    }
                }
                // No matching section (or no rows in it) shows the empty text.
                if (mAdapter.getItem(0) == null) {
                    // Also reached when a section matched but its item list yielded no first row.
                    mAdapter.displayAsEmpty();
                }
            }
        } else {
            if (mAdapter != null) {
                // Error responses swap in the feed error message before the empty state is shown.
                mAdapter.setEmptyTextResId(R.string.error_user_feed_msg);
                mAdapter.displayAsEmpty();
            }
        }
    }

}
