package com.ixtedex.api.model;

import com.google.gson.annotations.SerializedName;
import com.ixtedex.api.model.annotations.Annotation;
import com.ixtedex.enums.SUPPORTED_VIEW_TYPES;

import java.io.Serializable;
import java.util.ArrayList;

public class Item extends MKRBaseModel implements Serializable {

    public static final long serialVersionUID = 1L;

    public String code;

    @SerializedName("library_code")
    public String libraryCode;

    /**
     * long timestamp for seconds
     */
    public long date;

    @SerializedName("uploaded_at")
    public long uploadedAt;

    @SerializedName("play_urls")
    public PlayUrl playUrls;

    @SerializedName("auditude_video_id")
    public String auditudeVideoId;

    @SerializedName("original_published_at")
    public long originalPublishedAt;

    public Image images;

    @SerializedName("item_type")
    public String itemType;

    public ArrayList<Annotation> annotations;

    @SerializedName("view_count")
    public String viewCount;

    public String description;

    public ArrayList<Tag> tags;

    @SerializedName("duration")
    public int durationSecs;

    public int exclusive;

    @SerializedName("external_media")
    public ExternalMedia externalMedia;

    @SerializedName("show_name")
    public String showName;

    @SerializedName("show_name_internal")
    public String showNameInternal;

    public String title;
    /**
     * Playback position in milliseconds, as getPlaybackPercent divides it by durationSecs * 1000.
     */
    private long position;
    public String episode;


    @SerializedName("library_id")
    public int libraryId;

    @SerializedName("mobile_exclusive")
    public boolean mobileExclusive;

    public boolean wasRemovedByUser = false; //Flag to check if the item was removed by user
    public boolean isSummary = false; //Flag to check if the item is a video summary

    public SUPPORTED_VIEW_TYPES getItemType() {
        return SUPPORTED_VIEW_TYPES.findItemTypeEnum(itemType);
    }

    /**
     * Returns a fraction, not a percent: position is in milliseconds, duration in seconds. E.g.
     * 30000 ms of a 60 s item gives 0.5.
     */
    public float getPlaybackPercent() {
        // Zero or negative values return 0, which also avoids dividing by zero.
        if(position <= 0 || durationSecs <= 0)
            return 0;

        return (float) position / (durationSecs * 1000); // since mSeconds to Secs, 1000 mSecond == 1 Second
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getPublishedDate() {
        // originalPublishedAt wins when positive; otherwise date, in seconds, is scaled to
        // milliseconds.
        long ret = originalPublishedAt > 0? originalPublishedAt : (date * 1000); //Convert it to milliseconds

        long curTimeLength = ("" + System.currentTimeMillis()).length();

        // E.g. a 10-digit seconds value against a 13-digit clock gives 3, so it is scaled up.
        long newLength = curTimeLength - ("" + ret).length();

        // A value three or more digits shorter than the current time in milliseconds
        // is taken to be in seconds and converted to milliseconds
        if(newLength >= 3) ret *= 1000;

        return ret;
    }

}
