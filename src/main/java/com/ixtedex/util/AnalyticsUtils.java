/*
 * Builds analytics event objects and publishes them on the default EventBus, so callers never
 * touch subscribers directly. Playback events all pass through playbackBuilder, which turns
 * numeric fields into strings and adds global monetization and playback state read at build time.
 */
package com.ixtedex.util;

import android.content.Context;

import com.ixtedex.analytics.events.BaseAnalyticEvent;
import com.ixtedex.analytics.events.PerformanceEvent;
import com.ixtedex.analytics.events.PlaybackEvent;
import com.ixtedex.api.model.Item;
import com.ixtedex.enums.MonetizationState;
import com.ixtedex.enums.PlaybackState;

import de.greenrobot.event.EventBus;

/**
 * Helper class to post analytic events
 */
public class AnalyticsUtils {

	public static void postAnalyticsEvent(BaseAnalyticEvent event) {
		EventBus.getDefault().post(event);
	}

	/**
	 * Elapsed time is wall-clock milliseconds since startRequestTime, so that value must come from
	 * System.currentTimeMillis; it is sent as a decimal string.
	 */
	public static void postPerformanceEvent(String adType, long startRequestTime) {
		long elapsedTimeSinceRequest = System.currentTimeMillis() - startRequestTime;
		EventBus.getDefault().post(new PerformanceEvent(PerformanceEvent.Type.AdLoadTiming, adType, elapsedTimeSinceRequest + ""));
	}

	/**
	 * Used when no item metadata exists: the title is the placeholder no_title and duration,
	 * position and time are all zero.
	 */
	public static void postPlaybackEvent(Context context, PlaybackEvent.Type type, String code, int libraryId, String videoType) {
		PlaybackEvent playbackEvent = playbackBuilder(context, type, "no_title", 0, 0, code, libraryId, 0, videoType);
		EventBus.getDefault().post(playbackEvent);
	}


	public static void postPlaybackEvent(Context context, PlaybackEvent.Type type, Item videoData, int currentPosition) {

		// A null item posts nothing; durationSecs is converted to milliseconds, and
		// currentPosition fills both the current and time fields.
		if (videoData != null) {
			Logger.d("AnalyticsUtils", "posting playbackEvent::" + type);
			PlaybackEvent playbackEvent = playbackBuilder(context, type, videoData.title,
					videoData.durationSecs * 1000, currentPosition, videoData.code,
					videoData.libraryId, currentPosition, videoData.playUrls.getCurrentVideoTypeString());
			EventBus.getDefault().post(playbackEvent);
		}
	}


	/**
	 * Monetization and playback state are read from their static holders when this runs, so the
	 * event captures whatever is current at build time.
	 */
	public static PlaybackEvent playbackBuilder(Context context, PlaybackEvent.Type type, String title, int duration, int current,
	                                            String code, int libraryId, int time, String videoType){
		return new PlaybackEvent(type, title, duration + "", current + "",
				code, libraryId, getMonetizationStatus(), MakerUtils.playbackPositionToQuartile(context, current, duration),
				getPlaybackState(), time + "",videoType );
	}

	private static String getMonetizationStatus() {
		return MonetizationState.state.monetizationState;
	}

	private static String getPlaybackState() {
		return PlaybackState.state.analyticName;
	}

}
