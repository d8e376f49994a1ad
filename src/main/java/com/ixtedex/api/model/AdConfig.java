/*
 * Holds the ad settings Gson reads from JSON: a list of ad units, the preroll interval and the
 * monetization phase string.
 */
package com.ixtedex.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AdConfig {

    @SerializedName("ad_config_list")
    public ArrayList<AdUnit> adConfigList;

    @SerializedName("preroll_interval")
    public int prerollInterval;

    @SerializedName("monetization_phase")
    public String monetizationPhase;

    @Override
    public String toString() {
        // The ad unit list is left out of this string.
        return "AdConfig{" +
                "prerollInterval=" + prerollInterval +
                ", monetizationPhase='" + monetizationPhase + '\'' +
                '}';
    }
}
