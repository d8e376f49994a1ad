package com.ixtedex.ui.events;

import android.os.Bundle;

/**
 * Immutable navigation request made of a target section and a Bundle of arguments. actionType is
 * private, so it only shows up through toString.
 */
public class NavigationEvent {
	public static enum NAV_SECTION{
		TAG_CATEGORY,
		TAG_DETAIL_FRAGMENT,
		USER_FEED,
		SEARCH,
		ABOUT,
		VIDEO_PLAYBACK,
		HEADER_DETAIL
	}
	public final NAV_SECTION navSection;
	public final Bundle args;
	private final int actionType;
	/**
	 * 
	 * @param actionType, action will take
	 * @param section, section of the app 
	 * @param args, arguments to be passed
	 */
	public NavigationEvent(int actionType, NAV_SECTION section, Bundle args) {
		this.actionType = actionType;
		navSection = section;
		this.args = args;
	}
	@Override
	public String toString() {
		return "NavigationEvent{" +
				"navSection=" + navSection +
				", args=" + args +
				", actionType=" + actionType +
				'}';
	}
}
