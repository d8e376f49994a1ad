/*
 * Posts each request type on the default EventBus and checks the response data that comes back,
 * together with the request line the StandInHost recorded. A Responses instance is registered
 * before each test and collects every response the bus delivers. The private await polls it for
 * the first response of a class, fails on an error response and returns its data. lastRequest and
 * awaitRequest look up recorded lines by prefix, so assertions fix parameter order and the
 * trailing signature. Responses has no handler for push registration, so the push tests wait on
 * the tokens in SharedPrefsUtil instead.
 */
package com.ixtedex.api;

import android.app.Application;

import com.ixtedex.AppScreens;
import com.ixtedex.api.model.AdConfig;
import com.ixtedex.api.model.AwesmUrl;
import com.ixtedex.api.model.Item;
import com.ixtedex.api.model.Search;
import com.ixtedex.api.model.Section;
import com.ixtedex.api.model.TagCategories;
import com.ixtedex.api.model.TagDetail;
import com.ixtedex.api.model.TagGroup;
import com.ixtedex.api.model.UserFeed;
import com.ixtedex.api.requests.AdConfigRequest;
import com.ixtedex.api.requests.AwesmURLRequest;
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
import com.ixtedex.api.responses.AwesmURLResponse;
import com.ixtedex.api.responses.BaseResponse;
import com.ixtedex.api.responses.SearchResponse;
import com.ixtedex.api.responses.TagCategoriesResponse;
import com.ixtedex.api.responses.TagDetailResponse;
import com.ixtedex.api.responses.UserFeedResponse;
import com.ixtedex.api.responses.VideoDetailResponse;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.helpers.UserFeedTags;
import com.ixtedex.helpers.VideoCache;
import com.ixtedex.services.PushNotificationRegisterService;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.util.SharedPrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import static com.ixtedex.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Each request kind posted on the bus after the Application started, answered by MKRApi/AwesmApi
 * through the real Retrofit client against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MKRApiTest {

    /**
     * JUnit builds a new test instance for each test method, so each test starts with an empty
     * received list.
     */
    private final Responses mResponses = new Responses();

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @Before
    public void listen() {
        // The bus and the video cache outlive each test's Application.
        EventBus.getDefault().removeAllStickyEvents();
        VideoCache.getInstance().clearCache();
        // The collector is registered after the stickies are cleared, and plain register (not
        // registerSticky) delivers only events posted from now on.
        EventBus.getDefault().register(mResponses);
    }

    @After
    public void stopListening() {
        // The default bus is shared by all tests, and a collector left registered would keep
        // collecting responses during later tests.
        EventBus.getDefault().unregister(mResponses);
    }

    @Test
    public void userFeedFollowsTheTagsAskedFor() {
        // The tags are posted sticky before the request; the recorded URL below then carries them
        // as tags=late_night.
        EventBus.getDefault().postSticky(new UserFeedTags(new HashSet<>(Arrays.asList("late_night"))));
        EventBus.getDefault().post(new UserFeedRequest());
        UserFeed feed = await(UserFeedResponse.class);

        assertEquals("My Feed", feed.name);
        Section tagSection = section(feed.groups.get(0).sections, "late_night");
        // This section has an empty name, which is why it is looked up by its internal id.
        assertEquals("", tagSection.name);
        assertEquals(Arrays.asList("v1002", "v1006", "v1008"), codes(tagSection.items));
        assertTrue(lastRequest("GET /tdm/userfeed?").contains("&tags=late_night&authorization="));
        // The response is also left sticky on the bus, and its data must equal what the collector
        // received.
        assertEquals(feed, EventBus.getDefault().getStickyEvent(UserFeedResponse.class).data);
        // the signed URL and the user's tags stay out of the device log
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg, line.msg.contains("authorization=") || line.msg.contains("tags=late_night"));
        }
    }

    @Test
    public void feedAndVideoDetailSurviveSerialization() throws Exception {
        EventBus.getDefault().postSticky(new UserFeedTags(new HashSet<String>()));
        EventBus.getDefault().post(new UserFeedRequest());
        // The data goes through copy before any assertion, so a class anywhere in the model graph
        // that is not Serializable makes writeObject throw and fails the test.
        UserFeed feed = copy(this.<UserFeed>await(UserFeedResponse.class));
        assertEquals("My Feed", feed.name);
        assertEquals("feed", feed.internal);
        Item social = section(feed.groups.get(0).sections, "social_posts_section").items.get(0);
        // This path reaches through annotations, display values, post and images, so each of those
        // nested classes must survive the round trip too.
        assertNotNull(social.annotations.get(0).displayValues.post.images.get(0).small.url);

        EventBus.getDefault().post(new VideoDetailRequest("v1007"));
        Item item = copy(this.<Item>await(VideoDetailResponse.class));
        assertEquals("v1007", item.internal);
        // The expected URL starts with the mkr.server property, the address the host answers at.
        assertEquals(root() + "/media/set-design-book", item.externalMedia.android);
    }

    /** The object after a round trip through Java serialization, as a Bundle or Intent extra takes it. */
    @SuppressWarnings("unchecked")
    private static <T> T copy(T o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(o);
        // The unchecked cast holds because readObject rebuilds an object of the class that was
        // written.
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void tagCategoriesAreFetchedOnceThenServedFromTheCache() {
        EventBus.getDefault().post(new TagCategoriesRequest());
        TagCategories categories = await(TagCategoriesResponse.class);
        List<String> groups = new ArrayList<>();
        for (TagGroup group : categories.groups) {
            groups.add(group.internal);
        }
        // A list comparison, so the group order matters as well as the ids.
        assertEquals(Arrays.asList("shows", "topics", "backstage", "all_tags", "settingsInternal"), groups);
        assertEquals("late_night", categories.groups.get(0).tags.get(1).internal);
        // Count after the first fetch; the second request must leave it unchanged, so its answer
        // cannot have come from the host.
        int fetched = StandInHost.start().requests().size();
        assertTrue(lastRequest("GET /tdm/tagcategories?").startsWith("GET /tdm/tagcategories?device="));

        // Without emptying the collector, the next await would return the first response again
        // instead of waiting for a new one.
        mResponses.received.clear();
        EventBus.getDefault().post(new TagCategoriesRequest());
        // Compared with equals, so the cached answer must match the fetched data.
        assertEquals(categories, this.<TagCategories>await(TagCategoriesResponse.class));
        assertEquals(fetched, StandInHost.start().requests().size());
    }

    @Test
    public void tagDetailListsTheTagsVideosNewestFirst() {
        EventBus.getDefault().post(new TagDetailsRequest("interviews"));
        TagDetail detail = await(TagDetailResponse.class);

        assertEquals("Interviews", detail.name);
        assertEquals("latest_item_group", detail.itemGroups.get(0).internal);
        // The item codes are compared in order, v1003 before v1008.
        assertEquals(Arrays.asList("v1003", "v1008"), codes(detail.itemGroups.get(0).items));
        // Only presence is checked: any recorded line starting with this prefix passes.
        assertNotNull(lastRequest("GET /tdm/tag/interviews?device="));
    }

    @Test
    public void videoDetailFollowsTheId() {
        EventBus.getDefault().post(new VideoDetailRequest("v1004"));
        Item item = await(VideoDetailResponse.class);

        assertEquals("v1004", item.code);
        assertEquals(root() + "/stream/v1004.m3u8", item.playUrls.getPlayUrl());
        assertNotNull(lastRequest("GET /tdm/video/v1004?appversion="));
    }

    @Test
    public void searchMatchesTheQuery() {
        EventBus.getDefault().post(new SearchRequest("late night"));
        Search search = await(SearchResponse.class);

        assertEquals(Arrays.asList("v1002", "v1006"), codes(search.groups.get(0).sections.get(0).items));
        assertNotNull(lastRequest("GET /tdm/search?q=late+night&device="));
    }

    @Test
    public void adConfigFollowsTheDaysSinceInstall() {
        // Seconds since the epoch four days back: currentTimeMillis()/1000 gives seconds, and 4 *
        // 86400 = 345600 seconds is four days.
        long fourDaysAgo = System.currentTimeMillis() / 1000 - 4 * 86400;
        EventBus.getDefault().post(new AdConfigRequest("1.0", fourDaysAgo));
        AdConfig config = await(AdConfigResponse.class);

        assertEquals("preroll", config.monetizationPhase);
        // Index 2 is the third entry in the ad list returned for this install age.
        assertEquals("/6499/example/preroll", config.adConfigList.get(2).id);
        // installedon must appear exactly as posted, in seconds, right after platform=android and
        // followed by another parameter.
        assertNotNull(lastRequest("GET /tdm/ad?appversion=1.0&platform=android&installedon=" + fourDaysAgo + "&"));
    }

    @Test
    public void voteCountsUpOnTheServer() {
        EventBus.getDefault().post(new VoteRequest("v1001_vote_a", "a", "Alex"));
        // Waits until the POST is recorded, so the detail fetched next is requested after the vote
        // reached the host.
        awaitRequest("POST /vote/v1001_vote_a?name=Alex&vote=a&authorization=");

        EventBus.getDefault().post(new VideoDetailRequest("v1001"));
        Item item = await(VideoDetailResponse.class);
        // The result count for the first target after this vote; a vote that never reached the
        // host would leave a different number.
        assertEquals(121, item.annotations.get(0).targets.get(0).metaData.results);
    }

    @Test
    public void rateCountsUpOnTheServer() {
        // The site code comes from the current config, and the request line below expects it as
        // siteCode=tdm.
        RateRequest rate = new RateRequest("v1002_like", "1", AppConfigManager.getSiteCode());
        // userId is set on the request after construction and is expected as user=user-1 in the
        // query.
        rate.userId = "user-1";
        EventBus.getDefault().post(rate);
        awaitRequest("POST /rate/v1002_like?rating=1&siteCode=tdm&user=user-1&authorization=");

        EventBus.getDefault().post(new VideoDetailRequest("v1002"));
        Item item = await(VideoDetailResponse.class);
        assertEquals(88, item.annotations.get(0).targets.get(0).metaData.results);
    }

    @Test
    public void pushRegisterSavesTheVendorToken() {
        final Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().post(new GCMRegisterRequest("reg-1", "android"));
        // Polls the stored vendor token, since registration has no response event for the
        // collector.
        AppScreens.await(() -> !SharedPrefsUtil.getPushVendorToken(app).isEmpty());

        // The vendor token comes from the host's answer; only its vt- prefix is fixed.
        assertTrue(SharedPrefsUtil.getPushVendorToken(app).startsWith("vt-"));
        assertEquals("reg-1", SharedPrefsUtil.getPushRegistrationToken(app));
        // The expected query is built from the sender id and the JVM's default time zone id, so it
        // matches whatever zone the machine runs in.
        assertNotNull(lastRequest("POST /tdm/push/register?platform=android&devicetoken=reg-1&environment=DEV&gcmsenderid="
                + PushNotificationRegisterService.SENDER_ID + "&timezone=" + TimeZone.getDefault().getID() + "&"));
    }

    @Test
    public void pushUpdateKeepsTheVendorToken() {
        final Application app = RuntimeEnvironment.getApplication();
        // The update carries an existing vendor token, which must be stored unchanged and sent as
        // vendortoken.
        EventBus.getDefault().post(new GCMUpdateRequest("reg-2", "android", "vt-kept"));
        AppScreens.await(() -> !SharedPrefsUtil.getPushVendorToken(app).isEmpty());

        assertEquals("vt-kept", SharedPrefsUtil.getPushVendorToken(app));
        assertEquals("reg-2", SharedPrefsUtil.getPushRegistrationToken(app));
        assertTrue(lastRequest("PUT /tdm/push/update?").contains("devicetoken=reg-2&environment=DEV&gcmsenderid="
                + PushNotificationRegisterService.SENDER_ID + "&vendortoken=vt-kept&"));
    }

    @Test
    public void awesmShortensTheShareUrl() {
        String longUrl = AppConfigManager.getBaseVideoURL() + "v1001";
        EventBus.getDefault().post(new AwesmURLRequest("android", longUrl));
        AwesmUrl url = await(AwesmURLResponse.class);

        assertEquals(longUrl, url.originalURL);
        assertTrue(url.awesmURL.startsWith(root() + "/s/"));
        String sent = lastRequest("POST /url.json?");
        // Unlike the MKR requests, this line is compared whole: the share URL ends the query as
        // is, and no authorization parameter is added.
        assertEquals("POST /url.json?v=3&channel=android&key=dev-awesm-api-key&tool=dev-awesm-tool-key&url=" + longUrl, sent);
        assertFalse(sent.contains("authorization"));
    }

    /**
     * Read on each call, so it follows any change to mkr.server.
     */
    private static String root() {
        return System.getProperty("mkr.server");
    }

    /** The data of the first response of that class. */
    @SuppressWarnings("unchecked")
    private <D> D await(final Class<?> type) {
        // Polls until the collector holds a response of that class; the lookup is repeated after
        // the wait, and null then means the wait ended without one.
        AppScreens.await(() -> mResponses.find(type) != null);
        BaseResponse<?> response = mResponses.find(type);
        assertNotNull("no " + type.getSimpleName(), response);
        // A response carrying an error fails here with its message, so no test reads data from a
        // failed call.
        assertFalse(response.getErrorMessage(), response.hasError());
        return (D) response.data;
    }

    private static Section section(List<Section> sections, String internal) {
        for (Section s : sections) {
            if (internal.equals(s.internal)) {
                return s;
            }
        }
        throw new AssertionError("no section " + internal);
    }

    private static List<String> codes(List<Item> items) {
        List<String> codes = new ArrayList<>();
        for (Item item : items) {
            codes.add(item.code);
        }
        return codes;
    }

    /** Keeps every response the bus delivers. */
    public static class Responses {
        /**
         * Guarded by its own monitor because bus handlers may add to it on another thread while
         * the test thread reads it.
         */
        final List<BaseResponse<?>> received = new ArrayList<>();

        /**
         * Returns the first match in arrival order, so a later response of the same class is only
         * seen after the list is cleared.
         */
        BaseResponse<?> find(Class<?> type) {
            synchronized (received) {
                for (BaseResponse<?> r : received) {
                    if (type.isInstance(r)) {
                        return r;
                    }
                }
                return null;
            }
        }

        private void keep(BaseResponse<?> response) {
            synchronized (received) {
                received.add(response);
            }
        }

        /**
         * EventBus picks onEvent methods by parameter type, so a response class without a handler
         * here never reaches the collector.
         */
        public void onEvent(UserFeedResponse<?> r) { keep(r); }

        public void onEvent(TagCategoriesResponse<?> r) { keep(r); }

        public void onEvent(TagDetailResponse<?> r) { keep(r); }

        public void onEvent(VideoDetailResponse<?> r) { keep(r); }

        public void onEvent(SearchResponse<?> r) { keep(r); }

        public void onEvent(AdConfigResponse<?> r) { keep(r); }

        public void onEvent(AwesmURLResponse<?> r) { keep(r); }
    }
}
