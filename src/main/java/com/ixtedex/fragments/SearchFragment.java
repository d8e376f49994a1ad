package com.ixtedex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtedex.adapters.ItemListAdapter;
import com.ixtedex.analytics.events.UserEvent;
import com.ixtedex.api.model.Search;
import com.ixtedex.api.requests.SearchRequest;
import com.ixtedex.api.responses.SearchResponse;
import com.ixtedex.interfaces.ListItemClickListener;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.widgets.SectionContentItem;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.video.VideoUtils;

import de.greenrobot.event.EventBus;

/**
 * A query field over a result list. Declared in activity_search and opened from the drawer on
 * large tablets, so it keeps the no-argument constructor and needs no arguments.
 */
public class SearchFragment extends Fragment {

    private static final String TAG = "SearchFragment";

    private EditText mSearchInput;
    private RecyclerView mListView;
    private ItemListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        mListView = (RecyclerView) v.findViewById(android.R.id.list);
        mSearchInput = (EditText) v.findViewById(R.id.input_search);

        // The adapter outlives view recreation and is attached again to each new RecyclerView.
        // Before the first query the list shows neither the spinner nor the empty text.
        if (mAdapter == null) {
            mAdapter = new ItemListAdapter();
            mAdapter.displayEmptyText(false);
            mAdapter.hideLoading();
        }
        mListView.setAdapter(mAdapter);
        mListView.setLayoutManager(AndroidUtils.getLayoutManager(getActivity(), mAdapter, mAdapter.getSpanSize()));
        mAdapter.setListItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                // Only video rows play.
                if (view instanceof SectionContentItem) {
                    VideoUtils.playVideo(getActivity(), mAdapter.getItem(position).data.code);
                }
            }
        });

        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions can arrive with a null event, so Search is checked by actionId and
                // hardware Enter by key code.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        return v;
    }

    /**
     * An empty query sends nothing. Otherwise the spinner shows until the SearchResponse arrives.
     */
    private void search(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        Logger.d(TAG, "search query::" + query);
        mAdapter.displayEmptyText(true);
        mAdapter.showLoading();
        EventBus.getDefault().post(new SearchRequest(query));
        EventBus.getDefault().post(new UserEvent(UserEvent.Type.Search, query));

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // SearchResponse is not sticky, so a result arriving while paused is lost.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(SearchResponse<Search> response) {
        if (!response.hasError()) {
            mAdapter.setEmptyTextResId(R.string.search_no_results);
            // No headers: a header tap opens a section of the user feed, not of these results.
            mAdapter.setGroupData(response.data.groups, false);
            // setGroupData hides the spinner only when it adds a section, so a result without
            // rows shows the empty text here.
            if (mAdapter.getItem(0) == null) {
                mAdapter.displayAsEmpty();
            }
        } else {
            Logger.e(TAG, "error response from search::" + response.getErrorMessage());
            mAdapter.setEmptyTextResId(R.string.error_search_msg);
            mAdapter.displayAsEmpty();
        }
    }

}
