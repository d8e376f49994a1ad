package com.ixtedex.ui.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtedex.adapters.ItemListAdapter;
import com.ixtedex.analytics.events.SocialEvent;
import com.ixtedex.api.model.Item;
import com.ixtedex.api.model.annotations.Annotation;
import com.ixtedex.enums.SUPPORTED_VIEW_TYPES;
import com.ixtedex.interfaces.ListItemClickListener;
import com.ixtedex.tdm.R;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Horizontal feed of social cards. Each annotation is wrapped in its own single-annotation item,
 * because SocialViewItem.setData reads only annotation 0.
 */
public class SocialViewList extends FrameLayout {

    private TextView tvSocialListHeader;
    private TextView tvNewSocialEntryCount;
    private ItemListAdapter adapter;
    /**
     * Only grows while this view lives and setData does not reset it, so scrolling back over
     * positions already reached never reports again. lastEventPushTime of -1 means nothing has
     * been pushed yet.
     */
    private int maxIndexScrolledTo = 0;
    private long lastEventPushTime = -1;

    public SocialViewList(Context context) {
        this(context, null);
    }

    public SocialViewList(Context context, AttributeSet attrs) {
        this (context, attrs, 0);
    }

    public SocialViewList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_social_list, this, true);
        
        // get views
        RecyclerView rvSocialListItems = (RecyclerView) rootView.findViewById(R.id.rv_social_items);
        tvSocialListHeader = (TextView) rootView.findViewById(R.id.tv_social_list_header);
        tvNewSocialEntryCount = (TextView) rootView.findViewById(R.id.tv_new_social_entry_count);

        // set up recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        rvSocialListItems.setLayoutManager(layoutManager);
        adapter = new ItemListAdapter();
        rvSocialListItems.setAdapter(adapter);

        adapter.setListItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                // only SocialViewItems have click listeners
                if (view instanceof SocialViewItem) {
                    ((SocialViewItem)view).onItemClicked(view, position);
                }
            }
        });

        // attach OnScrollListener to recycler view to push analytic event.
        rvSocialListItems.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // A stop past the max that falls inside the 5000 ms window is skipped without
            // advancing maxIndexScrolledTo, so a later stop can still report it.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // rate limits analytic events so they don't fire too often
                // two things have to be true for newState == RecyclerView.SCROLL_STATE_IDLE state (scrolling
                //has stopped on the RecyclerView:
                // 1) how far right has the currentIndex gotten.  It has to be higher than previous
                // maxIndex scrolled to. If it has, then this check will be true.
                // 2) If push has happened, then at least 5 seconds have elapsed
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && adapter.currentIndex > maxIndexScrolledTo
                        && (lastEventPushTime == -1 || System.currentTimeMillis() - lastEventPushTime > 5000)) {
                    // update maxIndexScrolledTo
                    maxIndexScrolledTo = adapter.currentIndex;

                    // push event
                    SocialEvent event = new SocialEvent(SocialEvent.Type.FeedSwiped);
                    // Reported from 1: a currentIndex of 4 sends lastVisiblePosition 5.
                    event.lastVisiblePosition = maxIndexScrolledTo + 1;
                    event.viewType = "feed";
                    EventBus.getDefault().post(event);

                    // Taken after posting; the 5000 ms window counts from here.
                    lastEventPushTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Any other item type is only logged, and the list keeps its old contents. item.annotations is
     * iterated unchecked, so it must be non-null.
     */
    public void setData(Item item) {
        if (item != null && item.getItemType() == SUPPORTED_VIEW_TYPES.SOCIAL_LIST_VIEW) {

            // set title
            if (item.name != null) {
                tvSocialListHeader.setText(item.name);
            }

            ArrayList<Item> socialPostItems = new ArrayList<Item>();
            // wrap each annotation in its own item
            Item socialPostItem;
            for (Annotation annotation : item.annotations) {
                // create a new Item and put annotation
                socialPostItem = new Item();
                socialPostItem.internal = "social_post";
                socialPostItem.annotations = new ArrayList<Annotation>();
                socialPostItem.annotations.add(annotation);
                socialPostItem.itemType = SUPPORTED_VIEW_TYPES.SOCIAL_LIST_ITEM.type;

                socialPostItems.add(socialPostItem);
            }

            // sending the socialPostItem instead of item.
            adapter.clearList();
            adapter.setItemList(socialPostItems, 30, true);

            // if social items are present on a tablet device, see if the new social
            // card indicator should be displayed along with the number of new cards
            tvNewSocialEntryCount.setVisibility(GONE);
            if ( !socialPostItems.isEmpty() && AndroidUtils.isTablet() ) {
                // The label is hidden above, so it shows only while the count is above 0.
                int count = adapter.findAndSetNewItemEntryCount("social_posts_section", getContext(), 2);
                if (count > 0) {
                    tvNewSocialEntryCount.setText(count + "");
                    tvNewSocialEntryCount.setVisibility(VISIBLE);
                }
            }
        } else {
            Logger.e("SocialListViewItem", "wrong data type passed into this view");
        }
    }
}
