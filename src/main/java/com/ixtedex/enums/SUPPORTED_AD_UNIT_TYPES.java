/*
 * Maps ad unit type strings, such as inline or preroll video, to enum constants, with UNKNOWN as
 * the fallback.
 */
package com.ixtedex.enums;

import android.util.Log;

public enum SUPPORTED_AD_UNIT_TYPES {

    UNKNOWN(""),
    TYPE_INLINE_FEATURED("inline_featured_collection"),
    TYPE_INLINE_VIDEO("inline_video"),
    TYPE_PREROLL_VIDEO("preroll_video");

    public final String type;


    SUPPORTED_AD_UNIT_TYPES(String type) {
        this.type = type;
    }


    /**
     * The null check comes first because the loop calls equalsIgnoreCase on type itself. Empty
     * input also returns UNKNOWN here, without a log entry. Case is ignored, and an unmatched
     * string is logged before UNKNOWN is returned.
     */
    public static SUPPORTED_AD_UNIT_TYPES findType(String type) {

        if (type == null || type.length() == 0) {
            return UNKNOWN;
        }

        for (SUPPORTED_AD_UNIT_TYPES t : SUPPORTED_AD_UNIT_TYPES.values()) {
            if (type.equalsIgnoreCase(t.type)) {
                return t;
            }
        }

        Log.e("SUPPORTED_AD_UNIT_TYPES", "No supported item type found for :" + type);

        return UNKNOWN;

    }

}
