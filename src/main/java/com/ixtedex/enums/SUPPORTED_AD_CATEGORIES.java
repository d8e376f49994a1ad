/*
 * Resolves ad category strings to enum constants and falls back to UNKNOWN.
 */
package com.ixtedex.enums;

import android.util.Log;

public enum SUPPORTED_AD_CATEGORIES {

    UNKNOWN(""),
    CATEGORY_PLAYBACK_VIDEO("playback_video"),
    CATEGORY_DISPLAY("display");


    private final String category;

    SUPPORTED_AD_CATEGORIES(String categoryIdentifier) {
        category = categoryIdentifier;
    }


    /**
     * Null or empty input returns UNKNOWN at once, without logging. Other input is compared
     * ignoring case, so "Display" yields CATEGORY_DISPLAY. A string that matches no constant is
     * logged as an error before UNKNOWN is returned.
     */
    public static SUPPORTED_AD_CATEGORIES findCategory(String type) {

        if (type == null || type.length() == 0) {
            return UNKNOWN;
        }

        for (SUPPORTED_AD_CATEGORIES t : SUPPORTED_AD_CATEGORIES.values()) {
            if (type.equalsIgnoreCase(t.category)) {
                return t;
            }
        }

        Log.e("SUPPORTED_AD_CATEGORIES", "No supported category found for :" + type);

        return UNKNOWN;

    }

}
