package com.ixtedex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtedex.adapters.ItemListAdapter;
import com.ixtedex.api.model.UserFeed;
import com.ixtedex.api.requests.UserFeedRequest;
import com.ixtedex.api.responses.UserFeedResponse;
import com.ixtedex.helpers.DeepLinkHelper;
import com.ixtedex.interfaces.ListItemClickListener;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.widgets.SectionContentItem;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.video.VideoUtils;

import de.greenrobot.event.EventBus;

/**
 * The personalised feed. Every group of the UserFeedResponse is listed through the adapter, which
 * picks phone rows or, on tablets, one horizontal container per section.
 */
public class UserFeedFragment extends Fragment {

    private RecyclerView mListView;
    private ItemListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.widget_recycler_view, container, false);
        mListView = (RecyclerView) v.findViewById(android.R.id.list);

        // The adapter outlives view recreation and is attached again to each new RecyclerView.
        if (mAdapter == null) {
            mAdapter = new ItemListAdapter();
            mAdapter.setEmptyTextResId(R.string.error_user_feed_msg);
        }
        mListView.setAdapter(mAdapter);
        mListView.setLayoutManager(AndroidUtils.getLayoutManager(getActivity(), mAdapter, mAdapter.getSpanSize()));
        // The loading state shows until a UserFeedResponse arrives.
        mAdapter.showLoading();
        mAdapter.setListItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                // Only video rows play. Header and container rows carry no item, and the
                // containers handle their own clicks.
                if (view instanceof SectionContentItem) {
                    VideoUtils.playVideo(getActivity(), mAdapter.getItem(position).data.code);
                }
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Plain registration plus a request: MKRApi answers with its cached feed while it is
        // fresh and fetches otherwise, so each resume binds the feed once.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new UserFeedRequest());
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(UserFeedResponse<UserFeed> eResponse) {
        Logger.d("UserFeedFragment", "onEventMainThread user feed");

        if (!eResponse.hasError()) {
            mAdapter.setUserFeed(eResponse.data, true);
            // setGroupData hides the spinner only when it adds a section, so a feed without
            // rows shows the empty text here.
            if (mAdapter.getItem(0) == null) {
                mAdapter.displayAsEmpty();
            }

            // Video deep links open the feed first; the playback action waits for its playlist.
            if (DeepLinkHelper.hasPendingDeepLinkActions()) {
                Logger.d("UserFeedFragment", "[DP] performing deeplink from user feed fragment");
                DeepLinkHelper.performDeepLinkAction(1);
            }
        } else {
            Logger.e("UserFeedFragment", "error response from user feed::" + eResponse.getErrorMessage());
            mAdapter.displayAsEmpty();
        }
    }

}
