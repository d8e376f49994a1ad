/*
 * Reports player controls and playlist actions; one constructor takes only the Type, the other
 * also takes the playlist index the action refers to.
 */
package com.ixtedex.analytics.events;

public class PlayerEvent extends BaseAnalyticEvent {

    public Type type;

    /**
     * Left at 0 by the one-argument constructor, so a 0 here can mean either the first item or
     * that no index was given.
     */
    public int playlistIndex;


    public PlayerEvent(Type type) {
        super();
        this.type = type;
    }

    public PlayerEvent(Type type, int playlistIndex) {
        super();
        this.type = type;
        this.playlistIndex = playlistIndex;
    }

    public enum Type {
        PlaylistItemSelected("playlistitemselected"),
        PlaylistItemPreviewd("playlistitempreviewed"),
        PlaylistPanned("playlistpanned"),
        InfoSelected("infoselected"),

        Closed("playerclosed"),
        Paused("playerpaused"),
        Resumed("playerresumed"),
        Scrubbed("playerscrubbed"),
        Skipped("playerskipped"),
        Restarted("playerrestarted");

        public String eventName;

        Type(String eventName) {
            this.eventName = eventName;
        }
    }
}
