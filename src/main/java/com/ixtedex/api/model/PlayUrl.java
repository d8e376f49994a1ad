package com.ixtedex.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Stream URLs of a video (Item's play_urls). HLS is the only format served.
 */
public class PlayUrl implements Serializable {

    public static final long serialVersionUID = 1L;

    @SerializedName("hls")
    public String playUrlHls;

    /**
     * Set by getPlayURLType(); transient, so neither Gson nor serialization stores it.
     */
    private transient PlayURLType mCurrentType;

    public enum PlayURLType {
        HLS("hls"),
        UNKNOWN("unknown");

        public final String id;

        PlayURLType(String id) {
            this.id = id;
        }
    }

    /**
     * Picks the format to play from the URLs present and remembers it as the current type.
     */
    public PlayURLType getPlayURLType() {
        mCurrentType = TextUtils.isEmpty(playUrlHls) ? PlayURLType.UNKNOWN : PlayURLType.HLS;
        return mCurrentType;
    }

    /**
     * The URL of the chosen format, or null when there is none.
     */
    public String getPlayUrl() {
        return getPlayURLType() == PlayURLType.HLS ? playUrlHls : null;
    }

    /**
     * Analytics content type; "unknown" until getPlayURLType() has run.
     */
    public String getCurrentVideoTypeString() {
        return mCurrentType == null ? PlayURLType.UNKNOWN.id : mCurrentType.id;
    }
}
