/*
 * Turns feed data (plain item lists, sections, user-feed groups and tag groups) into one flat list
 * of ItemWrapper rows and shows each row in a RecyclerView through a widget picked by the row's
 * SUPPORTED_VIEW_TYPES value. The loaders fill mItemList and keep the current PlayListManager
 * playlist in step with the video rows they add. getItemViewType, onCreateViewHolder and
 * onBindViewHolder then map each row to a widget and its data. An empty list still shows one
 * placeholder row unless displayEmptyText(false) was called. While mShowLoadSpinner is set, which
 * it is at start, every position reports the loading type until hideLoading runs.
 */
package com.ixtedex.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtedex.api.model.Group;
import com.ixtedex.api.model.Item;
import com.ixtedex.api.model.Section;
import com.ixtedex.api.model.Tag;
import com.ixtedex.api.model.TagGroup;
import com.ixtedex.api.model.UserFeed;
import com.ixtedex.enums.SUPPORTED_VIEW_TYPES;
import com.ixtedex.helpers.VideoCache;
import com.ixtedex.interfaces.ListItemClickListener;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.SwipeDetector;
import com.ixtedex.ui.widgets.CategoryContentItem;
import com.ixtedex.ui.widgets.FeaturedObjectView;
import com.ixtedex.ui.widgets.FeedHorizontalListContainer;
import com.ixtedex.ui.widgets.HeaderItem;
import com.ixtedex.ui.widgets.SectionAnnotationView;
import com.ixtedex.ui.widgets.SectionContentItem;
import com.ixtedex.ui.widgets.SectionContentItemLarge;
import com.ixtedex.ui.widgets.SocialViewItem;
import com.ixtedex.ui.widgets.SocialViewList;
import com.ixtedex.ui.widgets.TagContentItem;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.util.MakerUtils;
import com.ixtedex.util.SharedPrefsUtil;
import com.ixtedex.video.playlist.MKRPlaylist;
import com.ixtedex.video.playlist.PlayListManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * An {@link ItemListAdapter} Adapter which handles the data
 * models are of inheritance from {@link Item}
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ViewHolder> {

    /**
     * Log tag shared by the adapter and its nested ViewHolder.
     */
    private static final String TAG = "ItemListAdapter";

    /**
     * One adapter row. itemType picks the widget, and each constructor fills only the fields its
     * row kind needs, leaving the rest null or false: item rows use data, tag rows use tag,
     * container rows use section and userFeed, and header rows use label, internal and userFeed.
     */
    public static class ItemWrapper {
        public Item data;
        public final SUPPORTED_VIEW_TYPES itemType;
        public String label;
        public Tag tag;
        public boolean userFeed;
        public String internal;
        public Section section;

        /**
         * Header row. setSectionData passes true for isUserFeed when the section had no name and
         * its title was looked up from a tag id.
         */
        public ItemWrapper(String label, String internal, boolean isUserFeed, SUPPORTED_VIEW_TYPES headerType) {
            itemType = headerType;
            this.label = label;
            userFeed = isUserFeed;
            this.internal = internal;
        }

        /**
         * Item row. Its type is copied from the item when the wrapper is built and is final after
         * that.
         */
        public ItemWrapper(Item data) {
            this.data = data;
            itemType = data.getItemType();
        }

        /**
         * Tag row. setTagData passes the tag group's category style as the view type.
         */
        public ItemWrapper(Tag tag, SUPPORTED_VIEW_TYPES viewType) {
            this.itemType = viewType;
            this.tag = tag;
        }

        /**
         * Section row. Only the tablet user-feed layout uses it, as a horizontal list container.
         */
        public ItemWrapper(Section section, SUPPORTED_VIEW_TYPES viewType, boolean isUserFeed) {
            this.section = section;
            this.itemType = viewType;
            this.userFeed = isUserFeed;
        }
    }

    /**
     * Backing rows. Adapter positions index this list directly, and each full reload clears it.
     */
    private List<ItemWrapper> mItemList = new ArrayList<ItemWrapper>();
    /**
     * Zero means no string resource was set, so the empty row keeps the text from its layout.
     */
    private int mEmptyTextResId = 0;
    /**
     * Groups whose internal id is in this set get no rows, but their curated items are still added
     * to the playlist.
     */
    private HashSet<String> mGroupFilter = new HashSet<String>();
    /**
     * When false and there are no rows, getItemCount returns 0 instead of showing the placeholder
     * row.
     */
    private boolean shallDisplayEmptyText = true;
    /**
     * Column count. Full-width rows span this many columns, and grid widgets receive it when they
     * are created.
     */
    private int mSpanSize = AndroidUtils.getSpanSize();
    /**
     * Set by setUserFeed. It lets SOCIAL_LIST_VIEW items through and, on tablets, selects the
     * horizontal-container layout. This class never sets it back to false.
     */
    public boolean isUserFeed;
    ListItemClickListener mListener;
    /**
     * Position most recently bound with data, written at the end of onBindViewHolder.
     */
    public int currentIndex = -1;
    /**
     * Read when holders are created and when video rows are bound, to enable swiping a row to
     * reveal its remove control.
     */
    private boolean mSwipeToRemoveEnabled;

    /**
     * Holds the row view and installs a SwipeDetector that turns touch gestures into remove
     * toggles or item clicks.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private boolean isItemRemovable;
        private final ListItemClickListener listener;

        /**
         * swipeEnabled is fixed at creation, and isItemRemovable is updated on each bind. When
         * both are true and the view is a SectionContentItem, a left swipe shows the remove
         * control, a right swipe hides it, and a click goes to the listener. Clicks on other view
         * kinds in that state are not forwarded. When either flag is false, only clicks are
         * forwarded.
         */
        public ViewHolder(final View itemView, final ListItemClickListener listener, final boolean swipeEnabled) {
            super(itemView);
            this.view = itemView;
            this.listener = listener;
            Logger.d(TAG, "setting swipe detector");
            itemView.setOnTouchListener(new SwipeDetector(itemView.getContext()) {
                                            @Override
                                            public void onActionPerformed(Action action, View view) {
                                                if (swipeEnabled && ViewHolder.this.isItemRemovable) {
                                                    if (itemView instanceof SectionContentItem) {
                                                        Logger.d(TAG, "action performed ::" + action);
                                                        SectionContentItem sci = (SectionContentItem) itemView;
                                                        switch (action) {
                                                            case SWIPE_RIGHT:
                                                                sci.hideRemove();
                                                                break;
                                                            case SWIPE_LEFT:
                                                                sci.showRemove();
                                                                break;
                                                            case CLICK:
                                                                if (listener != null) {
                                                                    // The position is read when the gesture happens, not
                                                                    // when the holder was created, so a recycled holder
                                                                    // reports its current row.
                                                                    listener.onItemClicked(ViewHolder.this.view, ViewHolder.this.getPosition());
                                                                } else {
                                                                    Logger.w(TAG, "unhandled item click position:" + ViewHolder.this.getPosition());
                                                                }
                                                                break;
                                                        }
                                                    }
                                                } else {
                                                    if (action == Action.CLICK) {
                                                        if (listener != null) {
                                                            listener.onItemClicked(ViewHolder.this.view, ViewHolder.this.getPosition());
                                                        } else {
                                                            Logger.w(TAG, "unhandled item click position:" + ViewHolder.this.getPosition());
                                                        }
                                                    }
                                                }
                                            }
                                        }
            );
        }

        public View getView() {
            return view;
        }

        /**
         * Only matters for holders created with swipe enabled. onBindViewHolder sets it for plain
         * video rows.
         */
        public void setIsItemRemovable(boolean isRemovable) {
            isItemRemovable = isRemovable;
        }
    }

    public void setListItemClickListener(ListItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Changes the column count used by the span lookup and by widgets created afterwards. Holders
     * already created keep the old value.
     */
    public void setSpanSizeOverride(int spanCount) {
        mSpanSize = spanCount;
    }

    public int getSpanSize() {
        return mSpanSize;
    }

    /**
     * Rows whose type is a social list, horizontal container, empty, header or loading row span
     * all mSpanSize columns, and every other row takes one. For example, with mSpanSize 3 a header
     * fills a whole line and three video rows share the next line.
     */
    private GridLayoutManager.SpanSizeLookup mSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override public int getSpanSize(int position) {
            int spanSize = 1;
            ItemWrapper itemWrapper = getItem(position);
            if(itemWrapper != null) {
                switch (itemWrapper.itemType) {
                    case SOCIAL_LIST_VIEW:
                    case FEED_HORIZONTAL_LIST_CONTAINER:
                    case ITEM_EMPTY:
                    case ITEM_HEADER:
                    case ITEM_LOADING:
                        spanSize = mSpanSize;
                        break;
                    default:
                        break;
                }
            }
            // With no rows, position 0 is the placeholder empty or loading row, so it also gets
            // the full width.
            if (itemWrapper == null && mItemList.isEmpty()) {
                spanSize = mSpanSize;
            }
            return spanSize;
        }
    };

    /**
     * The caller has to set this on its GridLayoutManager, otherwise header and container rows
     * only fill one column.
     */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return mSpanSizeLookup;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        SUPPORTED_VIEW_TYPES viewTypeEnum = SUPPORTED_VIEW_TYPES.values()[viewType];
        switch (viewTypeEnum) {
            case ITEM_EMPTY:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty_text, parent,false);
                break;
            case ITEM_LOADING:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress_bar, parent,false);
                // A freshly inflated view has width 0 before layout, so whenever the parent has a
                // width this stretches the spinner row to the parent's full size.
                if(view.getWidth() != parent.getWidth()) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.width = parent.getWidth();
                    params.height = parent.getHeight();
                    view.setLayoutParams(params);
                }
                break;
            case EXTERNAL_LINK:
                view = new SectionAnnotationView(parent.getContext());
                break;
            case ITEM_TYPE_VIDEO_DETAIL:
                // The column count is passed so the widget can size itself for the grid.
                view = new SectionContentItem(parent.getContext(), mSpanSize);
                break;
            case ITEM_TYPE_LARGE_VIDEO_DETAIL:
                view = new SectionContentItemLarge(parent.getContext(), mSpanSize);
                break;
            case RECTANGLE_BANNER:
            case RECTANGLE_THUMBNAIL:
                view = new CategoryContentItem(parent.getContext(), mSpanSize);
                break;
            case FLAT_TITLE:
                view = new TagContentItem(parent.getContext());
                // Tag rows fill the width and wrap their content height.
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
            case SOCIAL_LIST_ITEM:
                view = new SocialViewItem(parent.getContext());
                break;
            case SOCIAL_LIST_VIEW:
                view = new SocialViewList(parent.getContext());
                break;
            case FEED_HORIZONTAL_LIST_CONTAINER:
                view = new FeedHorizontalListContainer(parent.getContext());
                break;
            case ITEM_HEADER:
                view = new HeaderItem(parent.getContext());
                // The header is forced to the parent's width. If the new HeaderItem has no layout
                // params yet, RecyclerView params with a wrapped height are created first.
                if(view.getWidth() != parent.getWidth()) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    if(params == null) {
                        params = new RecyclerView.LayoutParams(parent.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    params.width = parent.getWidth();
                    view.setLayoutParams(params);
                }
                break;
            case FEATURED_OBJECT:
            case FEATURED_MEDIA_OBJ:
            case FEATURED_MERCH_OBJ:
                view = new FeaturedObjectView(parent.getContext());
                break;

        }
        // The listener and swipe flag are captured here, so a later setListItemClickListener call
        // does not reach holders that already exist.
        return new ViewHolder(view, mListener, mSwipeToRemoveEnabled);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SUPPORTED_VIEW_TYPES itemType;
        if(mItemList.isEmpty()) {
            itemType = SUPPORTED_VIEW_TYPES.values()[holder.getItemViewType()];
        } else {
            itemType = mItemList.get(position).itemType;
        }
        ItemWrapper viewData = getItem(position);
        View view = holder.getView();
        if (viewData != null || (itemType == SUPPORTED_VIEW_TYPES.ITEM_EMPTY) || (itemType == SUPPORTED_VIEW_TYPES.ITEM_LOADING)) {

            switch (itemType) {
                case ITEM_EMPTY:
                    // With no resource set, the empty row keeps the text from its layout.
                    if(mEmptyTextResId != 0)
                        ((TextView) view).setText(mEmptyTextResId);
                    break;
                case ITEM_LOADING:
                    break;
                case EXTERNAL_LINK:
                    ((SectionAnnotationView) view).setData(viewData.data);
                    break;
                case ITEM_TYPE_VIDEO_DETAIL:
                    ((SectionContentItem)view).reset();
                    ((SectionContentItem)view).setData(viewData.data);
                    if(mSwipeToRemoveEnabled) {
                        // Removability depends on the neighbouring rows at bind time (see
                        // isItemRemovable).
                        holder.setIsItemRemovable(isItemRemovable(position));
                    }
                    break;
                case ITEM_TYPE_LARGE_VIDEO_DETAIL:
                    ((SectionContentItemLarge)view).reset();
                    ((SectionContentItemLarge)view).setData(viewData.data);
                    break;
                case RECTANGLE_THUMBNAIL:
                case RECTANGLE_BANNER:
                    ((CategoryContentItem)view).setData(viewData.tag, viewData.itemType);
                    break;
                case FLAT_TITLE:
                    ((TagContentItem)view).setData(viewData.tag);
                    break;
                case SOCIAL_LIST_ITEM:
                    // Social rows without an item are left as they are.
                    if (viewData.data != null) {
                        ((SocialViewItem) view).setData(viewData.data);
                    }
                    break;
                case SOCIAL_LIST_VIEW:
                    if (viewData.data != null) {
                        ((SocialViewList) view).setData(viewData.data);
                    }
                    break;
                case FEED_HORIZONTAL_LIST_CONTAINER:
                    ((FeedHorizontalListContainer) view).setData(viewData.userFeed, viewData.section);
                    break;
                case ITEM_HEADER:
                    ((HeaderItem)view).setData(viewData.userFeed, viewData.internal, viewData.label);
                    break;
                case FEATURED_OBJECT:
                case FEATURED_MERCH_OBJ:
                case FEATURED_MEDIA_OBJ:
                    ((FeaturedObjectView)view).setData(viewData.data);
                    break;
            }
            // Updated only for positions that passed the binding check above.
            currentIndex = position;
        }
    }

    public void setEmptyTextResId(int emptyTextResId) {
        this.mEmptyTextResId = emptyTextResId;
    }

    /**
     * Starts true so the adapter shows a spinner before any data arrives.
     */
    private boolean mShowLoadSpinner = true;

    /**
     * Clearing the rows first makes getItemCount return 1, assuming the empty row is allowed, so
     * the only visible row is the loading view.
     */
    public void showLoading() {
        mItemList.clear();
        mShowLoadSpinner = true;
        notifyDataSetChanged();
    }

    public void hideLoading() {
        mShowLoadSpinner = false;
        notifyDataSetChanged();
    }

    /**
     * Adds rows from itemList. When appendToList is false it first clears both the rows and the
     * playlist. At most displayCount rows are added, and skipped entries do not count toward it.
     * For example, with 10 items, displayCount 4 and two unsupported items among the first five,
     * the loop reads six items to add four.
     */
    public void setItemList(ArrayList<Item> itemList, int displayCount, boolean appendToList) {
        hideLoading();
        // The current playlist receives the code of each video row added, in display order.
        MKRPlaylist playlist = PlayListManager.getInstance().getCurrentPlaylist();
        if(!appendToList) {
            playlist.clearPlayList();
            mItemList.clear();
        }
        if (itemList != null) {
            Logger.d(TAG, String.format("setItemList >> %d appendToList %s", itemList.size(), appendToList));
            //Set the data to the list of items..
            int count = 0;
            if(displayCount > itemList.size()) {
                displayCount = itemList.size();
            }
            // A displayCount of zero or less means no limit, so every item is taken.
            if(displayCount <= 0) {
                displayCount = itemList.size();
            }
            for(int index = 0; index < itemList.size() && count < displayCount; index++) {
                Item item = itemList.get(index);
                if (item != null) {
                    // Unsupported items are always dropped, and social list items are dropped
                    // unless this is a user feed.
                    if(item.getItemType() == SUPPORTED_VIEW_TYPES.UNSUPPORTED_VIEW) {
                        continue;
                    }
                    if(!isUserFeed && item.getItemType() == SUPPORTED_VIEW_TYPES.SOCIAL_LIST_VIEW) {
                        continue;
                    }
                } else {
                    // Null entries are skipped as well.
                    continue;
                }
                boolean isVideoEntry = false;
                if (item.getItemType() == SUPPORTED_VIEW_TYPES.ITEM_TYPE_VIDEO_DETAIL
                        || item.getItemType() == SUPPORTED_VIEW_TYPES.ITEM_TYPE_LARGE_VIDEO_DETAIL) {
                    isVideoEntry = true;
                }
                // A video item is looked up in VideoCache by its code. A cached detail item
                // replaces the summary item. Otherwise the summary item is marked isSummary and
                // stored in the cache.
                if (isVideoEntry) {
                    Item detailItem = VideoCache.getInstance().getItem(item.code);
                    if (detailItem != null) {
                        //replacing the summary item with the complete details item
                        Logger.d(TAG, "Found item detail in lru cache position:" + item.title);
                        // The detail item takes the summary's item type, so the layout the feed
                        // chose (regular or large) is kept.
                        detailItem.itemType = item.itemType;
                        item = detailItem;
                    } else {
                        if (item != null) {
                            item.isSummary = true;
                            VideoCache.getInstance().putItem(item);
                        }
                    }
                    // With swipe-to-remove on, items the user removed earlier (saved by
                    // removeItem) are left out and do not count toward displayCount.
                    if(mSwipeToRemoveEnabled) {
                        if(!item.wasRemovedByUser) {
                            playlist.addItemId(item.code);
                            mItemList.add(new ItemWrapper(item));
                            count++;
                        }
                    } else {
                        mItemList.add(new ItemWrapper(item));
                        playlist.addItemId(item.code);
                        count++;
                    }
                } else {
                    mItemList.add(new ItemWrapper(item));
                    count++;
                }
            }
            // Notifies once after all rows are added, not once per row.
            notifyDataSetChanged();
        }
    }

    /**
     * Switches the adapter to user-feed mode and empties the playlist before building rows from
     * the feed's groups.
     */
    public void setUserFeed(UserFeed userFeed, boolean showCategory) {
        Logger.d(TAG, "SetUserFeed groups::"+userFeed.groups.size());
        isUserFeed = true;
        PlayListManager.getInstance().getCurrentPlaylist().clearPlayList();
        setGroupData(userFeed.groups, showCategory);
    }

    /**
     * Rebuilds the whole list from the groups. Filtered groups add only their curated items to the
     * playlist. Every other group is appended as horizontal containers (user feed on a tablet) or
     * as headers plus items.
     */
    public void setGroupData(ArrayList<Group> groupList, boolean showCategory) {
        mItemList.clear();
        MKRPlaylist playlist = PlayListManager.getInstance().getCurrentPlaylist();
        playlist.clearPlayList();
        if(groupList != null) {
            for (Group group : groupList) {
                // Curated items from hidden groups still go into the playlist, so playback can
                // include items that have no row on screen.
                if(mGroupFilter.contains(group.internal)) {
                    Logger.d(TAG, "excluding group:: " + group.internal);
                    for(Section section : group.sections) {
                        if(section.getSectionType() == Section.SECTION_TYPE.CURATED) {
                            for(Item item : section.items) {
                                playlist.addItemId(item.code);
                            }
                        }
                    }
                    Logger.d(TAG, "added exluded items to playlist.. playlist count:"+playlist.getCount());
                    continue;
                } else if(isUserFeed && AndroidUtils.isTablet()) {
                    setSectionDataForTablets(group.sections, true);
                } else {
                    setSectionData(group.sections, showCategory, true);
                }
            }
        }
    }

    /**
     * The section named social_posts_section adds only its first item as a row, and does so only
     * when it has items. Every other section becomes a FEED_HORIZONTAL_LIST_CONTAINER row whose
     * userFeed flag is true when the section has no name. No ids are added to the playlist here.
     */
    private void setSectionDataForTablets(ArrayList<Section> sections, boolean appendToList) {
        if(!appendToList) {
            PlayListManager.getInstance().getCurrentPlaylist().clearPlayList();
            mItemList.clear();
        }
        if(sections != null && !sections.isEmpty()) {
            for(int index = 0; index < sections.size(); index++) {
                Section section = sections.get(index);
                if(section.internal != null && section.internal.equals("social_posts_section")) {
                    if(section.items != null && !section.items.isEmpty()) {
                        mItemList.add(new ItemWrapper(section.items.get(0)));
                    }
                } else {
                    mItemList.add(new ItemWrapper(section, SUPPORTED_VIEW_TYPES.FEED_HORIZONTAL_LIST_CONTAINER, TextUtils.isEmpty(section.name)));
                }
            }
        }
        // hideLoading also clears the spinner flag and sends the change notification for the rows
        // added above.
        hideLoading();
    }

    /**
     * For each section, this adds an optional header and then that section's items. An unnamed
     * section takes its title from MakerUtils.findTagNameById using its internal id, and its
     * header is flagged as tag-based.
     */
    public void setSectionData(ArrayList<Section> sections, boolean showCategory, boolean appendToList) {
        if(sections != null)
            Logger.d(TAG, String.format("Sections %d createHeaders %s appendTo list %s", sections.size(), showCategory,appendToList));
        if(!appendToList) {
            PlayListManager.getInstance().getCurrentPlaylist().clearPlayList();
            mItemList.clear();
        }
        if(sections != null) {
            for(Section section : sections) {
                String categoryName = section.name;
                boolean isTagBasedFeed = false;
                if(TextUtils.isEmpty(categoryName)) {
                    categoryName = MakerUtils.findTagNameById(section.internal);
                    isTagBasedFeed = true;
                }
                // Sponsored sections never get a header, even when showCategory is true.
                if (showCategory && section.getSectionType() != Section.SECTION_TYPE.SPONSORED) {
                    mItemList.add(new ItemWrapper(categoryName, section.internal, isTagBasedFeed, SUPPORTED_VIEW_TYPES.ITEM_HEADER));
                }
                // Appending keeps each section's items right after its header. Each call also
                // notifies the adapter.
                setItemList(section.items, section.displayCount, true);
            }
        }
    }

    /**
     * Replaces all rows with one row per tag, styled by the group's category style. The playlist
     * is emptied because tag rows hold no videos.
     */
    public void setTagData(TagGroup tagGroup) {
        mItemList.clear();
        PlayListManager.getInstance().getCurrentPlaylist().clearPlayList();
        hideLoading();
        for (Tag tag : tagGroup.tags) {
            mItemList.add(new ItemWrapper(tag, tagGroup.getCategoryStyle()));
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null for any position outside the list, including position 0 of an empty list.
     * Callers rely on that to recognise the placeholder row.
     */
    public ItemWrapper getItem(int position) {
        return (mItemList != null && mItemList.size() > 0 && position >= 0 && position < mItemList.size()) ? mItemList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift whenever a row is removed.
        return position;
    }

    @Override
    public int getItemCount() {
        // With no rows and the empty row disabled the count is 0. With no rows otherwise it is 1,
        // the placeholder. Otherwise it is the row count.
        return (!shallDisplayEmptyText && mItemList.size() == 0) ? 0 : (mItemList.size() == 0) ? 1 : mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The loading flag overrides everything: while it is set, even a list of five rows reports
        // ITEM_LOADING at each position.
        int viewType = -1;
        if (mItemList.size() == 0) {
            viewType = SUPPORTED_VIEW_TYPES.ITEM_EMPTY.ordinal();
        } else if (getItem(position) != null) {
            viewType = getItem(position).itemType.ordinal();
        } else {
            viewType = SUPPORTED_VIEW_TYPES.ITEM_EMPTY.ordinal();
        }
        if(mShowLoadSpinner) {
            viewType = SUPPORTED_VIEW_TYPES.ITEM_LOADING.ordinal();
        }
        return viewType;
    }

    /**
     * Clears the rows and the spinner flag, leaving only the empty-text row (or nothing, if that
     * row is disabled).
     */
    public void displayAsEmpty() {
        mItemList.clear();
        hideLoading();
        notifyDataSetChanged();
    }

    public void displayEmptyText(boolean display) {
        shallDisplayEmptyText = display;
    }

    /**
     * The position must hold an item row. The item is flagged wasRemovedByUser and saved through
     * VideoCache, so later setItemList calls with swipe-to-remove on skip it. Its row and playlist
     * id are dropped.
     */
    public void removeItem(Context context, int position) {
        Item item = getItem(position).data;
        item.wasRemovedByUser = true;
        VideoCache.getInstance().saveItem(context, item);
        mItemList.remove(position);
        PlayListManager.getInstance().getCurrentPlaylist().removeItemId(item.code);
        notifyDataSetChanged();
    }

    /**
     * Counts the rows above the row whose id (internal, or code when internal is null) equals the
     * id stored for feedHash. Rows without an item are counted as they are passed over. For
     * example, a header and two videos above the match give 3. With no stored id the count stays
     * 0.
     */
    public int findAndSetNewItemEntryCount(String feedHash, Context context, int newItemRange) {
        int count = 0;
        String mruId = SharedPrefsUtil.getMruItemId(feedHash, null, context);
        if(mruId != null && mItemList != null) {
            // when the most recent item is not found, count ends at the list size
            for (; count < mItemList.size(); count++) {
                Item item = mItemList.get(count).data;
                // Header rows carry no item.
                if (item == null) {
                    continue;
                }
                String feedId = (item.internal == null) ? item.code : item.internal;
                if (feedId != null && feedId.equals(mruId)) {
                    break;
                }
            }
        }
        // If the first row holds an item added longer ago than newItemRange minutes, that item's
        // id becomes the stored id for the feed and the result is reset to 0. A header in the
        // first row skips this step.
        if(mItemList != null && !mItemList.isEmpty() && mItemList.get(0).data != null) {
            Item item = mItemList.get(0).data;
            String feedId = (item.internal == null) ? item.code : item.internal;
            boolean isFirstItemOld = AndroidUtils.isTimeOlderThanMins(item.getAddedAtTime(), newItemRange);
            if(isFirstItemOld) {
                SharedPrefsUtil.putMruItemId(feedHash, feedId, context);
                count = 0;
            }
        }
        return count;
    }

    /**
     * A video row can be removed unless it is the last row, an EXTERNAL_LINK row, a row with no
     * next neighbour, or a lone video between two headers. Neighbour positions are clamped to the
     * list bounds. For example, in header, video, header the video at 1 is kept, while in header,
     * video, video, header the video at 1 can be removed.
     */
    private boolean isItemRemovable(int position) {
        boolean isRemovable = false;
        if(getItem(position) != null) {
            Item item = getItem(position).data;
            int previousPos = position - 1 >= 0 ? position - 1 : 0;
            int nextPos = position + 1 <= mItemList.size() - 1 ? position +1 : mItemList.size() - 1;
            SUPPORTED_VIEW_TYPES previousType = getItem(previousPos) == null ? null : getItem(previousPos).itemType;
            SUPPORTED_VIEW_TYPES nextType = getItem(nextPos) == null ? null : getItem(nextPos).itemType;
            if (position == mItemList.size() - 1 || item.getItemType() == SUPPORTED_VIEW_TYPES.EXTERNAL_LINK ||  nextType == null) {
                // Last item or next item is ad slot or unknown
                isRemovable = false;
                Logger.i(TAG, "last item, in the list or next item unknown or ad slot");
            } else {
                if(previousType == SUPPORTED_VIEW_TYPES.ITEM_HEADER
                        && nextType == SUPPORTED_VIEW_TYPES.ITEM_HEADER
                        && (item.getItemType() == SUPPORTED_VIEW_TYPES.ITEM_TYPE_VIDEO_DETAIL
                        || item.getItemType() == SUPPORTED_VIEW_TYPES.ITEM_TYPE_LARGE_VIDEO_DETAIL)) {
                    // a single video item between two headers is kept
                    isRemovable = false;
                    Logger.d(TAG, "ITEM is not removable!");
                } else {
                    isRemovable = true;
                }
            }
        }
        return isRemovable;
    }

    /**
     * Empties the rows without touching the playlist or the loading flag.
     */
    public void clearList() {
        if(mItemList != null) {
            mItemList.clear();
            notifyDataSetChanged();
        }
    }
}
