/*
 * Reports a user action such as sharing, choosing tags, searching or picking a list item; each
 * constructor sets the Type plus at most one detail.
 */
package com.ixtedex.analytics.events;

public class UserEvent extends BaseAnalyticEvent {

    public Type type;
    /**
     * Stays 0 unless the index constructor is used, just as searchToken and tagName stay null
     * unless set.
     */
    public int playlistIndex;
    public String searchToken;
    public String tagName;


    public UserEvent(Type type) {
        super();
        this.type = type;
    }

    public UserEvent(Type type, int playlistIndex) {
        super();
        this.type = type;
        this.playlistIndex = playlistIndex;
    }

    /**
     * No constructor sets tagName, so tag events must assign it after construction.
     */
    public UserEvent( Type type, String searchToken) {
        super();
        this.type = type;
        this.searchToken = searchToken;
    }

    public enum Type {
        ShareAttempted("shareattempted"),
        ShareCompleted("sharecompleted"),
        TagSelected("tagselected"),
        TagDeselected("tagdeselected"),
        PlayMyFeedTriggered("playmyfeedtriggered"),
        PlaylistItemSelected("listitemselected"),
        Search("usersearch");

        public String eventName;

        Type(String eventName) {
            this.eventName = eventName;
        }
    }
}
