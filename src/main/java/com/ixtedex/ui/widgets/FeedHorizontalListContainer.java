/*
 * Shows a feed Section as a header, an optional new-entry badge and a horizontal two-row
 * RecyclerView grid fed by an ItemListAdapter. setData marks the first item as a large video that
 * spans both rows, fills the adapter and header, and asks the adapter how many entries are new.
 * Item clicks go through performClick, which plays the item or, in remove mode, removes it and
 * requests a fresh user feed over EventBus. The add button, when present, posts a feed request and
 * a drawer update.
 */
package com.ixtedex.ui.widgets;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtedex.adapters.ItemListAdapter;
import com.ixtedex.api.model.Section;
import com.ixtedex.api.requests.UserFeedRequest;
import com.ixtedex.api.responses.UserFeedResponse;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.enums.SUPPORTED_VIEW_TYPES;
import com.ixtedex.interfaces.ListItemClickListener;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.events.DrawerUpdateEvent;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.util.MakerUtils;
import com.ixtedex.video.VideoUtils;

import de.greenrobot.event.EventBus;

public class FeedHorizontalListContainer extends FrameLayout {

    private final TextView tvFeedListHeader;
    private final TextView tvNewEntryCount;
    private AddTagWidget mAddBtn;

    public FeedHorizontalListContainer(Context context) {
        this(context, null);
    }

    public FeedHorizontalListContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Share of the shorter screen side used for sizing: 0.7 on large tablets, 0.9 elsewhere.
     */
    public static final float LARGE_VIDEO_ITEM_SCREEN_WIDTH_RATIO = AndroidUtils.isLargeTablet() ? 0.7f : 0.9f;

    public FeedHorizontalListContainer(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        View rootView = LayoutInflater.from(context).inflate(R.layout.feed_horizontal_list, this, true);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_feed_horizontal_list);
        tvFeedListHeader = (TextView) rootView.findViewById(R.id.tv_feed_horizontal_list_header);
        tvNewEntryCount = (TextView) rootView.findViewById(R.id.tv_new_entry_count);
        // The add button is looked up only when tag selection is enabled; otherwise mAddBtn stays
        // null and setData skips it.
        if (!AppConfigManager.getIsTagSelectionDisabled()) {
            mAddBtn = (AddTagWidget) rootView.findViewById(R.id.img_add_content);
            mAddBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d("ADDBTN", "OnClick");
                    EventBus.getDefault().post(new UserFeedRequest());
                    EventBus.getDefault().post(new DrawerUpdateEvent("feedInternal"));
                }
            });
        }

        // 16:9 height for the given width
        int videoItemHeight = (int) (0.5625F * usableScreenWidth);
        // Example: a 1080 × 1920 screen gives usableScreenWidth 1080 × 0.9 = 972, so the list is
        // (int)(0.5625 × 972) = 546 px tall.
        recyclerView.getLayoutParams().height = videoItemHeight;
        // In a horizontal GridLayoutManager, the two spans are rows, so items fill columns two at
        // a time.
        final GridLayoutManager manager = new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The first item takes both rows, giving one tall lead card followed by pairs of
                // smaller ones.
                return position == 0 ? 2 : 1;
            }
        });
        adapter = new ItemListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);
        adapter.isUserFeed = true;
        adapter.setListItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                performClick(view, position);
            }
        });
    }

    /**
     * Passed to the adapter when it counts new entries for the section.
     */
    private final int MINUTES_THRESHOLD = 2;
    private ItemListAdapter adapter;
    /**
     * Static fields initialize in textual order, so the ratio declared above is already set here.
     * The shorter side keeps the size the same in portrait and landscape.
     */
    private static final int usableScreenWidth = (int) (Math.min(AndroidUtils.getScreenPixels().x,
            AndroidUtils.getScreenPixels().y) * LARGE_VIDEO_ITEM_SCREEN_WIDTH_RATIO);

    public void setData(boolean addButtonEnabled, Section section) {
        // add btn
        if (mAddBtn != null) {
            // The add button is set up even when the section has no items, but not without one.
            if (addButtonEnabled && section != null) {
                mAddBtn.setVisibility(View.VISIBLE);
                mAddBtn.setTagId(section.internal);
            } else {
                mAddBtn.setVisibility(View.GONE);
            }
        }

        // items
        if (section == null || section.items == null || section.items.isEmpty()) {
            return;
        }
        // Changes the caller's first item in place so the adapter renders it with the large video
        // detail type.
        section.items.get(0).itemType = SUPPORTED_VIEW_TYPES.ITEM_TYPE_LARGE_VIDEO_DETAIL.type;
        adapter.clearList();
        adapter.setItemList(section.items, -1, true);
        // With neither a name nor a matching tag name, the header keeps whatever text it already
        // had.
        if (section.name != null) {
            tvFeedListHeader.setText(section.name);
        } else if (section.internal != null) {
            String titleFromTagsList = MakerUtils.findTagNameById(section.internal);
            if (titleFromTagsList != null) {
                tvFeedListHeader.setText(titleFromTagsList);
            }
        }

        // Hidden first so a reused container never shows an earlier section's count; it is shown
        // again only for a positive count.
        tvNewEntryCount.setVisibility(View.GONE);
        if (section.internal != null) {
            int count = adapter.findAndSetNewItemEntryCount(section.internal, getContext(), MINUTES_THRESHOLD);
            if (count > 0) {
                tvNewEntryCount.setText(count + "");
                tvNewEntryCount.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The position indexes the adapter, so the item must still be in the list when the click
     * arrives.
     */
    private void performClick(View view, int position) {
        if (adapter == null) {
            return;
        }
        if (view instanceof SectionContentItem) {
            SectionContentItem sItem = (SectionContentItem) view;

            // user clicked anywhere on sectionContent item, so let's play it!
            if (sItem.getMode() == SectionContentItem.MODE.NORMAL) {
                VideoUtils.playVideo(getContext(), adapter.getItem(position).data.code);
            } else if (sItem.getMode() == SectionContentItem.MODE.REMOVE) {
                adapter.removeItem(getContext(), position);
                // Clearing the sticky response stops the cached pre-removal feed from reaching new
                // subscribers until the new request is answered.
                EventBus.getDefault().removeStickyEvent(UserFeedResponse.class);
                EventBus.getDefault().post(new UserFeedRequest());
            }
        } else if (view instanceof SectionAnnotationView) {
            // Annotation views handle the click themselves.
            view.performClick();
        }

    }
}
