/*
 * Describes one ad unit read from JSON by Gson. Its provider, unit type and category arrive as
 * strings, and each getter converts one of them into its enum through that enum's own lookup
 * method.
 */
package com.ixtedex.api.model;

import com.google.gson.annotations.SerializedName;
import com.ixtedex.enums.SUPPORTED_AD_CATEGORIES;
import com.ixtedex.enums.SUPPORTED_AD_PROVIDERS;
import com.ixtedex.enums.SUPPORTED_AD_UNIT_TYPES;

public class AdUnit {
    private static final String TAG = AdUnit.class.getSimpleName();

    @SerializedName("ad_unit_id")
    public String id;

    @SerializedName("ad_provider_type")
    public String adProviderType;

    @SerializedName("ad_unit_type")
    public String adUnitType;

    @SerializedName("ad_unit_category")
    public String adUnitCategory;

    /**
     * This comes straight from the cache_count key and is 0 when the key is absent.
     */
    @SerializedName("cache_count")
    public int cacheCount;

    @SerializedName("placement_height")
    public int placementHeight;

    @SerializedName("placement_width")
    public int placementWidth;


    /**
     * Each call repeats the lookup on the raw string, and findCategory decides what comes back for
     * an unknown or null string.
     */
    public SUPPORTED_AD_CATEGORIES getAdUnitCategory() {
        return SUPPORTED_AD_CATEGORIES.findCategory(adUnitCategory);
    }

    public SUPPORTED_AD_UNIT_TYPES getAdUnitType() {
        return SUPPORTED_AD_UNIT_TYPES.findType(adUnitType);
    }

    public SUPPORTED_AD_PROVIDERS getAdProviderType() {
        return SUPPORTED_AD_PROVIDERS.findProvider(adProviderType);
    }

}
