/*
 * Lists the tags of a TagGroup in a RecyclerView and opens a tag's detail when it is tapped. The
 * adapter is created lazily by onCreate or setTagGroup, whichever runs first, so data can be
 * pushed before the view exists. A tap posts a screen-view analytics event. It then shows the tag
 * through a NavigationEvent on tablets, or in a new DetailActivity on phones.
 */
package com.ixtedex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtedex.activities.DetailActivity;
import com.ixtedex.adapters.ItemListAdapter;
import com.ixtedex.analytics.events.ViewEvent;
import com.ixtedex.api.model.TagGroup;
import com.ixtedex.interfaces.ListItemClickListener;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.events.NavigationEvent;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;

import de.greenrobot.event.EventBus;

public class CategoryDetailFragment extends Fragment {
	private RecyclerView mListView;
	/**
	 * Outlives the view: it is created once and kept, so data set before onCreateView still
	 * appears.
	 */
	private ItemListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setTagGroup may already have created the adapter, so one is only built here when none
		// exists.
		if(mAdapter==null){
			mAdapter = new ItemListAdapter();
			mAdapter.setEmptyTextResId(R.string.category_empty_msg);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d("CAT", "onCreateView" + this);
		View v = inflater.inflate(R.layout.widget_recycler_view, container, false);
		mListView = (RecyclerView) v.findViewById(android.R.id.list);
		// The layout manager comes from AndroidUtils and uses the adapter's span size, so the list
		// layout follows the adapter.
		if(mListView!=null && mAdapter!=null){
			mListView.setAdapter(mAdapter);
			mListView.setLayoutManager(AndroidUtils.getLayoutManager(getActivity(), mAdapter, mAdapter.getSpanSize()));

			mAdapter.setListItemClickListener(new ListItemClickListener() {
				@Override
				public void onItemClicked(View childView, int position) {
					if(mAdapter != null){
						// The position is resolved through the adapter at tap time. A null wrapper
						// is logged and the tap is ignored.
						final ItemListAdapter.ItemWrapper iw = mAdapter.getItem(position);
						if(iw != null){
							// Post the screenview Event for analytics
							EventBus.getDefault().post(new ViewEvent(ViewEvent.Type.ScreenView, getActivity().getResources().getString(R.string.analytic_tag_prefix) + iw.tag.internal));

							// On tablets only the tag id goes to the host, through a
							// NavigationEvent. Phones start DetailActivity with both the id and
							// the title.
							if (AndroidUtils.isTablet()) {
								Bundle bundle = new Bundle();
								bundle.putString("extraTagId", iw.tag.internal);
								NavigationEvent event = new NavigationEvent(0, NavigationEvent.NAV_SECTION.TAG_DETAIL_FRAGMENT, bundle);
								EventBus.getDefault().post(event);
							} else {
								Intent i = new Intent(getActivity(), DetailActivity.class);
								i.putExtra("extraTagId", iw.tag.internal);
								i.putExtra("extraTitle", iw.tag.name);
								startActivity(i);
							}
						}else{
							Logger.e("CAT", "could not retrieve data from adapter");
						}
					}
				}
			});
		}

		return v;
	}

	/**
	 * Creates the adapter if this runs before onCreate, then hands it the group. This works
	 * whether or not the view exists yet.
	 */
	public void setTagGroup(TagGroup tagGroup){
		Logger.d("CAT", "setTagGroup ::"+tagGroup+ " listView ::"+mListView+ " mAdapter ::"+mAdapter+" frag::"+this);
		if(mAdapter==null){
			mAdapter = new ItemListAdapter();
			mAdapter.setEmptyTextResId(R.string.category_empty_msg);
		}
		mAdapter.setTagData(tagGroup);
	}

}
