/*
 * Gson model of when and how an annotation is shown: its timing in the video, the size of its
 * placement and what it shows, whether a thumbnail and title, an ad unit or a social post with its
 * account and network. The timing fields are private, so they are read only through their getters.
 */
package com.ixtedex.api.model.annotations;

import com.google.gson.annotations.SerializedName;
import com.ixtedex.api.model.SocialPost;

import java.io.Serializable;

public class DisplayValues implements Serializable {

    public static final long serialVersionUID = 1L;

    /**
     * Seconds into the video.
     */
    @SerializedName("start_time")
    private int startTime;

    /**
     * Seconds the annotation stays on screen.
     */
    @SerializedName("duration")
    private int duration;

    @SerializedName("thumbnail_url")
    public String thumbnailURL;

    public String title;

    @SerializedName("unit_id")
    public String unitId;

    @SerializedName("featured_object_type")
    public String featuredObjectType;

    /**
     * Placement size; Gson leaves an int missing from the JSON at 0, so a missing width or height
     * reads as 0.
     */
    @SerializedName("placement_width")
    public int placementWidth;

    @SerializedName("placement_height")
    public int placementHeight;

    @SerializedName("account_name")
    public String accountName;

    public String network;

    @SerializedName("account_img_url")
    public String accountImgUrl;

    public SocialPost post;

    public int getStartTime() {
        return startTime;
    }

    public int getDuration() {
        return duration;
    }
}
