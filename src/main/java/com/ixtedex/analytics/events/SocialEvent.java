package com.ixtedex.analytics.events;

/**
 * Holds one interaction with the social feed or its modal; only the Type is set at construction,
 * and callers fill the other public fields afterwards.
 */
public class SocialEvent extends BaseAnalyticEvent {

    /**
     * The three counters start at -1 to mark them as unset, since 0 is a valid position or count.
     */
    public int position = -1;
    public int lastVisiblePosition = -1;
    public int numImages = -1;
    public Type type;
    public String viewType;
    /**
     * Hides the inherited network field, so code reading it through a BaseAnalyticEvent reference
     * sees the device network value instead of this one.
     */
    public String network;
    public String media;
    public String externalLinkUrl;

    public SocialEvent(Type type) {
        super();
        this.type = type;
    }

    public enum Type {
        CardTapped("socialtapped"),
        FeedSwiped("socialfeedswipe"),
        ModalSwipe("socialmodalswipe"),
        ModalListTap("socialmodaltap"),
        ExternalLink("socialexternallink"),
        ModalScreenView("socialmodal");

        public String eventName;

        Type(String eventName) {
            this.eventName = eventName;
        }
    }
}
