/*
 * Describes one moment of playback for either a content video or an ad, with every detail passed
 * to a single eleven-argument constructor; the Type constant tells which stream it belongs to and
 * which step it marks.
 */
package com.ixtedex.analytics.events;

/**
 * Content is either a 'content video' or an 'advertisement.'
 */
public class PlaybackEvent extends BaseAnalyticEvent {

    public Type type;
    public String title;
    public String videoLength;
    public String playTime;
    public String videoId;
    /**
     * The only numeric field here; every other detail, including lengths and times, is kept as a
     * string.
     */
    public int libraryId;
    public String monetized;
    public String quartile;
    public String state;
    public String time;
    public String contentType;

    /**
     * Arguments are positional and most share the String type, so a swapped pair such as
     * videoLength and playTime still compiles; each caller must pass them in exactly this order.
     */
    public PlaybackEvent(Type type, String title, String videoLength, String playTime, String videoId, int libraryId, String monetized, String quartile, String state, String time, String contentType) {
        super();
        this.type = type;
        this.title = title;
        this.videoLength = videoLength;
        this.playTime = playTime;
        this.videoId = videoId;
        this.libraryId = libraryId;
        this.monetized = monetized;
        this.quartile = quartile;
        this.state = state;
        this.time = time;
        this.contentType = contentType;
    }

    public enum Type {
        ContentAttempted("contentattempted"),
        ContentBegan("contentbegan"),
        ContentEnded("contentended"),
        ContentConsumed("contentconsumed"),
        ContentFailed("contentfailed"),
        ContentReady("contentready"),
        ContentStalled("contentstalled"),
        ContentScrubbed("contentscrubbed"),
        ContentPaused("contentpaused"),
        ContentResumed("contentresumed"),
        ContentProgress("contentprogress"),

        /**
         * Ad constants follow; AdvertisementFailedOrStalled is sent under the name
         * advertisementfailed, so the stalled case has no event name of its own.
         */
        AdvertisementAttempted("advertisementattempted"),
        AdvertisementBegan("advertisementbegan"),
        AdvertisementEnded("advertisementended"),
        AdvertisementLoadError("advertisementloaderror"),
        AdvertisementFailedOrStalled("advertisementfailed"),

        /**
         * PlaylistPosition belongs to neither the content nor the ad group.
         */
        PlaylistPosition("playlistposition");

        public String eventName;

        Type(String eventName) {
            this.eventName = eventName;
        }
    }
}
