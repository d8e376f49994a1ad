/*
 * Maps item type strings to view type constants. ITEM_EMPTY, ITEM_LOADING, ITEM_HEADER and
 * UNSUPPORTED_VIEW all have an empty string, so a lookup can reach at most the first of them.
 */
package com.ixtedex.enums;

import android.util.Log;

/**
 * The supported types of views that MKRBaseModel can create
 */
public enum SUPPORTED_VIEW_TYPES {

    ITEM_TYPE_VIDEO_DETAIL("videoItem"),
    ITEM_TYPE_LARGE_VIDEO_DETAIL("largeVideoItem"),
    RECTANGLE_BANNER("rectangleBanner"),
    RECTANGLE_THUMBNAIL("rectangleThumbnail"),
    FLAT_TITLE("flatTitle"),
    EXTERNAL_LINK("externalLinkItem"),
    SOCIAL_LIST_VIEW("socialItem"),
    SOCIAL_LIST_ITEM("custom_social_list_item"),
    FEED_HORIZONTAL_LIST_CONTAINER("horizontal_feed_container"),
    FEATURED_MERCH_OBJ("featured_merch_item"),
    FEATURED_MEDIA_OBJ("featured_media_item"),
    FEATURED_OBJECT("featuredItem"),
    /**
     * The four constants from here on share an empty type string. So findItemTypeEnum("") returns
     * ITEM_EMPTY, the first of them in declaration order.
     */
    ITEM_EMPTY(""),
    ITEM_LOADING(""),
    ITEM_HEADER(""),
    UNSUPPORTED_VIEW("");

    public final String type;

    SUPPORTED_VIEW_TYPES(String itemType) {
        this.type = itemType;
    }

    /**
     * type must be non-null, because the loop calls equalsIgnoreCase on it. A string that matches
     * nothing is logged and then mapped to UNSUPPORTED_VIEW.
     */
    public static SUPPORTED_VIEW_TYPES findItemTypeEnum(String type) {

        for (SUPPORTED_VIEW_TYPES t : SUPPORTED_VIEW_TYPES.values()) {
            if (type.equalsIgnoreCase(t.type)) {
                return t;
            }
        }

        Log.e("MkrBAseModel", "No supported item type found for :" + type);

        return UNSUPPORTED_VIEW;

    }

}
