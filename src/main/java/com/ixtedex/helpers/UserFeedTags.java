/*
 * Holds the user's selected feed tags, copied from the given set, which may be null. Each add or
 * remove posts a TagSelected or TagDeselected UserEvent carrying the uncapitalized tag name.
 */
package com.ixtedex.helpers;

import com.ixtedex.analytics.events.UserEvent;

import de.greenrobot.event.EventBus;

import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

public class UserFeedTags {

    private HashSet<String> mUserfeed;

    public UserFeedTags(HashSet<String> userfeed) {
        mUserfeed = new HashSet<>();
        if (userfeed != null) {
            for (String thisFeedPref : userfeed) {
                mUserfeed.add(thisFeedPref);
            }
        }
    }

    public boolean isInFeed(String category) {
        return mUserfeed.contains(category);
    }

    public void add(String category) {
        // The event is posted even when the tag was already present, just as remove posts one for
        // an absent tag.
        mUserfeed.add(category);

        UserEvent ue = new UserEvent(UserEvent.Type.TagSelected);
        ue.tagName =  WordUtils.uncapitalize(category);
        EventBus.getDefault().post(ue);
    }

    public void remove(String category) {
        mUserfeed.remove(category);

        UserEvent ue = new UserEvent(UserEvent.Type.TagDeselected);
        ue.tagName =  WordUtils.uncapitalize(category);
        EventBus.getDefault().post(ue);
    }

    public HashSet<String> get() {
        return mUserfeed;
    }

    @Override
    public String toString() {
        // An empty set gives null, not an empty string; otherwise tags are joined with commas in
        // HashSet order, which is unspecified.
        return mUserfeed.isEmpty() ? null : StringUtils.join(mUserfeed, ",");
    }
}
