/*
 * Provides a screen of buttons that fire sample analytics events by hand, so the handling of each
 * event kind can be exercised without real usage. onCreate inflates the layout and builds one
 * sample Item. onClick switches on the clicked view's id and either posts a newly built event on
 * the default EventBus or hands the data to SocialViewItem.pushSocialAnalyticEvent. Every playback
 * case reads title, duration, code, library id and video type from that same cached Item, so those
 * cases differ only in event type. The class produces events but subscribes to none.
 */
package com.ixtedex.activities;

import android.os.Bundle;
import android.view.View;

import com.ixtedex.analytics.events.AnnotationEvent;
import com.ixtedex.analytics.events.ApplicationEvent;
import com.ixtedex.analytics.events.PerformanceEvent;
import com.ixtedex.analytics.events.PlaybackEvent;
import com.ixtedex.analytics.events.PlayerEvent;
import com.ixtedex.analytics.events.SocialEvent;
import com.ixtedex.analytics.events.UserEvent;
import com.ixtedex.analytics.events.ViewEvent;
import com.ixtedex.api.model.Item;
import com.ixtedex.api.model.PlayUrl;
import com.ixtedex.api.model.SocialImage;
import com.ixtedex.enums.SUPPORTED_ANNOTATIONS;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.widgets.SocialViewItem;
import com.ixtedex.util.AnalyticsUtils;
import com.ixtedex.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsTestActivity extends BaseActivity {

    /**
     * Sample item shared by all playback buttons; it is null until getVideoDetail first runs,
     * which onCreate triggers, and it is never replaced afterwards.
     */
    private Item mVideoDetail;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Logger.d("AnalyticsTestActivity", "AnalyticsTestActivity on Create");

        // The layout is set before any click can arrive, and the sample item is built right after,
        // so the first playback click reuses it rather than creating it.
        setContentView(R.layout.activity_analytics_test);
        getVideoDetail();
    }

    /**
     * Builds the sample item lazily on the first call and returns the same instance afterwards, so
     * repeated clicks post identical metadata; for example, every playback event carries
     * durationSecs 240 and libraryId 1079.
     */
    private Item getVideoDetail() {
        if(mVideoDetail == null) {
            mVideoDetail = new Item();
            mVideoDetail.code = "JEqNq866gt8Y";
            mVideoDetail.playUrls = new PlayUrl();
            mVideoDetail.playUrls.playUrlHls = "http://blip.tv/file/get/EpicRapBattles-StevenSpielbergvsAlfredHitchcockEpicRapBattlesofHistorySeason4650.m3u8";
            // The result is discarded. The call comes after playUrlHls is assigned, so it runs
            // against the populated URL, and later playback cases ask the same playUrls object for
            // getCurrentVideoTypeString.
            mVideoDetail.playUrls.getPlayURLType();
            mVideoDetail.libraryId = 1079;
            mVideoDetail.title = "Steven Spielberg vs Alfred Hitchcock";
            mVideoDetail.durationSecs = 240;
        }
        return mVideoDetail;
    }

    /**
     * Dispatches on the clicked view's id; an id matched by no case leaves the switch and nothing
     * is posted. Using R.id values as case labels needs them to be compile-time constants, as they
     * are in an application module's R class. Each case builds a fresh event, so the bus never
     * receives the same object twice.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_annotation_displayed:
            {
                // Both annotation buttons use the placeholder target "someTarget"; the displayed
                // case uses TYPE_MEDIA_LINK and the triggered case TYPE_VOTE, so two annotation
                // kinds are exercised with two event types.
                AnnotationEvent event = new AnnotationEvent(SUPPORTED_ANNOTATIONS.TYPE_MEDIA_LINK,
                        AnnotationEvent.EVENT_TYPE.ANNOTATION_DISPLAYED,
                        "someTarget");
                // The location is set before posting because EventBus can deliver to subscribers
                // during post itself, and they would then read the event without a location.
                event.setAnnotationLocation("Analytics Test Screen");
                EventBus.getDefault().post(event);
                break;
            }

            case R.id.btn_annotation_triggered: {
                AnnotationEvent event = new AnnotationEvent(SUPPORTED_ANNOTATIONS.TYPE_VOTE,
                        AnnotationEvent.EVENT_TYPE.ANNOTATION_TRIGGERED,
                        "someTarget");
                event.setAnnotationLocation("Analytics Test Screen");
                EventBus.getDefault().post(event);
                break;
            }

            case R.id.btn_screen_view: {
                ViewEvent event = new ViewEvent(ViewEvent.Type.ScreenView, "analyticsScreen");
                EventBus.getDefault().post(event);
               break;
            }

            case R.id.btn_user_play_my_feed: {
                UserEvent event = new UserEvent(UserEvent.Type.PlayMyFeedTriggered);
                EventBus.getDefault().post(event);
                break;
            }

            case R.id.btn_player_playlistitemselected: {
                // Only the item-selected player event passes a second argument, the value 1; the
                // other player buttons build their events from the type alone.
                PlayerEvent event = new PlayerEvent(PlayerEvent.Type.PlaylistItemSelected, 1);
                EventBus.getDefault().post(event);
                break;
            }

            case R.id.btn_player_playlistitempreviewed: {
                PlayerEvent event = new PlayerEvent(PlayerEvent.Type.PlaylistItemPreviewd);
                EventBus.getDefault().post(event);
                break;
            }

            case R.id.btn_player_playlistpanned: {
                PlayerEvent event = new PlayerEvent(PlayerEvent.Type.PlaylistPanned);
                EventBus.getDefault().post(event);
                break;
            }

            case R.id.btn_player_infoselected: {
                PlayerEvent event = new PlayerEvent(PlayerEvent.Type.InfoSelected);
                EventBus.getDefault().post(event);
                break;
            }

            case R.id.btn_player_closed: {
                PlayerEvent event = new PlayerEvent(PlayerEvent.Type.Closed);
                EventBus.getDefault().post(event);
                break;
            }

            case R.id.btn_player_paused: {
                PlayerEvent event = new PlayerEvent(PlayerEvent.Type.Paused);
                EventBus.getDefault().post(event);
                break;
            }

            case R.id.btn_player_resumed: {
                PlayerEvent event = new PlayerEvent(PlayerEvent.Type.Resumed);
                EventBus.getDefault().post(event);
                break;
            }

            case R.id.btn_player_scrubbed: {
                PlayerEvent event = new PlayerEvent(PlayerEvent.Type.Scrubbed);
                EventBus.getDefault().post(event);
                break;
            }

            case R.id.btn_player_skipped: {
                PlayerEvent event = new PlayerEvent(PlayerEvent.Type.Skipped);
                EventBus.getDefault().post(event);
                break;
            }

            case R.id.btn_player_restarted: {
                PlayerEvent event = new PlayerEvent(PlayerEvent.Type.Restarted);
                EventBus.getDefault().post(event);
                break;
            }

            /** PlaybackEvent **/
            case R.id.btn_pe_content_attempted: {
                // Fetched through the accessor rather than the field, so the item is guaranteed to
                // exist even if this case were reached before onCreate built it.
                Item item = getVideoDetail();
                // Arguments in order are the context, the event type, title, durationSecs, the
                // literal 3, code, libraryId, the literal 3 again and the video type string; with
                // the sample item this means 240 seconds and library 1079, identical across every
                // playback button.
                PlaybackEvent payloadHolder = AnalyticsUtils.playbackBuilder(this, PlaybackEvent.Type.ContentAttempted, item.title, item.durationSecs,
                        3, item.code, item.libraryId, 3, item.playUrls.getCurrentVideoTypeString());
                EventBus.getDefault().post(payloadHolder);
                break;
            }

            case R.id.btn_pe_content_began: {
                Item item = getVideoDetail();
                PlaybackEvent payloadHolder = AnalyticsUtils.playbackBuilder(this, PlaybackEvent.Type.ContentBegan, item.title, item.durationSecs,
                        3, item.code, item.libraryId, 3, item.playUrls.getCurrentVideoTypeString());
                EventBus.getDefault().post(payloadHolder);
                break;
            }

            case R.id.btn_pe_content_ended: {
                Item item = getVideoDetail();
                PlaybackEvent payloadHolder = AnalyticsUtils.playbackBuilder(this, PlaybackEvent.Type.ContentEnded, item.title, item.durationSecs,
                        3, item.code, item.libraryId, 3, item.playUrls.getCurrentVideoTypeString());
                EventBus.getDefault().post(payloadHolder);
                break;
            }

            case R.id.btn_pe_content_consumed: {
                Item item = getVideoDetail();
                PlaybackEvent payloadHolder = AnalyticsUtils.playbackBuilder(this, PlaybackEvent.Type.ContentConsumed, item.title, item.durationSecs,
                        3, item.code, item.libraryId, 3, item.playUrls.getCurrentVideoTypeString());
                EventBus.getDefault().post(payloadHolder);
                break;
            }

            case R.id.btn_pe_content_failed: {
                Item item = getVideoDetail();
                PlaybackEvent payloadHolder = AnalyticsUtils.playbackBuilder(this, PlaybackEvent.Type.ContentFailed, item.title, item.durationSecs,
                        3, item.code, item.libraryId, 3, item.playUrls.getCurrentVideoTypeString());
                EventBus.getDefault().post(payloadHolder);
                break;
            }

            case R.id.btn_pe_content_ready: {
                Item item = getVideoDetail();
                PlaybackEvent payloadHolder = AnalyticsUtils.playbackBuilder(this, PlaybackEvent.Type.ContentReady, item.title, item.durationSecs,
                        3, item.code, item.libraryId, 3, item.playUrls.getCurrentVideoTypeString());
                EventBus.getDefault().post(payloadHolder);
                break;
            }

            case R.id.btn_pe_content_stalled: {
                Item item = getVideoDetail();
                PlaybackEvent payloadHolder = AnalyticsUtils.playbackBuilder(this, PlaybackEvent.Type.ContentStalled, item.title, item.durationSecs,
                        3, item.code, item.libraryId, 3, item.playUrls.getCurrentVideoTypeString());
                EventBus.getDefault().post(payloadHolder);
                break;
            }

            case R.id.btn_pe_content_scrubbed: {
                Item item = getVideoDetail();
                PlaybackEvent payloadHolder = AnalyticsUtils.playbackBuilder(this, PlaybackEvent.Type.ContentScrubbed, item.title, item.durationSecs,
                        3, item.code, item.libraryId, 3, item.playUrls.getCurrentVideoTypeString());
                EventBus.getDefault().post(payloadHolder);
                break;
            }

            case R.id.btn_pe_content_paused: {
                Item item = getVideoDetail();
                PlaybackEvent payloadHolder = AnalyticsUtils.playbackBuilder(this, PlaybackEvent.Type.ContentPaused, item.title, item.durationSecs,
                        3, item.code, item.libraryId, 3, item.playUrls.getCurrentVideoTypeString());
                EventBus.getDefault().post(payloadHolder);
                break;
            }

            case R.id.btn_pe_content_resumed: {
                Item item = getVideoDetail();
                PlaybackEvent payloadHolder = AnalyticsUtils.playbackBuilder(this, PlaybackEvent.Type.ContentResumed, item.title, item.durationSecs,
                        3, item.code, item.libraryId, 3, item.playUrls.getCurrentVideoTypeString());
                EventBus.getDefault().post(payloadHolder);
                break;
            }

            // Progress sends the same item data as every other playback case, so repeated clicks
            // give the same payload apart from whatever playbackBuilder adds itself.
            case R.id.btn_pe_content_progress: {
                Item item = getVideoDetail();
                PlaybackEvent payloadHolder = AnalyticsUtils.playbackBuilder(this, PlaybackEvent.Type.ContentProgress, item.title, item.durationSecs,
                        3, item.code, item.libraryId, 3, item.playUrls.getCurrentVideoTypeString());
                EventBus.getDefault().post(payloadHolder);

                break;
            }

            // The advertisement cases reuse the content item's metadata and the same builder; only
            // the PlaybackEvent.Type changes.
            case R.id.btn_pe_ad_attempted: {
                Item item = getVideoDetail();
                PlaybackEvent payloadHolder = AnalyticsUtils.playbackBuilder(this, PlaybackEvent.Type.AdvertisementAttempted, item.title, item.durationSecs,
                        3, item.code, item.libraryId, 3, item.playUrls.getCurrentVideoTypeString());
                EventBus.getDefault().post(payloadHolder);

                break;
            }

            case R.id.btn_pe_ad_began: {
                Item item = getVideoDetail();
                PlaybackEvent payloadHolder = AnalyticsUtils.playbackBuilder(this, PlaybackEvent.Type.AdvertisementBegan, item.title, item.durationSecs,
                        3, item.code, item.libraryId, 3, item.playUrls.getCurrentVideoTypeString());
                EventBus.getDefault().post(payloadHolder);

                break;
            }

            case R.id.btn_pe_ad_ended: {
                Item item = getVideoDetail();
                PlaybackEvent payloadHolder = AnalyticsUtils.playbackBuilder(this, PlaybackEvent.Type.AdvertisementEnded, item.title, item.durationSecs,
                        3, item.code, item.libraryId, 3, item.playUrls.getCurrentVideoTypeString());
                EventBus.getDefault().post(payloadHolder);

                break;
            }

            case R.id.btn_pe_ad_loader_error: {
                Item item = getVideoDetail();
                PlaybackEvent payloadHolder = AnalyticsUtils.playbackBuilder(this, PlaybackEvent.Type.AdvertisementLoadError, item.title, item.durationSecs,
                        3, item.code, item.libraryId, 3, item.playUrls.getCurrentVideoTypeString());
                EventBus.getDefault().post(payloadHolder);

                break;
            }

            case R.id.btn_pe_ad_failed: {
                Item item = getVideoDetail();
                PlaybackEvent payloadHolder = AnalyticsUtils.playbackBuilder(this, PlaybackEvent.Type.AdvertisementFailedOrStalled, item.title, item.durationSecs,
                        3, item.code, item.libraryId, 3, item.playUrls.getCurrentVideoTypeString());
                EventBus.getDefault().post(payloadHolder);

                break;
            }

            case R.id.btn_pe_playlist_position: {
                Item item = getVideoDetail();
                PlaybackEvent payloadHolder = AnalyticsUtils.playbackBuilder(this, PlaybackEvent.Type.PlaylistPosition, item.title, item.durationSecs,
                        3, item.code, item.libraryId, 3, item.playUrls.getCurrentVideoTypeString());
                EventBus.getDefault().post(payloadHolder);

                break;
            }

            // Application events carry only their type, so these buttons post lifecycle moments
            // such as a crash without the app actually crashing or suspending.
            case R.id.btn_app_launched: {
                ApplicationEvent applicationEvent = new ApplicationEvent(ApplicationEvent.Type.AppLaunched);
                EventBus.getDefault().post(applicationEvent);
                break;
            }

            case R.id.btn_app_crashed: {
                ApplicationEvent applicationEvent = new ApplicationEvent(ApplicationEvent.Type.AppCrashed);
                EventBus.getDefault().post(applicationEvent);
                break;
            }

            case R.id.btn_app_suspended: {
                ApplicationEvent applicationEvent = new ApplicationEvent(ApplicationEvent.Type.AppSuspended);
                EventBus.getDefault().post(applicationEvent);
                break;
            }

            case R.id.btn_app_resumed: {
                ApplicationEvent applicationEvent = new ApplicationEvent(ApplicationEvent.Type.AppResumed);
                EventBus.getDefault().post(applicationEvent);
                break;
            }

            case R.id.btn_app_refreshed: {
                ApplicationEvent applicationEvent = new ApplicationEvent(ApplicationEvent.Type.AppRefreshed);
                EventBus.getDefault().post(applicationEvent);
                break;
            }

            // Performance values are passed as strings: a sample URL with "501" for API response
            // timing, and "test" with "2" for the two load-timing buttons below.
            case R.id.btn_perf_response_timing: {
                PerformanceEvent performanceEvent =
                        new PerformanceEvent(PerformanceEvent.Type.APIResponseTiming, "http://url.com", "501");
                EventBus.getDefault().post(performanceEvent);
                break;
            }

            case R.id.btn_perf_load_timing: {
                PerformanceEvent performanceEvent =
                        new PerformanceEvent(PerformanceEvent.Type.VideoLoadTiming, "test", "2");
                EventBus.getDefault().post(performanceEvent);
                break;
            }

            case R.id.btn_perf_ad_load_timing: {
                PerformanceEvent performanceEvent =
                        new PerformanceEvent(PerformanceEvent.Type.AdLoadTiming, "test", "2");
                EventBus.getDefault().post(performanceEvent);
                break;
            }

            // The tapped, modal swipe and modal list tap cases pass a one-element list holding a
            // default-constructed SocialImage, together with true, true. The feed swipe and
            // external link cases pass a null list with false, false. Between them they cover both
            // the with-images and the without-images input to pushSocialAnalyticEvent.
            case R.id.btn_social_card_tapped: {
                List<SocialImage> socialImageList = new ArrayList<>();
                socialImageList.add(new SocialImage());
                // Social events are not posted on the bus here; pushSocialAnalyticEvent receives
                // the type, the string "feed", the images, a fixed source string, the value 1, a
                // null link and two flags.
                SocialViewItem.pushSocialAnalyticEvent(SocialEvent.Type.CardTapped, "feed", socialImageList, "twitter", 1, null, true, true);
                break;
            }

            case R.id.btn_social_feed_swiped:
                SocialViewItem.pushSocialAnalyticEvent(SocialEvent.Type.FeedSwiped, "feed", null, "twitter", 1, null, false, false);
                break;

            case R.id.btn_social_modal_swipe: {
                List<SocialImage> socialImageList = new ArrayList<>();
                socialImageList.add(new SocialImage());
                SocialViewItem.pushSocialAnalyticEvent(SocialEvent.Type.ModalSwipe, "fullscreen", socialImageList, "twitter", 1, null, true, true);

                break;
            }

            case R.id.btn_social_modal_list_tap: {
                List<SocialImage> socialImageList = new ArrayList<>();
                socialImageList.add(new SocialImage());
                SocialViewItem.pushSocialAnalyticEvent(SocialEvent.Type.ModalListTap, "fullscreen", socialImageList, "twitter", 1, null, true, true);
                break;
            }

            case R.id.btn_social_external_link:
                // External link is the only social case that passes a non-null URL as the sixth
                // argument.
                SocialViewItem.pushSocialAnalyticEvent(SocialEvent.Type.ExternalLink, "feed", null, "twitter", 1, "http://google.com", false, false);

                break;

            // Modal screen view goes through ViewEvent rather than pushSocialAnalyticEvent and
            // uses the eventName of SocialEvent.Type.ModalScreenView as the screen name. As the
            // last case it needs no break. Its unbraced declaration of event is scoped to the rest
            // of the switch, so a case added after it would need a break here and could not
            // declare another variable named event.
            case R.id.btn_social_modal_screen_view:
                ViewEvent event = new ViewEvent(ViewEvent.Type.ScreenView, SocialEvent.Type.ModalScreenView.eventName);
                EventBus.getDefault().post(event);
        }
    }
}
