/*
 * Backs the navigation drawer list: setData turns the given tag groups into rows with fixed extra
 * entries around them, and getView shows each row's name through a cached ViewHolder. The extra
 * entries carry made-up internal ids ("feedInternal", "searchInternal", "aboutInternal").
 * updateFeedDisplayName and getIndexOfInternalId look these up alongside the real groups' ids.
 */
package com.ixtedex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtedex.api.model.TagGroup;
import com.ixtedex.tdm.R;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {

    public static class ViewHolder {
        private final View indicator;
        private final TextView textView;

        public ViewHolder(View indicator, TextView textView) {
            this.indicator = indicator;
            this.textView = textView;
        }
    }

    private ArrayList<TagGroup> mData = new ArrayList<TagGroup>();

    /**
     * Held weakly so the adapter does not keep the context alive; setData reads its string
     * resources through it.
     */
    private WeakReference<Context> mWeakContext;

    public DrawerAdapter(Context context) {
        mWeakContext = new WeakReference<Context>(context);
    }

    /**
     * Renames the feed row in place, then refreshes the list so that the new name is drawn.
     */
    public void updateFeedDisplayName(String feedDisplayName) {
        for (TagGroup d : mData) {
            if (d.internal.equals("feedInternal")) {
                d.name = feedDisplayName;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Row order is feed, then the given groups, then search on large tablets only, then about. For
     * example, three groups on a phone give five rows: feed at 0, the groups at 1 to 3 and about
     * at 4.
     */
    public void setData(ArrayList<TagGroup> data) {
        mData.clear();
        TagGroup feedTagGroup  = new TagGroup();
        feedTagGroup.name = mWeakContext.get().getResources().getString(R.string.nav_feed);
        feedTagGroup.internal = "feedInternal";
        mData.add(feedTagGroup);

        mData.addAll(data);

        if (AndroidUtils.isLargeTablet()) {
            TagGroup searchTagGroup = new TagGroup();
            searchTagGroup.name = mWeakContext.get().getResources().getString(R.string.search_title);
            searchTagGroup.internal = "searchInternal";
            mData.add(searchTagGroup);
        }

        TagGroup aboutTagGroup = new TagGroup();
        aboutTagGroup.name = mWeakContext.get().getResources().getString(R.string.nav_about);
        aboutTagGroup.internal = "aboutInternal";
        mData.add(aboutTagGroup);

        notifyDataSetChanged();
        Logger.d("DrawerAdapter", " set drawer adapter");
    }

    @Override public int getCount() {
        return mData.size();
    }

    @Override public TagGroup getItem(int position) {
        return mData.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated row gets a new holder; recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_drawer_menu, parent, false);
            ViewHolder holder = new ViewHolder(convertView.findViewById(R.id.indicator), (TextView)convertView.findViewById(R.id.txt_title));
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder)convertView.getTag();
        holder.textView.setText(mData.get(position).name);
        return convertView;
    }

    /**
     * Returns 0 when no id matches, which is the feed row's index, so an unknown id falls back to
     * the feed.
     */
    public int getIndexOfInternalId(String internalId) {
        for (int i = 0; i < mData.size(); i++) {
            TagGroup tagGroup = mData.get(i);
            if (tagGroup.internal.equalsIgnoreCase(internalId)) {
                return i;
            }
        }
        return 0;
    }
}
