/*
 * Feeds a view pager with one CategoryDetailFragment page per tag group taken from a TagCategories
 * object. It also maps internal ids to page positions and positions to tag ids. setData replaces
 * the group list and triggers a refresh, and getItem, getPageTitle and the lookups all index that
 * same list. When the pager settles on a new primary page, the optional dots indicator is redrawn
 * with that page's index and group name.
 */
package com.ixtedex.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ixtedex.api.model.Tag;
import com.ixtedex.api.model.TagCategories;
import com.ixtedex.api.model.TagGroup;
import com.ixtedex.fragments.CategoryDetailFragment;
import com.ixtedex.ui.widgets.ViewPagerDotsIndicator;
import com.ixtedex.util.Logger;

import java.util.ArrayList;

public class CategoryViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Starts at -1 so that the first setPrimaryItem call, even for page 0, counts as a change and
     * draws the indicator.
     */
    private int currentPosition = -1;
    private ViewPagerDotsIndicator mIndicator;

    private ArrayList<TagGroup> mTagGroups = new ArrayList<>();

    public CategoryViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Returning null means the pager stores no bundle of page fragment states for this adapter.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }


    @Override
    public Fragment getItem(int position) {
        CategoryDetailFragment categoryFragment = new CategoryDetailFragment();
        Logger.d("CAT", "getItem for position :"+position);
        categoryFragment.setTagGroup(mTagGroups.get(position));
        return categoryFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTagGroups.get(position).name;
    }

    public String getTagGroupInternalId(int position) {
        return mTagGroups.get(position).internal;
    }

    public int getTagGroupSize(int position) {
        if (mTagGroups != null) {
            if (mTagGroups.get(position) != null) {
                if (mTagGroups.get(position).tags != null) {
                    return mTagGroups.get(position).tags.size();
                }
            }
        }
        return 0;
    }

    /**
     * Matches the internal id case-insensitively and returns 0, the first page, when nothing
     * matches, so a miss looks the same as a hit at index 0.
     */
    public int getTagGroupIdPosition(String internalId) {
        for (int i = 0; i < mTagGroups.size(); i++) {
            TagGroup tagGroup = mTagGroups.get(i);
            if (tagGroup.internal.equalsIgnoreCase(internalId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns null rather than throwing when either index is past the end, or when the group, its
     * tag list or the tag is null.
     */
    public String getTagDetailInternalId(int categoryPosition, int detailPosition) {
        if (categoryPosition < mTagGroups.size()) {
            TagGroup tagGroup = mTagGroups.get(categoryPosition);
            if (tagGroup != null && tagGroup.tags != null) {
                if (detailPosition < tagGroup.tags.size()) {
                    Tag tag =  tagGroup.tags.get(detailPosition);
                    if (tag != null) {
                        return tag.internal;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return mTagGroups.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this again and again for the same page, so the indicator is redrawn only
        // when the position changes.
        if (position != currentPosition) {
            currentPosition = position;
            if (mIndicator != null) {
                mIndicator.draw(position, mTagGroups.get(position).name);
            }
        }
    }

    public void setIndicator(ViewPagerDotsIndicator indicator) {
        mIndicator = indicator;
    }

    public void setData(TagCategories tagCategories) {
        mTagGroups = tagCategories.groups;
        notifyDataSetChanged();
    }
}
