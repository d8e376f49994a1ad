/*
 * Builds the service the app uses to reach the backend. It is either a Retrofit proxy over a
 * cached OkHttp client with time limits, or, when GlobalConstants.USE_MOCK_DATA is set, an inner
 * implementation that answers from JSON files in the app's assets. Every real request passes
 * through two application interceptors in turn. The first appends an authorization parameter
 * computed from the full URL, and the second times the round trip and posts a PerformanceEvent
 * when it takes longer than 500 ms. Callers construct the client with a Context and take the
 * service from getClient(). Each endpoint comes in a blocking form and an Observable form over the
 * same path.
 */
package com.ixtedex.api.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.net.Uri;

import com.ixtedex.analytics.events.PerformanceEvent;
import com.ixtedex.api.model.AdConfig;
import com.ixtedex.api.model.Item;
import com.ixtedex.api.model.PushNotificationRegistration;
import com.ixtedex.api.model.Search;
import com.ixtedex.api.model.TagCategories;
import com.ixtedex.api.model.TagDetail;
import com.ixtedex.api.model.UserFeed;
import com.ixtedex.api.model.annotations.Rating;
import com.ixtedex.api.model.annotations.Vote;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.application.GlobalConstants;
import com.ixtedex.util.DataUtils;
import com.ixtedex.util.Logger;
import com.ixtedex.util.MakerUtils;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

import rx.Observable;

public class MKRApiClient {
    /**
     * Each timeout is applied to the OkHttp client in seconds, so a stalled connect, read or write
     * fails after 10 s.
     */
    public final static int CONNECTION_TIMEOUT_SEC = 10;
    public final static int READ_TIMEOUT_SEC = 10;
    public final static int WRITE_TIMEOUT_SEC = 10;
    private static final String TAG = "MKRApiClient";
    /**
     * Compared with the OkHttp sent and received times: a 501 ms round trip is reported, while
     * exactly 500 ms is not.
     */
    private final static long SLOW_API_THRESHOLD_MILLIS = 500;
    /**
     * Joined with a video id and JSON_STRING to name a per-video mock asset, so id "42" gives
     * "videodetail.42.json".
     */
    private final static String VIDEODETAIL_STRING = "videodetail.";
    private final static String JSON_STRING = ".json";
    /**
     * Passed to OkHttp's Cache as its maximum size, which OkHttp counts in bytes: 400 KB.
     */
    private final int maxCacheSize = 400 * 1024;
    /**
     * Built lazily in getRestAdapter and reused afterwards; stays null in mock mode, where no
     * network client is created.
     */
    private OkHttpClient mOkHttpClient;
    private RestAdapter mRestAdapter;
    /**
     * The one service instance handed out by getClient(), either the Retrofit proxy or MockData.
     */
    private MKRRetrofitService mRestClient;
    /**
     * Set only in mock mode so MockData can reach assets without keeping the Context alive; get()
     * returns null once the Context has been collected.
     */
    private WeakReference<Context> mWeakContext;

    /**
     * In real mode the Context is used only while building the client (cache directory and
     * debuggable flag) and is not kept afterwards.
     */
    public MKRApiClient(Context context) {
        if (GlobalConstants.USE_MOCK_DATA) {
            mWeakContext = new WeakReference<Context>(context);
            mRestClient = new MockData();
        } else {
            // Retrofit turns the annotations on MKRRetrofitService into a proxy whose methods
            // issue HTTP requests through the OkHttp client.
            mRestClient = getRestAdapter(context).create(MKRRetrofitService.class);
        }
    }

    /**
     * Returns the same instance on every call; building happens once, in the constructor.
     */
    public MKRRetrofitService getClient() {
        return mRestClient;
    }

    /**
     * Both fields are null on the first call, so the client and adapter are built once; the null
     * checks make any later call reuse them.
     */
    private RestAdapter getRestAdapter(Context context) {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
            try {
                // Responses are cached under "mkrHttpCache" in the app cache directory, up to
                // maxCacheSize bytes; if creating the cache fails, the stack trace is printed and
                // the client runs without a cache.
                Cache cache = new Cache(new File(context.getCacheDir(), "mkrHttpCache"), maxCacheSize);
                mOkHttpClient.setCache(cache);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mOkHttpClient.setConnectTimeout(CONNECTION_TIMEOUT_SEC, TimeUnit.SECONDS);
            mOkHttpClient.setReadTimeout(READ_TIMEOUT_SEC, TimeUnit.SECONDS);
            mOkHttpClient.setWriteTimeout(WRITE_TIMEOUT_SEC, TimeUnit.SECONDS);
            // Application interceptors run in list order. HMACInterceptor must stay ahead of
            // TimerInterceptor so the URL is signed before the request proceeds down the chain.
            mOkHttpClient.interceptors().add(new HMACInterceptor());
            mOkHttpClient.interceptors().add(new TimerInterceptor());
        }
        if (mRestAdapter == null) {
            // The endpoint is read once, when the adapter is built, so a later change in
            // AppConfigManager does not reach this instance.
            mRestAdapter = new RestAdapter.Builder()
                    .setEndpoint(AppConfigManager.getFacadeEndpoint())
                    .setClient(new OkClient(mOkHttpClient))
                    .build();
            // FULL logs the headers and bodies of every request and response, including the signed
            // URL, so only a debuggable build logs them.
            boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            mRestAdapter.setLogLevel(debuggable ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE);
        }
        return mRestAdapter;
    }

    // Serves responses from local JSON assets instead of the network
    private class MockData implements MKRRetrofitService {
        /**
         * The Retrofit annotations repeated on these parameters have no effect, because MockData
         * is called directly and not through a Retrofit proxy. The arguments are ignored, and the
         * asset is parsed on the calling thread when the method is called, not when the Observable
         * is subscribed.
         */
        @Override
        public Observable<UserFeed> getUserFeedAsync(@Path(value = "sitecode") String siteCode,
                                                     @Query(value = "appversion") String appVersion,
                                                     @Query(value = "device") String device,
                                                     @Query(value = "tags") String tags) {
            return Observable.from(DataUtils.readJsonFromAssets(mWeakContext.get(),
                    "feed.json", UserFeed.class));
        }

        /**
         * Returns the same feed.json content for any site, version, device or tag list.
         */
        @Override
        public UserFeed getUserFeed(@Path(value = "sitecode") String siteCode,
                                    @Query(value = "appversion") String appVersion,
                                    @Query(value = "device") String device,
                                    @Query(value = "tags") String tags) {
            return DataUtils.readJsonFromAssets(mWeakContext.get(), "feed.json", UserFeed.class);
        }

        /**
         * Every search term and filter map yields the same search.json result.
         */
        @Override
        public Observable<Search> performSearchAsync(@Path(value = "sitecode") String siteCode,
                                                     @Query(value = "q") String searchTerm,
                                                     @Query(value = "device") String device,
                                                     @QueryMap Map<String, String> filters) {
            return Observable.from(DataUtils.readJsonFromAssets(mWeakContext.get(),
                    "search.json", Search.class));
        }

        @Override
        public Search performSearch(@Path(value = "sitecode") String siteCode,
                                    @Query(value = "q") String searchTerm,
                                    @Query(value = "device") String device,
                                    @QueryMap Map<String, String> filters) {
            return DataUtils.readJsonFromAssets(mWeakContext.get(),
                    "search.json", Search.class);
        }

        @Override
        // Loads videodetail.<id>.json if such an asset exists,
        // otherwise falls back to videodetail.json
        public Observable<Item> getVideoDetailAsync(@Path(value = "sitecode") String siteCode,
                                                    @Path(value = "video_identifier") String id,
                                                    @Query(value = "appversion") String appVersion,
                                                    @Query(value = "device") String device) {
            // The asset is probed by opening it; AssetManager.open throws IOException when no file
            // of that name exists, leaving the flag false.
            boolean specificAssetExists = false;
            try {
                AssetManager am = mWeakContext.get().getAssets();
                // The stream is closed at once because only existence matters here; the file is
                // read again below by DataUtils.
                am.open(VIDEODETAIL_STRING + id + JSON_STRING).close();
                specificAssetExists = true;
            } catch (IOException e) {
                // The exception is swallowed on purpose: a missing per-video file selects the
                // shared fallback below.
                Logger.d(TAG, "Asset does not exist");
            }
            Item item;
            if (specificAssetExists) {
                item = DataUtils.readJsonFromAssets(mWeakContext.get(),
                        VIDEODETAIL_STRING + id + JSON_STRING, Item.class);
            } else {
                // Fallback name is "videodetail" + ".json", so every id without its own asset gets
                // the same item.
                item = DataUtils.readJsonFromAssets(mWeakContext.get(),
                        "videodetail" + JSON_STRING, Item.class);
            }
            return Observable.from(item);
        }

        @Override
        // Loads videodetail.<id>.json if such an asset exists,
        // otherwise falls back to videodetail.json
        public Item getVideoDetail(@Path(value = "sitecode") String siteCode,
                                   @Path(value = "video_identifier") String id,
                                   @Query(value = "appversion") String appVersion,
                                   @Query(value = "device") String device) {
            // Same probe-then-fallback logic as getVideoDetailAsync; the two must be changed
            // together to stay consistent.
            boolean specificAssetExists = false;
            try {
                AssetManager am = mWeakContext.get().getAssets();
                am.open(VIDEODETAIL_STRING + id + JSON_STRING).close();
                specificAssetExists = true;
            } catch (IOException e) {
                Logger.d(TAG, "Asset does not exist");
            }
            Item item;
            if (specificAssetExists) {
                item = DataUtils.readJsonFromAssets(mWeakContext.get(),
                        VIDEODETAIL_STRING + id + JSON_STRING, Item.class);
            } else {
                item = DataUtils.readJsonFromAssets(mWeakContext.get(),
                        "videodetail" + JSON_STRING, Item.class);
            }
            Logger.d(TAG, "returning item::" + item);
            return item;
        }


        @Override
        public Observable<TagCategories> getTagCategoriesAsync(@Path(value = "sitecode") String siteCode,
                                                               @Query(value = "device") String device) {
            // The Observable is built from content already parsed at call time, so later
            // subscribers see that same object.
            return Observable.from(
                    DataUtils.readJsonFromAssets(mWeakContext.get(),
                            "tagCategories.json", TagCategories.class));
        }

        @Override
        public TagCategories getTagCategories(@Path(value = "sitecode") String siteCode,
                                              @Query(value = "device") String device) {
            // The device argument is ignored; every call returns tagCategories.json.
            return DataUtils.readJsonFromAssets(mWeakContext.get(),
                    "tagCategories.json", TagCategories.class);
        }

        @Override
        public Observable<TagDetail> getTagDetailsAsync(@Path(value = "sitecode") String siteCode,
                                                        @Query(value = "device") String device,
                                                        @Path(value = "tag") String id) {
            // The tag id is ignored, so every tag resolves to the contents of tagdetail.json.
            return Observable.from(
                    DataUtils.readJsonFromAssets(mWeakContext.get(),
                            "tagdetail.json", TagDetail.class));
        }

        @Override
        public TagDetail getTagDetails(@Path(value = "sitecode") String siteCode,
                                       @Query(value = "device") String device,
                                       @Path(value = "tag") String id) {
            return DataUtils.readJsonFromAssets(mWeakContext.get(),
                    "tagdetail.json", TagDetail.class);
        }

        @Override
        public Observable<AdConfig> getAdConfigAsync(@Path(value = "sitecode") String siteCode,
                                                     @Query(value = "appversion") String appVersion,
                                                     @Query(value = "platform") String platform,
                                                     @Query(value = "installedon") long installedOn) {
            // Site, version, platform and install time are ignored, so the ad configuration never
            // varies in mock mode.
            return Observable.from(
                    DataUtils.readJsonFromAssets(mWeakContext.get(),
                            "adconfig.json", AdConfig.class));
        }

        @Override
        public AdConfig getAdConfig(@Path(value = "sitecode") String siteCode,
                                    @Query(value = "appversion") String appVersion,
                                    @Query(value = "platform") String platform,
                                    @Query(value = "installedon") long installedOn) {
            return DataUtils.readJsonFromAssets(mWeakContext.get(),
                    "adconfig.json", AdConfig.class);
        }

        @Override
        public Vote[] postVote(@Path(value = "action_code") String actionCode,
                               @Query(value = "name") String actionName,
                               @Query(value = "vote") String actionValue,
                               @Query(value = "user") String uuid) {
            return null;
        }

        @Override
        public Observable<Vote[]> postVoteAsync(@Path(value = "action_code") String actionCode,
                                                @Query(value = "name") String actionName,
                                                @Query(value = "vote") String actionVote,
                                                @Query(value = "user") String uuid) {
            return null;
        }

        @Override
        public Rating[] postRate(@Path(value = "action_code") String actionCode,
                                 @Query(value = "actionValue") String actionValue,
                                 @Query(value = "siteCode") String siteCode,
                                 @Query(value = "user") String uuid) {

            // Any action and rating value returns the fixed list in ratings.json.
            return DataUtils.readJsonFromAssets(mWeakContext.get(),
                    "ratings.json", Rating[].class);
        }

        @Override
        public Observable<Rating[]> postRateAsync(@Path(value = "action_code") String actionCode,
                                                  @Query(value = "actionValue") String actionValue,
                                                  @Query(value = "siteCode") String siteCode,
                                                  @Query(value = "user") String uuid) {

            Rating[] ratings = DataUtils.readJsonFromAssets(mWeakContext.get(),
                    "ratings.json", Rating[].class);
            // just emits the whole array as one item, matching Observable<Rating[]>;
            // Observable.from on an array would instead emit each Rating separately.
            return Observable.just(ratings);
        }

        @Override
        public Observable<PushNotificationRegistration> pushRegistrationAsync(@Path(value = "sitecode") String siteCode,
                                                                              @Query(value = "platform") String platform,
                                                                              @Query(value = "devicetoken") String deviceToken,
                                                                              @Query(value = "environment") String environment,
                                                                              @Query(value = "gcmsenderid") String gcmSenderId,
                                                                              @Query(value = "timezone") String timezone) {
            // A freshly constructed registration with default field values stands in for the
            // server reply; nothing is sent or stored.
            return Observable.from(new PushNotificationRegistration());
        }

        @Override
        public PushNotificationRegistration pushRegistration(@Path(value = "sitecode") String siteCode,
                                                             @Query(value = "platform") String platform,
                                                             @Query(value = "devicetoken") String deviceToken,
                                                             @Query(value = "environment") String environment,
                                                             @Query(value = "gcmsenderid") String gcmSenderId,
                                                             @Query(value = "timezone") String timezone) {
            return new PushNotificationRegistration();
        }

        @Override
        public Observable<PushNotificationRegistration> updateRegistrationAsync(@Path(value = "sitecode") String siteCode,
                                                                                @Query(value = "platform") String platform,
                                                                                @Query(value = "devicetoken") String deviceToken,
                                                                                @Query(value = "environment") String environment,
                                                                                @Query(value = "gcmsenderid") String gcmSenderId,
                                                                                @Query(value = "vendortoken") String vendorToken,
                                                                                @Query(value = "timezone") String timezone) {
            // As with pushRegistrationAsync, a new default object is returned and all arguments,
            // including vendorToken, are ignored.
            return Observable.from(new PushNotificationRegistration());
        }

        @Override
        public PushNotificationRegistration updateRegistration(@Path(value = "sitecode") String siteCode,
                                                               @Query(value = "platform") String platform,
                                                               @Query(value = "devicetoken") String deviceToken,
                                                               @Query(value = "environment") String environment,
                                                               @Query(value = "gcmsenderid") String gcmSenderId,
                                                               @Query(value = "vendortoken") String vendorToken,
                                                               @Query(value = "timezone") String timezone) {
            return new PushNotificationRegistration();
        }

    }

    /**
     * Retrofit picks the call style from the return type: a plain model type makes the method
     * block on the calling thread until the response is parsed, while an Observable defers the
     * request until subscription. A blocking method called on the Android main thread fails with a
     * network-on-main-thread error.
     */
    public interface MKRRetrofitService {
        @GET("/{sitecode}/userfeed")
        UserFeed getUserFeed(@Path(value = "sitecode") String siteCode,
                             @Query(value = "appversion") String appVersion,
                             @Query(value = "device") String device,
                             @Query(value = "tags") String tags);

        @GET("/{sitecode}/userfeed")
        Observable<UserFeed> getUserFeedAsync(@Path(value = "sitecode") String siteCode,
                                              @Query(value = "appversion") String appVersion,
                                              @Query(value = "device") String device,
                                              @Query(value = "tags") String tags);

        @GET("/{sitecode}/search")
        Search performSearch(@Path(value = "sitecode") String siteCode,
                             @Query(value = "q") String searchTerm,
                             @Query(value = "device") String device,
                             @QueryMap Map<String, String> filters);

        @GET("/{sitecode}/search")
        Observable<Search> performSearchAsync(@Path(value = "sitecode") String siteCode,
                                              @Query(value = "q") String searchTerm,
                                              @Query(value = "device") String device,
                                              @QueryMap Map<String, String> filters);

        /**
         * The video identifier is placed in the path, so it should not contain characters that
         * change the path's structure unless Retrofit encodes them.
         */
        @GET("/{sitecode}/video/{video_identifier}")
        Item getVideoDetail(@Path(value = "sitecode") String siteCode,
                            @Path(value = "video_identifier") String videoIdentifier,
                            @Query(value = "appversion") String appVersion,
                            @Query(value = "device") String device);

        @GET("/{sitecode}/video/{video_identifier}")
        Observable<Item> getVideoDetailAsync(@Path(value = "sitecode") String siteCode,
                                             @Path(value = "video_identifier") String videoIdentifier,
                                             @Query(value = "appversion") String appVersion,
                                             @Query(value = "device") String device);

        @GET("/{sitecode}/tagcategories")
        TagCategories getTagCategories(@Path(value = "sitecode") String siteCode,
                                       @Query(value = "device") String device);

        @GET("/{sitecode}/tagcategories")
        Observable<TagCategories> getTagCategoriesAsync(@Path(value = "sitecode") String siteCode,
                                                        @Query(value = "device") String device);

        /**
         * Parameter order in the method need not match the URL: the tag is the third argument but
         * fills the second path segment.
         */
        @GET("/{sitecode}/tag/{tag}")
        TagDetail getTagDetails(@Path(value = "sitecode") String siteCode,
                                @Query(value = "device") String device,
                                @Path(value = "tag") String tag);

        @GET("/{sitecode}/tag/{tag}")
        Observable<TagDetail> getTagDetailsAsync(@Path(value = "sitecode") String siteCode,
                                                 @Query(value = "device") String device,
                                                 @Path(value = "tag") String tag);

        /**
         * installedOn is sent as its decimal text in the query string.
         */
        @GET("/{sitecode}/ad")
        AdConfig getAdConfig(@Path(value = "sitecode") String siteCode,
                             @Query(value = "appversion") String appVersion,
                             @Query(value = "platform") String platform,
                             @Query(value = "installedon") long installedOn);

        @GET("/{sitecode}/ad")
        Observable<AdConfig> getAdConfigAsync(@Path(value = "sitecode") String siteCode,
                                              @Query(value = "appversion") String appVersion,
                                              @Query(value = "platform") String platform,
                                              @Query(value = "installedon") long installedOn);


        /**
         * Unlike most endpoints, the vote path carries no site code; all values travel as query
         * parameters rather than in a request body.
         */
        @POST("/vote/{action_code}")
        Vote[] postVote(@Path(value = "action_code") String actionCode,
                        @Query(value = "name") String actionName,
                        @Query(value = "vote") String actionVote,
                        @Query(value = "user") String uuid);


        @POST("/vote/{action_code}")
        Observable<Vote[]> postVoteAsync(@Path(value = "action_code") String actionCode,
                                         @Query(value = "name") String actionName,
                                         @Query(value = "vote") String actionVote,
                                         @Query(value = "user") String uuid);

        /**
         * The value is sent under the query name "rating", while the site code goes in the query
         * string, not the path.
         */
        @POST("/rate/{action_code}")
        Rating[] postRate(@Path(value = "action_code") String actionCode,
                          @Query(value = "rating") String actionValue,
                          @Query(value = "siteCode") String siteCode,
                          @Query(value = "user") String uuid);

        @POST("/rate/{action_code}")
        Observable<Rating[]> postRateAsync(@Path(value = "action_code") String actionCode,
                                           @Query(value = "rating") String actionValue,
                                           @Query(value = "siteCode") String siteCode,
                                           @Query(value = "user") String uuid);


        /**
         * Registers a device token for push messages; the timezone and sender id travel as query
         * parameters with the token.
         */
        @POST("/{sitecode}/push/register")
        PushNotificationRegistration pushRegistration(@Path(value = "sitecode") String siteCode,
                                                      @Query(value = "platform") String platform,
                                                      @Query(value = "devicetoken") String deviceToken,
                                                      @Query(value = "environment") String environment,
                                                      @Query(value = "gcmsenderid") String gcmSenderId,
                                                      @Query(value = "timezone") String timezone);


        @POST("/{sitecode}/push/register")
        Observable<PushNotificationRegistration> pushRegistrationAsync(@Path(value = "sitecode") String siteCode,
                                                                       @Query(value = "platform") String platform,
                                                                       @Query(value = "devicetoken") String deviceToken,
                                                                       @Query(value = "environment") String environment,
                                                                       @Query(value = "gcmsenderid") String gcmSenderId,
                                                                       @Query(value = "timezone") String timezone);

        /**
         * Uses PUT on a separate path and also sends vendortoken, which the register call does
         * not.
         */
        @PUT("/{sitecode}/push/update")
        PushNotificationRegistration updateRegistration(@Path(value = "sitecode") String siteCode,
                                                        @Query(value = "platform") String platform,
                                                        @Query(value = "devicetoken") String deviceToken,
                                                        @Query(value = "environment") String environment,
                                                        @Query(value = "gcmsenderid") String gcmSenderId,
                                                        @Query(value = "vendortoken") String vendorToken,
                                                        @Query(value = "timezone") String timezone);

        @PUT("/{sitecode}/push/update")
        Observable<PushNotificationRegistration> updateRegistrationAsync(@Path(value = "sitecode") String siteCode,
                                                                         @Query(value = "platform") String platform,
                                                                         @Query(value = "devicetoken") String deviceToken,
                                                                         @Query(value = "environment") String environment,
                                                                         @Query(value = "gcmsenderid") String gcmSenderId,
                                                                         @Query(value = "vendortoken") String vendorToken,
                                                                         @Query(value = "timezone") String timezone);
    }

    /**
     * This interceptor is called for every call to the api facade.
     * Can be used to gather statistics for api latency
     */
    private static class TimerInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // Taken before proceeding. HMACInterceptor has already run, so this request carries
            // the authorization parameter, but getPath leaves out the query, so only the path is
            // logged and reported.
            String path = chain.request().url().getPath();

            // proceed sends the request on through the rest of the chain and the network, so the
            // timing headers exist only on the returned response.
            Response response = chain.proceed(chain.request());

            // Round-trip timing as recorded by OkHttp in the response headers
            if (response != null && response.headers() != null) {
                // OkHttp adds these two headers with wall-clock times in milliseconds; for sent
                // 1000 and received 1620 the duration is 620, which exceeds 500 and is reported.
                long requestSent = Long.parseLong(response.headers().get("OkHttp-Sent-Millis"));
                long requestReceived = Long.parseLong(response.headers().get("OkHttp-Received-Millis"));
                long duration = requestReceived - requestSent;
                if (duration > SLOW_API_THRESHOLD_MILLIS) {
                    Logger.e(TAG, "SLOW API RESPONSE!!!!!>>>" + path);
                    // The duration is posted as text to any EventBus subscribers of
                    // PerformanceEvent; the response is returned unchanged whether or not it was
                    // slow.
                    EventBus.getDefault().post(new PerformanceEvent(PerformanceEvent.Type.APIResponseTiming, path, "" + duration));
                }
            }

            return response;
        }
    }

    /**
     * Signs every outgoing request by appending an authorization query parameter computed from the
     * request URL. Because it is added to interceptors() before TimerInterceptor, it runs first
     * and the timer measures the signed request.
     */
    private static class HMACInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Only the path is logged: the query holds user identifiers and, below, the signature.
            Logger.i(TAG, String.format("Sending request %s on %s%n%s",
                    Uri.parse(request.urlString()).getPath(), chain.connection(), request.headers()));
            // The signature is computed over the complete URL, query included, so it must be taken
            // before the authorization parameter is added, and any later change to the URL would
            // no longer match it.
            String auth = MakerUtils.authorize(request.urlString());
            // The parameter is appended with "&", which joins it to the query parameters already
            // present on the endpoint's URL.
            request = request.newBuilder().url(request.urlString() + "&authorization=" + auth).build();
            Logger.i(TAG, "AUTHORIZED url::" + Uri.parse(request.urlString()).getPath());
            // The rebuilt, signed request is what the next interceptor and the network receive;
            // the original request object is not modified.
            return chain.proceed(request);
        }
    }

}
