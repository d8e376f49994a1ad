/*
 * Maps action type strings to the layout resource that shows each action, with UNKNOWN as the
 * fallback.
 */
package com.ixtedex.enums;

import com.ixtedex.tdm.R;

public enum SUPPORTED_ACTION_TYPES {

    ACTION_VOTE("vote", R.layout.item_vote_target),
    ACTION_LIKE("like", R.layout.item_like_target),
    ACTION_OPEN_LINK("openLink", R.layout.item_link_target),
    UNKNOWN("", 0);

    public final String id;
    public final int layoutId;

    SUPPORTED_ACTION_TYPES(String itemType, int resource) {
        this.id = itemType;
        this.layoutId = resource;
    }

    /**
     * Scans the constants in order and ignores case. A null type matches nothing, so it gives
     * UNKNOWN. An empty string matches UNKNOWN itself, whose layoutId is 0.
     */
    public static SUPPORTED_ACTION_TYPES findActionByType(String type) {

        for (SUPPORTED_ACTION_TYPES t : SUPPORTED_ACTION_TYPES.values()) {
            if (t.id.equalsIgnoreCase(type)) {
                return t;
            }
        }

        return UNKNOWN;
    }

}
