/*
 * Shows tag categories as swipeable pages in a ViewPager with a dots indicator, built from a
 * TagCategoriesResponse that arrives through EventBus. onResume registers for sticky events and
 * asks for categories when needed, and onEventMainThread builds the adapter, installs a page
 * listener and moves to the page for the current section. The section starts as the
 * "extraPosition" argument from createInstance and is then changed by page selection or
 * setSection. When the chosen category holds exactly one entry, a DetailFragment for that entry
 * replaces the drawer container. Position and name lookups go through the adapter and return 0 or
 * null until it exists.
 */
package com.ixtedex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtedex.adapters.CategoryViewPagerAdapter;
import com.ixtedex.analytics.events.ViewEvent;
import com.ixtedex.api.model.TagCategories;
import com.ixtedex.api.requests.TagCategoriesRequest;
import com.ixtedex.api.responses.TagCategoriesResponse;
import com.ixtedex.helpers.DeepLinkHelper;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.events.DrawerUpdateEvent;
import com.ixtedex.ui.widgets.ViewPagerDotsIndicator;
import com.ixtedex.util.Logger;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.text.WordUtils;

public class CategoryFragment extends Fragment {

    private final String TAG = "[DP] categoryFragment";

    private ViewPager mViewPager;
    private ViewPagerDotsIndicator mDotsIndicator;

    /**
     * Internal id of the tag group the pager should show or is showing; it comes from the
     * arguments, the selected page or setSection, and can be null.
     */
    private String mSection;
    /**
     * Page index derived from mSection when categories arrive; it stays 0 until then.
     */
    private int mNavToPosition = 0;

    /**
     * The section is stored under "extraPosition", the key onCreate and onEventMainThread read
     * back.
     */
    public static CategoryFragment createInstance(String section){
        CategoryFragment frag = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString("extraPosition", section);
        frag.setArguments(args);
        return frag;
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, so input
     * travels in the arguments Bundle rather than constructor parameters.
     */
    public CategoryFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the cached response before registering. registerSticky delivers any cached
        // TagCategoriesResponse to onEventMainThread straight away, so a request is posted only
        // when nothing is cached yet or the cached response is an error.
        TagCategoriesResponse response = EventBus.getDefault().getStickyEvent(TagCategoriesResponse.class);
        EventBus.getDefault().registerSticky(this);
        if (response == null || response.hasError()) {
            EventBus.getDefault().post(new TagCategoriesRequest());
        }

        Logger.d(TAG, "onResume navType:" + mSection);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with registerSticky in onResume, so responses posted while paused are not
        // delivered here; the next onResume receives the cached one instead.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields, mSection included, when the activity is
        // re-created.
        setRetainInstance(true);

        Logger.d(TAG, "CategoryFragment.onCreate last known navType::"+mSection);
        if (getArguments() != null) {
            // The empty default applies when the key is absent.
            mSection = getArguments().getString("extraPosition", "");
            Logger.d(TAG, "onCreate setting navType::"+mSection);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);

        mViewPager = (ViewPager) v.findViewById(R.id.pager);
        mDotsIndicator = (ViewPagerDotsIndicator) v.findViewById(R.id.view_pager_indicator);
        mDotsIndicator.inflate(getActivity(), R.layout.widget_viewpager_indicator, true);

        Logger.d(TAG, "CategoryFragment.onCreateView");
        return v;
    }

    /**
     * A sticky response can be delivered before any view exists; it is skipped here, and the next
     * sticky registration delivers it again.
     */
    public void onEventMainThread(TagCategoriesResponse<TagCategories> response){
        if(mViewPager==null)
            return;

        // An error response leaves the pager and its current pages unchanged.
        if (response.hasError()) {
            Logger.e(TAG, "TODO: error loading tagCategories");
        } else {
            Logger.d(TAG, "CategoryFragment.onEventMainThread");

            // The adapter is built only once; later responses, such as the sticky redelivery on
            // each resume, reuse the existing pages and only redo the listener and navigation
            // below.
            if (mViewPager.getAdapter() == null) {
                CategoryViewPagerAdapter categoryViewPagerAdapter = new CategoryViewPagerAdapter(getChildFragmentManager());
                categoryViewPagerAdapter.setData(response.data);
                mViewPager.setAdapter(categoryViewPagerAdapter);
                // Keeps one page on each side of the current one alive.
                mViewPager.setOffscreenPageLimit(1);
                categoryViewPagerAdapter.notifyDataSetChanged();

                // add number of dots based on number of screens
                mDotsIndicator.addDots(R.drawable.dot, categoryViewPagerAdapter.getCount());
                categoryViewPagerAdapter.setIndicator(mDotsIndicator);
            }

            // Setting the listener replaces the previous one, so repeated responses leave only one
            // listener active.
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    Logger.d(TAG, "CategoryFragment.onPageSelected() :" + position);

                    //set the tagName we have navigated to
                    mSection = getTagGroupNameForPosition(position);

                    if (getActivity() != null) {
                        EventBus.getDefault()
                            .post(new ViewEvent(ViewEvent.Type.ScreenView, getString(R.string.analytic_category_prefix) +
                                WordUtils.uncapitalize(mSection)));
                    }


                    // don't update while we have pending deep link nav actions
                    if( ! DeepLinkHelper.hasPendingDeepLinkActions() ) {
                        EventBus.getDefault().post(new DrawerUpdateEvent(mSection));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {}
            });

            // Falls back to the raw argument, without a default, when the section was never set or
            // a page selection produced null.
            if (mSection == null) {
                if (getArguments()!=null) {
                    mSection = getArguments().getString("extraPosition");
                    Logger.d(TAG, "update navType from arguments::"+mSection);
                }
            }

            // For example, a section naming the third group gives 2; without an adapter this is 0.
            mNavToPosition = getPositionForTagGroupName(mSection);
            Logger.d(TAG, String.format("Index for navType: %s is %d", mSection, mNavToPosition));


            // When this changes the page, the listener fires and overwrites mSection with the
            // adapter's id for that page.
            mViewPager.setCurrentItem(mNavToPosition);


            // a category with a single entry goes straight to its detail
            if (getTagGroupSize(mNavToPosition) == 1) {
                String detailId = getDetailId(mNavToPosition, 0);
                if (detailId != null) {
                    goToTagDetail(detailId);
                }
            }
        }
    }

    /**
     * Writes the detail id over "extraPosition", so a later read of the arguments yields the
     * detail id instead of the section. Each detail id gets its own fragment tag, so re-opening
     * the same id reuses that fragment, and the transaction is committed without a back stack
     * entry.
     */
    private void goToTagDetail(String tagId) {
        if (getActivity() != null) {
            getArguments().putString("extraPosition", tagId);
            Logger.d(TAG, "Going to tagDetail: "+tagId);
            String tag = getString(R.string.tag_fragment_category_detail);
            //the detail fragment may already be hanging around, so re-use it
            Fragment frag = getActivity().getSupportFragmentManager().findFragmentByTag(tag + ":" + tagId);
            if (frag==null)
                frag = new DetailFragment();

            ((DetailFragment)frag).setTagId(tagId);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.drawer_container, frag, tag + ":" + tagId).commit();
        }
    }

    /**
     * Returns 0 when no adapter is set.
     */
    public int getTagGroupSize(int position) {
        int tagGroupSize = 0;
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            CategoryViewPagerAdapter categoryViewPagerAdapter = (CategoryViewPagerAdapter) mViewPager.getAdapter();
            tagGroupSize = categoryViewPagerAdapter.getTagGroupSize(position);
        }
        return tagGroupSize;
    }

    /**
     * Returns null when no adapter is set; otherwise the adapter resolves the entry at
     * detailPosition within the category at categoryPosition.
     */
    public String getDetailId(int categoryPosition, int detailPosition) {
        String tagDetailInternalId = null;
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            CategoryViewPagerAdapter categoryViewPagerAdapter = (CategoryViewPagerAdapter) mViewPager.getAdapter();
            tagDetailInternalId = categoryViewPagerAdapter.getTagDetailInternalId(categoryPosition, detailPosition);
        }
        return tagDetailInternalId;
    }

    /**
     * Returns 0, the first page, when no adapter is set, and logs that case as an error.
     */
    public int getPositionForTagGroupName(String section) {
        Logger.d(TAG, "getPositionForTagGroupName :" + section);

        int position = 0;
        if(mViewPager != null && mViewPager.getAdapter() != null) {
            CategoryViewPagerAdapter categoryViewPagerAdapter = (CategoryViewPagerAdapter) mViewPager.getAdapter();
            position = categoryViewPagerAdapter.getTagGroupIdPosition(section);
        } else {
            Logger.e(TAG, String.format("No position found for %s", section));
        }
        return position;
    }

    /**
     * Returns null when no adapter is set, which the page listener then stores in mSection.
     */
    private String getTagGroupNameForPosition(int position) {
        String tagGroupName = null;
        if(mViewPager != null && mViewPager.getAdapter() != null) {
            CategoryViewPagerAdapter categoryViewPagerAdapter = (CategoryViewPagerAdapter)mViewPager.getAdapter();
            tagGroupName = categoryViewPagerAdapter.getTagGroupInternalId(position);
        }
        return tagGroupName;
    }

    /**
     * When no view exists yet, only the value is kept, and it is applied when the next categories
     * response arrives.
     */
    public void setSection(String section) {
        Logger.d(TAG, "SetSection " + section);
        this.mSection = section;
        if (mViewPager != null) {
            mViewPager.setCurrentItem(getPositionForTagGroupName(mSection));
        }
    }
}
