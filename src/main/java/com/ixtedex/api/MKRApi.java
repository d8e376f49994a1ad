/*
 * Turns request events from the EventBus into calls on the RxJava-based MKRApiClient service, and
 * turns the results back into response events on the same bus. Each onEvent handler is matched to
 * a request type. Some handlers first check a cache: sticky bus events, VideoCache or the
 * database. Otherwise the handler starts an async call on the io scheduler and observes it on the
 * computation scheduler with an inner NetworkAwareObserver, which posts a success or error
 * response. The constructor registers the instance on the bus and destroy unregisters it.
 * mUpdateCacheOnce is shared state that lets only the first user feed fill VideoCache.
 */
package com.ixtedex.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixtedex.api.Observers.NetworkAwareObserver;
import com.ixtedex.api.client.MKRApiClient;
import com.ixtedex.api.model.AdConfig;
import com.ixtedex.api.model.Group;
import com.ixtedex.api.model.Item;
import com.ixtedex.api.model.PushNotificationRegistration;
import com.ixtedex.api.model.Search;
import com.ixtedex.api.model.Section;
import com.ixtedex.api.model.TagCategories;
import com.ixtedex.api.model.TagDetail;
import com.ixtedex.api.model.UserFeed;
import com.ixtedex.api.model.annotations.Rating;
import com.ixtedex.api.model.annotations.Vote;
import com.ixtedex.api.requests.AdConfigRequest;
import com.ixtedex.api.requests.GCMRegisterRequest;
import com.ixtedex.api.requests.GCMUpdateRequest;
import com.ixtedex.api.requests.RateRequest;
import com.ixtedex.api.requests.SearchRequest;
import com.ixtedex.api.requests.TagCategoriesRequest;
import com.ixtedex.api.requests.TagDetailsRequest;
import com.ixtedex.api.requests.UserFeedRequest;
import com.ixtedex.api.requests.VideoDetailRequest;
import com.ixtedex.api.requests.VoteRequest;
import com.ixtedex.api.responses.AdConfigResponse;
import com.ixtedex.api.responses.BaseResponse;
import com.ixtedex.api.responses.SearchResponse;
import com.ixtedex.api.responses.TagCategoriesResponse;
import com.ixtedex.api.responses.TagDetailResponse;
import com.ixtedex.api.responses.UserFeedResponse;
import com.ixtedex.api.responses.VideoDetailResponse;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.db.DBHelper;
import com.ixtedex.enums.SUPPORTED_VIEW_TYPES;
import com.ixtedex.helpers.UserFeedTags;
import com.ixtedex.helpers.VideoCache;
import com.ixtedex.tdm.R;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.util.MakerUtils;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.TimeZone;

import rx.schedulers.Schedulers;

/**
 * greenrobot EventBus calls the public onEvent methods by the runtime type of the posted event, so
 * each request class reaches exactly one handler below.
 */
public class MKRApi {

    public static final String TAG = MKRApi.class.getName();
    /**
     * Built once in the constructor; every network call below goes through this one service
     * instance.
     */
    private final MKRApiClient.MKRRetrofitService mMKRApiClient;

    /**
     * Used for the device_type string resource, database reads and VideoCache.saveItem; handlers
     * that read it need it non-null, so they should not run after destroy.
     */
    private Context mContext;
    /**
     * Read once at construction and passed to most calls; rate and vote requests do not use it.
     */
    private final String mSiteCode;

    /**
     * Set just before the user feed, video detail, search, tag categories and tag details calls,
     * but not before the ad config, rate, vote or push calls.
     */
    private long mRequestTime;
    /**
     * Starts false and is set true by the first user feed that arrives, so later feeds on this
     * instance no longer seed VideoCache.
     */
    private boolean mUpdateCacheOnce;

    public MKRApi(final Context context) {
        mContext = context;

        // From this point the instance receives request events, so it has to be paired with
        // destroy.
        EventBus.getDefault().register(this);
        mMKRApiClient = new MKRApiClient(context).getClient();
        mSiteCode = AppConfigManager.getSiteCode();
    }

    /**
     * Without unregistering, the bus keeps a reference to this instance and, through it, the
     * context.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        mContext = null;
    }

    /**
     * A sticky UserFeedResponse serves as the in-memory cache. A fresh one is re-posted with plain
     * post, so the sticky copy stays untouched. An expired one is removed before the recursive
     * call, so that call finds no sticky event and goes to the network.
     */
    public void onEvent(final UserFeedRequest request) {
        Logger.d(TAG, "UserFeedRequest received");
        UserFeedResponse<UserFeed> response = EventBus.getDefault().getStickyEvent(UserFeedResponse.class);
        if (response != null) {
            Logger.d(TAG, "Sticky user feed response available");
            if (!MakerUtils.isMemEntryExpired(response.data.getAddedAtTime())) {
                Logger.d(TAG, "Sticky user feed not expired");
                EventBus.getDefault().post(response);
            } else {
                EventBus.getDefault().removeStickyEvent(UserFeedResponse.class);
                Logger.w(TAG, "UserFeed data has expired in memory cache!, re-requesting");
                onEvent(request);
            }
        } else {
            Logger.d(TAG, "requesting user feed from api client");

            // Uses the sticky tag selection if one exists, otherwise an empty UserFeedTags(null);
            // its toString() is what gets sent as the tags argument.
            UserFeedTags userfeed = EventBus.getDefault().getStickyEvent(UserFeedTags.class);
            if (userfeed == null) {
                userfeed = new UserFeedTags(null);
            }

            mRequestTime = System.currentTimeMillis();
            // Because results are observed on Schedulers.computation, the response events are
            // posted from a computation thread, not from the thread that posted the request.
            mMKRApiClient.getUserFeedAsync(
                    mSiteCode,
                    AppConfigManager.getUserFeedAppVersion(),
                    mContext.getString(R.string.device_type), userfeed.toString()).
                    subscribeOn(Schedulers.io()).
                    observeOn(Schedulers.computation()).
                    subscribe(new InternalUserFeedObserver());
        }


    }

    /**
     * Looks up the item in order: VideoCache memory, then the database, then the network. A null
     * or empty id does nothing and posts no response.
     */
    public void onEvent(final VideoDetailRequest request) {
        Logger.d(TAG, "VideoDetailRequest with id:" + request.id);

        if (!TextUtils.isEmpty(request.id)) {
            Item vid = VideoCache.getInstance().getItem(request.id);

            if (vid != null) {
                // Summary items, seeded from the user feed, do not count as full details. Such an
                // entry, or an expired one, is removed, and the recursive call should then find no
                // memory entry and check the database.
                if (!vid.isSummary && !MakerUtils.isMemEntryExpired(vid.getAddedAtTime())) {
                    Logger.d(TAG, "lru cache hit for::" + request.id);
                    EventBus.getDefault().post(new VideoDetailResponse<Item>(vid));
                } else {
                    Logger.d(TAG, String.format("Cache hit for %s but was expired or a summary. requesting new one", request.id));
                    VideoCache.getInstance().removeItem(request.id);
                    onEvent(request);
                }
            } else {
                vid = DBHelper.getVideoDetail(mContext, request.id);
                // The database copy has its own expiry check, isDBEntryExpired, separate from the
                // memory rule, and it must also be a full (non-summary) item.
                if (vid != null && !vid.isSummary && !MakerUtils.isDBEntryExpired(vid.getAddedAtTime())) {
                    Logger.d(TAG, "database cache hit for::" + request.id);
                    EventBus.getDefault().post(new VideoDetailResponse<Item>(vid));
                } else {
                    mRequestTime = System.currentTimeMillis();
                    mMKRApiClient.getVideoDetailAsync(mSiteCode, request.id,
                            AndroidUtils.getAppVersion(),
                            mContext.getString(R.string.device_type)).
                            subscribeOn(Schedulers.io()).
                            observeOn(Schedulers.computation()).
                            subscribe(new InternalVideoDetailObserver());
                }
            }
        }
    }

    /**
     * Search results are never cached; every request goes to the network with the query and
     * filters as given.
     */
    public void onEvent(final SearchRequest request) {
        Logger.d(TAG, String.format("SearchRequest query %s", request.query));
        mRequestTime = System.currentTimeMillis();
        mMKRApiClient.performSearchAsync(mSiteCode,
                request.query,
                mContext.getString(R.string.device_type),
                request.filters).
                subscribeOn(Schedulers.io()).
                observeOn(Schedulers.computation()).
                subscribe(new InternalSearchObserver());
    }

    public void onEvent(final TagCategoriesRequest request) {
        Logger.d(TAG, "TagCategoriesRequest received");

        // The sticky error response carries no data, so it counts as a miss.
        final TagCategoriesResponse<TagCategories> response = EventBus.getDefault().getStickyEvent(TagCategoriesResponse.class);
        if (response != null && !response.hasError()) {
            Logger.d(TAG, "found tag category in cache");
            // A fresh cached response is posted sticky again, so it also stays as the sticky
            // value; an expired one is dropped and the recursive call fetches a new one.
            if (!MakerUtils.isMemEntryExpired(response.data.getAddedAtTime())) {
                EventBus.getDefault().postSticky(response);
                Logger.d(TAG, "posting cached tagCategories");
            } else {
                EventBus.getDefault().removeStickyEvent(TagCategoriesResponse.class);
                onEvent(request);
            }
        } else {
            mRequestTime = System.currentTimeMillis();
            mMKRApiClient.getTagCategoriesAsync(mSiteCode,
                    mContext.getString(R.string.device_type)
            ).
                    subscribeOn(Schedulers.io()).
                    observeOn(Schedulers.computation()).
                    subscribe(new InternalTagCategoriesObserver());
        }

    }

    /**
     * Tag details are not cached; each request goes to the network for request.tag.
     */
    public void onEvent(final TagDetailsRequest request) {
        Logger.d(TAG, "TagDetailsRequest received");

        mRequestTime = System.currentTimeMillis();
        mMKRApiClient.getTagDetailsAsync(mSiteCode,
                mContext.getString(R.string.device_type), request.tag
        ).
                subscribeOn(Schedulers.io()).
                observeOn(Schedulers.computation()).
                subscribe(new InternalTagDetailObserver());

    }

    /**
     * App version, platform and install time come from the request itself, not from
     * AppConfigManager, and no request time is recorded.
     */
    public void onEvent(final AdConfigRequest request) {
        Logger.d(TAG, "AdConfigRequest");

        mMKRApiClient.getAdConfigAsync(mSiteCode, request.mAppVersion, request.mPlatform, request.mInstalledOnSeconds)
                .subscribeOn(
                        Schedulers.io()).
                observeOn(
                        Schedulers.computation()).
                subscribe(
                        new InternalAdConfigObserver());
    }

    /**
     * Uses the site code carried by the request rather than mSiteCode.
     */
    public void onEvent(final RateRequest request) {
        Logger.d(TAG, "received rate request::" + request.getRequestURL());

        mMKRApiClient.postRateAsync(
                request.actionCode,
                request.actionValue,
                request.siteCode,
                request.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(new InternalRateObserver());
    }

    /**
     * Sends no site code at all; only the action fields and user id from the request.
     */
    public void onEvent(final VoteRequest request) {
        Logger.d(TAG, "vote request");

        mMKRApiClient.postVoteAsync(
                request.actionCode,
                request.actionName,
                request.actionValue,
                request.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(new InternalVoteObserver());
    }

    /**
     * Also sends the device's default time-zone ID. The token is handed to the observer so it can
     * be stored with the returned vendor token on success.
     */
    public void onEvent(final GCMRegisterRequest request) {
        Logger.d(TAG, "received gcm register request");

        mMKRApiClient.pushRegistrationAsync(mSiteCode,
                request.mPlatform,
                request.mToken,
                request.mEnv,
                request.gcmsenderid,
                TimeZone.getDefault().getID()).
                subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation()).
                subscribe(new InternalRegisterObserver(request.mToken));

    }

    /**
     * Same call shape as registration, but also sends the vendorToken from the earlier
     * registration; success is handled by the same observer type.
     */
    public void onEvent(final GCMUpdateRequest request) {
        Logger.d(TAG, "received gcm update request");

        mMKRApiClient.updateRegistrationAsync(mSiteCode,
                request.mPlatform,
                request.mToken,
                request.mEnv,
                request.gcmsenderid,
                request.vendorToken,
                TimeZone.getDefault().getID()).
                subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation()).
                subscribe(new InternalRegisterObserver(request.mToken));
    }

    /**
     * Inner (non-static) class because onNext reads and writes mUpdateCacheOnce on the outer
     * instance.
     */
    class InternalUserFeedObserver extends NetworkAwareObserver<UserFeed> {

        public InternalUserFeedObserver() {
        }

        @Override
        public void onCompleted() {
            Logger.d(TAG, "userFeed onCompleted");
        }

        @Override
        protected void handleError() {
            Logger.e(TAG, "handler UserFeed Error");
            // Error responses carry null data, so subscribers must check hasError before reading
            // data; posted non-sticky so a failure is never served as a cached feed.
            UserFeedResponse<UserFeed> errorResponse = new UserFeedResponse<UserFeed>(null);
            errorResponse.setError(getOnErrorMessage());
            EventBus.getDefault().post(errorResponse);
        }

        @Override
        public void onNext(UserFeed userFeed) {
            Logger.d(TAG, "UserFeed onNext " + userFeed);

            // Walks every group, section and item and stores each video-detail item in VideoCache
            // marked as a summary. A later VideoDetailRequest treats these entries as misses and
            // replaces them with full details.
            if (!mUpdateCacheOnce) {
                mUpdateCacheOnce = true;

                for (Group group : userFeed.groups) {
                    for (Section section : group.sections) {
                        for (Item item : section.items) {
                            if (item.getItemType() == SUPPORTED_VIEW_TYPES.ITEM_TYPE_VIDEO_DETAIL) {
                                item.isSummary = true;
                                VideoCache.getInstance().putItem(item);
                            }
                        }
                    }
                }
            }

            // Posted sticky so the next UserFeedRequest can reuse it until isMemEntryExpired
            // reports it as expired.
            EventBus.getDefault().postSticky(new UserFeedResponse<UserFeed>(userFeed));
        }
    }

    /**
     * Inner class because onNext needs mContext to save the item.
     */
    class InternalVideoDetailObserver extends NetworkAwareObserver<Item> {

        public InternalVideoDetailObserver() {
        }

        @Override
        public void onCompleted() {
            Log.i(TAG, "InternalVideoDetailObserver.onCompleted()");
        }

        @Override
        protected void handleError() {
            Logger.e(TAG, "handleError VideoDetail");
            final VideoDetailResponse<Item> errorResponse = new VideoDetailResponse<Item>(null);
            errorResponse.setError(getOnErrorMessage());
            EventBus.getDefault().post(errorResponse);
        }

        @Override
        public void onNext(Item videoDetailItem) {
            Logger.d(TAG, "videoDetailItem onNext::" + videoDetailItem.code);

            // Marked full before saving, so the cache checks in the VideoDetailRequest handler
            // accept it; saveItem gets the context, unlike putItem used for feed summaries.
            videoDetailItem.isSummary = false;
            VideoCache.getInstance().saveItem(mContext, videoDetailItem);
            EventBus.getDefault().post(new VideoDetailResponse<Item>(videoDetailItem));
        }
    }

    /**
     * Static nested observers like this one use only TAG and the bus, so they keep no reference to
     * the outer instance.
     */
    static class InternalSearchObserver extends NetworkAwareObserver<Search> {
        public InternalSearchObserver() {

        }

        @Override
        public void onCompleted() {

        }

        @Override
        protected void handleError() {
            Logger.e(TAG, "handleError Search");
            final BaseResponse<Search> error = new SearchResponse<Search>(null);
            error.setError(getOnErrorMessage());
            EventBus.getDefault().post(error);
        }

        @Override
        public void onNext(Search search) {
            Logger.d(TAG, "Search onNext");

            EventBus.getDefault().post(new SearchResponse<Search>(search));
        }
    }

    static class InternalTagCategoriesObserver extends NetworkAwareObserver<TagCategories> {
        public InternalTagCategoriesObserver() {

        }

        @Override
        public void onCompleted() {

        }

        @Override
        protected void handleError() {
            Logger.e(TAG, "handleError TagCategories");
            TagCategoriesResponse<TagCategories> errorResponse = new TagCategoriesResponse<TagCategories>(null);
            errorResponse.setError(getOnErrorMessage());
            // Unlike the other observers, the error is posted sticky; it stays the sticky
            // TagCategoriesResponse until a successful fetch replaces it via postSticky.
            EventBus.getDefault().postSticky(errorResponse);
        }

        @Override
        public void onNext(TagCategories tagCategories) {
            Logger.d(TAG, "TagCategories onNext");
            // Sticky, so the TagCategoriesRequest handler can serve it from memory until it
            // expires.
            EventBus.getDefault().postSticky(new TagCategoriesResponse<TagCategories>(tagCategories));
        }
    }

    static class InternalTagDetailObserver extends NetworkAwareObserver<TagDetail> {
        public InternalTagDetailObserver() {

        }

        @Override
        public void onCompleted() {

        }

        @Override
        protected void handleError() {
            Logger.e(TAG, "handleError TagDetails");
            TagDetailResponse<TagDetail> errorResponse = new TagDetailResponse<TagDetail>(null);
            errorResponse.setError(getOnErrorMessage());
            EventBus.getDefault().post(errorResponse);
        }

        @Override
        public void onNext(TagDetail tagDetails) {
            Logger.d(TAG, "TagDetail onNext");
            EventBus.getDefault().post(new TagDetailResponse<TagDetail>(tagDetails));
        }
    }


    static class InternalAdConfigObserver extends NetworkAwareObserver<AdConfig> {

        public InternalAdConfigObserver() {

        }

        @Override
        public void onCompleted() {

        }

        @Override
        protected void handleError() {
            // Posts an error response with null data and logs nothing.
            AdConfigResponse<AdConfig> errorResponse = new AdConfigResponse<AdConfig>(null);
            errorResponse.setError(getOnErrorMessage());
            EventBus.getDefault().post(errorResponse);
        }

        @Override
        public void onNext(AdConfig adConfig) {
            Logger.d(TAG, "InternalAdConfigObserver:OnNext");
            EventBus.getDefault().post(new AdConfigResponse<AdConfig>(adConfig));
        }
    }

    /**
     * Rating results are only logged when non-null; errors are ignored and no response event is
     * posted.
     */
    static class InternalRateObserver extends NetworkAwareObserver<Rating[]> {


        @Override
        public void onCompleted() {

        }

        @Override
        protected void handleError() {

        }

        @Override
        public void onNext(Rating[] videoRatingResponse) {
            if (videoRatingResponse != null) {
                Logger.d(TAG, "actionValue response::" + Arrays.toString(videoRatingResponse));
            }
        }
    }

    /**
     * Vote results and errors are both dropped; nothing is posted back on the bus.
     */
    static class InternalVoteObserver extends NetworkAwareObserver<Vote[]> {

        public InternalVoteObserver() {

        }

        @Override
        public void onCompleted() {

        }

        @Override
        protected void handleError() {

        }

        @Override
        public void onNext(Vote[] voteObjects) {

        }
    }

    static class InternalRegisterObserver extends NetworkAwareObserver<PushNotificationRegistration> {

        /**
         * The token from the originating request, saved next to the vendor token once the server
         * confirms.
         */
        private final String mToken;

        public InternalRegisterObserver(String token) {
            mToken = token;
        }


        @Override
        public void onCompleted() {

        }

        @Override
        protected void handleError() {
            // A failure is only logged; nothing is saved, so no registration is stored from this
            // attempt.
            Logger.e(TAG, "Error registering for Push");
        }

        @Override
        public void onNext(PushNotificationRegistration pushNotificationRegistration) {
            Logger.d(TAG, "GCM Registration successful");
            // Persists the server's vendorToken together with the request token; a later
            // GCMUpdateRequest sends a vendorToken back to the server.
            AndroidUtils.savePushRegistration(pushNotificationRegistration.vendorToken, mToken);
        }
    }
}
