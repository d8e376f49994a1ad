/*
 * Stand-in for two outside servers the app cannot reach from here:
 *  - the REST facade behind MKRApiClient.MKRRetrofitService (user feed, search, video detail, tag
 *    categories, tag detail, ad config, vote, rate, push register/update), signed by
 *    HMACInterceptor with the config's salt;
 *  - awe.sm's URL shortener behind AwesmApi.AwesmService (POST /url.json, unsigned).
 * Answers are computed from data.json (beside this source) and the request; "{base}" in the data
 * becomes this server's own root. Images under /img/ are plain generated PNGs.
 */
package com.ixtedex.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Loads the JSON data once and indexes tags by lower-cased internal id, videos by code, and each
 * action code to its annotation, target and action; one handler then serves every request by
 * logging it, draining its body and routing on the path segments, checking the HMAC signature on
 * everything except the single-segment /url.json and the /img/ images. Answers are built under the
 * server's own lock, so the vote, rate, push and shortener state, which changes the loaded data
 * and maps, sees one request at a time. A Fail thrown anywhere becomes its status code with a JSON
 * body holding "error", and any other runtime exception becomes a 500. Vote and rate calls add to
 * the target's meta_data results inside the loaded data, so the totals keep growing for the life
 * of this instance: two votes on an action whose target starts at 3 answer 5.
 */
public class StandInServer {
    private static final String DEFAULT_DATA = "stubs/server/data.json";
    private static final String AUTH = "&authorization=";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final String salt;
    private final JsonObject data;
    private final Map<String, JsonObject> videos = new LinkedHashMap<>();
    private final Map<String, JsonObject> tags = new LinkedHashMap<>();
    /** action code -> {annotation, target, action} */
    private final Map<String, JsonObject[]> actions = new HashMap<>();
    private final Map<String, String> vendorTokens = new HashMap<>();
    private final Map<String, String> shortUrls = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private volatile boolean shortenerDown;
    private HttpServer server;

    public StandInServer(String salt) {
        this(salt, DEFAULT_DATA);
    }

    public StandInServer(String salt, String dataPath) {
        this.salt = salt;
        try (Reader r = new InputStreamReader(new FileInputStream(dataPath), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement t : data.getAsJsonArray("tags")) {
            tags.put(str(t, "internal").toLowerCase(), t.getAsJsonObject());
        }
        for (JsonElement v : data.getAsJsonArray("videos")) {
            videos.put(str(v, "code"), v.getAsJsonObject());
            indexActions(v.getAsJsonObject());
        }
        for (JsonElement s : data.getAsJsonArray("sections")) {
            for (JsonElement i : s.getAsJsonObject().getAsJsonArray("items")) {
                if (i.isJsonObject()) indexActions(i.getAsJsonObject());
            }
        }
    }

    /** Binds to the loopback address; port 0 picks a free port. Returns the port. */
    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** While down, awe.sm's /url.json answers 503, as when the shortener is unavailable. */
    public void setShortenerDown(boolean down) {
        shortenerDown = down;
    }

    /** Each stream this server hands out (its URL on this port) with its video's length in ms. */
    public Map<String, Integer> streams() {
        Map<String, Integer> streams = new HashMap<>();
        for (JsonObject v : videos.values()) {
            streams.put("http://localhost:" + server.getAddress().getPort() + "/stream/" + str(v, "code") + ".m3u8",
                    v.get("duration").getAsInt() * 1000);
        }
        return streams;
    }

    /** Requests received so far, as "METHOD /path?query" (decoded). */
    public List<String> requests() {
        synchronized (requests) {
            return Collections.unmodifiableList(new ArrayList<>(requests));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String method = ex.getRequestMethod();
        synchronized (requests) {
            requests.add(method + " " + uri.getPath() + (uri.getQuery() == null ? "" : "?" + uri.getQuery()));
        }
        InputStream in = ex.getRequestBody();
        while (in.read() != -1) ;
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body;
        try {
            if (uri.getPath().startsWith("/img/")) {
                type = "image/png";
                body = png(uri.getPath());
            } else {
                String json;
                synchronized (this) {
                    json = GSON.toJson(answer(method, uri, base, query(uri.getRawQuery())));
                }
                body = json.replace("{base}", base).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            body = error(f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            body = error(String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private JsonElement answer(String method, URI uri, String base, Map<String, String> q) {
        List<String> seg = new ArrayList<>();
        for (String s : uri.getRawPath().split("/")) {
            if (!s.isEmpty()) seg.add(decode(s));
        }
        if (seg.size() == 1 && seg.get(0).equals("url.json")) {
            need(method, "POST");
            if (shortenerDown) throw new Fail(503, "awe.sm unavailable");
            return shorten(q, base);
        }
        checkAuthorization(uri, base);
        if (seg.size() == 2 && (seg.get(0).equals("vote") || seg.get(0).equals("rate"))) {
            need(method, "POST");
            return count(seg.get(0), seg.get(1), q);
        }
        if (seg.size() < 2 || !seg.get(0).equalsIgnoreCase(str(data, "site_code"))) {
            throw new Fail(404, "not found: " + uri.getPath());
        }
        String op = seg.get(1) + (seg.size() > 2 ? "/" : "");
        switch (op) {
            case "userfeed":
                need(method, "GET");
                return userFeed(q.get("tags"));
            case "search":
                need(method, "GET");
                return search(q.get("q"));
            case "video/":
                need(method, "GET");
                return videoDetail(seg.get(2));
            case "tagcategories":
                need(method, "GET");
                return tagCategories();
            case "tag/":
                need(method, "GET");
                return tagDetail(seg.get(2));
            case "ad":
                need(method, "GET");
                return adConfig(q.get("installedon"));
            case "push/":
                if (seg.get(2).equals("register")) {
                    need(method, "POST");
                    return push(q.get("devicetoken"), null);
                } else if (seg.get(2).equals("update")) {
                    need(method, "PUT");
                    return push(q.get("devicetoken"), q.get("vendortoken"));
                }
        }
        throw new Fail(404, "not found: " + uri.getPath());
    }

    /** The app signs the absolute URL it built (before "&authorization=") with HMAC-SHA256. */
    private void checkAuthorization(URI uri, String base) {
        String target = uri.toString();
        int i = target.lastIndexOf(AUTH);
        if (i < 0) throw new Fail(401, "missing authorization");
        String expected = hmac(base + target.substring(0, i));
        byte[] given = target.substring(i + AUTH.length()).getBytes(StandardCharsets.UTF_8);
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), given)) {
            throw new Fail(403, "bad authorization");
        }
    }

    private JsonObject userFeed(String followed) {
        JsonArray sections = new JsonArray();
        for (JsonElement s : data.getAsJsonArray("sections")) {
            sections.add(section(s.getAsJsonObject()));
        }
        if (followed != null) {
            for (String id : followed.split(",")) {
                JsonObject tag = tags.get(id.trim().toLowerCase());
                if (tag == null) continue;
                JsonObject s = new JsonObject();
                s.addProperty("name", "");
                s.addProperty("internal", str(tag, "internal"));
                s.addProperty("section_type", "curated");
                s.addProperty("display_count", 0);
                s.add("items", array(videosOf(str(tag, "internal"))));
                sections.add(s);
            }
        }
        JsonObject feed = copy(data.getAsJsonObject("feed"));
        feed.add("groups", groups("main", sections));
        return feed;
    }

    private JsonObject search(String term) {
        if (term == null) throw new Fail(400, "missing q");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : videos.values()) {
            if (str(v, "title").toLowerCase().contains(term.toLowerCase())) found.add(v);
        }
        JsonObject search = new JsonObject();
        search.addProperty("name", term);
        search.addProperty("internal", "search");
        if (found.isEmpty()) {
            search.add("groups", new JsonArray());
        } else {
            JsonObject s = new JsonObject();
            s.addProperty("name", "Results");
            s.addProperty("internal", "search_results");
            s.addProperty("section_type", "curated");
            s.addProperty("display_count", 0);
            s.add("items", array(found));
            JsonArray sections = new JsonArray();
            sections.add(s);
            search.add("groups", groups("search", sections));
        }
        return search;
    }

    private JsonObject videoDetail(String code) {
        JsonObject v = videos.get(code);
        if (v == null) throw new Fail(404, "no video " + code);
        return v;
    }

    private JsonObject tagCategories() {
        JsonArray groups = new JsonArray();
        for (JsonElement g : data.getAsJsonArray("tag_groups")) {
            JsonObject group = copy(g.getAsJsonObject());
            JsonArray groupTags = new JsonArray();
            for (JsonElement id : g.getAsJsonObject().getAsJsonArray("tags")) {
                groupTags.add(tags.get(id.getAsString().toLowerCase()));
            }
            group.add("tags", groupTags);
            groups.add(group);
        }
        JsonObject categories = copy(data.getAsJsonObject("tag_categories"));
        categories.add("groups", groups);
        return categories;
    }

    /** "Recent" orders the tag's videos by publish time, "Popular" by view count. */
    private JsonObject tagDetail(String id) {
        JsonObject tag = tags.get(id.toLowerCase());
        if (tag == null) throw new Fail(404, "no tag " + id);
        List<JsonObject> recent = videosOf(str(tag, "internal"));
        Collections.sort(recent, Comparator.comparingLong(
                (JsonObject v) -> v.get("original_published_at").getAsLong()).reversed());
        List<JsonObject> popular = new ArrayList<>(recent);
        Collections.sort(popular, Comparator.comparingLong(
                (JsonObject v) -> v.get("view_count").getAsLong()).reversed());
        JsonArray itemGroups = new JsonArray();
        itemGroups.add(itemGroup("Recent", "latest_item_group", recent));
        itemGroups.add(itemGroup("Popular", "most_viewed_episode_item_group", popular));
        JsonObject detail = new JsonObject();
        detail.addProperty("name", str(tag, "name"));
        detail.addProperty("internal", str(tag, "internal"));
        detail.add("item_groups", itemGroups);
        return detail;
    }

    /** Days since install pick the last ad phase whose from_day has been reached. */
    private JsonObject adConfig(String installedOn) {
        long installed;
        try {
            installed = Long.parseLong(installedOn);
        } catch (NumberFormatException e) {
            throw new Fail(400, "bad installedon: " + installedOn);
        }
        long days = Math.max(0, (System.currentTimeMillis() / 1000 - installed) / 86400);
        JsonObject ad = data.getAsJsonObject("ad");
        JsonObject phase = null;
        for (JsonElement p : ad.getAsJsonArray("phases")) {
            if (p.getAsJsonObject().get("from_day").getAsLong() <= days) phase = p.getAsJsonObject();
        }
        JsonObject config = new JsonObject();
        config.add("ad_config_list", phase.get("ad_config_list"));
        config.add("preroll_interval", ad.get("preroll_interval"));
        config.add("monetization_phase", phase.get("monetization_phase"));
        return config;
    }

    /** Each call adds one to the target holding the action code; answers the new totals. */
    private JsonArray count(String kind, String code, Map<String, String> q) {
        JsonObject[] found = actions.get(code);
        if (found == null || !str(found[2], "action_type").equals(kind.equals("vote") ? "vote" : "like")) {
            throw new Fail(404, "no " + kind + " action " + code);
        }
        JsonObject meta = found[1].getAsJsonObject("meta_data");
        meta.addProperty("results", meta.get("results").getAsInt() + 1);
        JsonArray totals = new JsonArray();
        if (kind.equals("rate")) {
            JsonObject rating = new JsonObject();
            rating.addProperty("code", code);
            rating.addProperty("rating", q.get("rating"));
            rating.add("count", meta.get("results"));
            totals.add(rating);
            return totals;
        }
        for (JsonElement t : found[0].getAsJsonArray("targets")) {
            for (JsonElement a : t.getAsJsonObject().getAsJsonArray("actions")) {
                if (!str(a, "action_type").equals("vote")) continue;
                JsonObject values = a.getAsJsonObject().getAsJsonObject("action_values");
                JsonObject vote = new JsonObject();
                vote.add("code", values.get("code"));
                vote.add("name", values.get("name"));
                vote.add("count", t.getAsJsonObject().getAsJsonObject("meta_data").get("results"));
                totals.add(vote);
            }
        }
        return totals;
    }

    /** Register hands out a vendor token per device token; update keeps the one it is given. */
    private JsonObject push(String deviceToken, String vendorToken) {
        if (deviceToken == null) throw new Fail(400, "missing devicetoken");
        String token = vendorToken != null ? vendorToken : vendorTokens.get(deviceToken);
        if (token == null) token = "vt-" + (vendorTokens.size() + 1);
        vendorTokens.put(deviceToken, token);
        JsonObject registration = new JsonObject();
        registration.addProperty("vendor_token", token);
        return registration;
    }

    private JsonObject shorten(Map<String, String> q, String base) {
        String url = q.get("url");
        if (url == null) throw new Fail(400, "missing url");
        String id = shortUrls.get(url);
        if (id == null) {
            id = Integer.toString(shortUrls.size() + 1, 36);
            shortUrls.put(url, id);
        }
        JsonObject awesm = new JsonObject();
        awesm.addProperty("original_url", url);
        awesm.addProperty("awesm_url", base + "/s/" + id);
        awesm.addProperty("service", "awe.sm");
        return awesm;
    }

    private void indexActions(JsonObject item) {
        for (JsonElement a : item.getAsJsonArray("annotations")) {
            for (JsonElement t : a.getAsJsonObject().getAsJsonArray("targets")) {
                for (JsonElement act : t.getAsJsonObject().getAsJsonArray("actions")) {
                    String code = act.getAsJsonObject().getAsJsonObject("action_values").get("code").getAsString();
                    actions.put(code, new JsonObject[]{a.getAsJsonObject(), t.getAsJsonObject(), act.getAsJsonObject()});
                }
            }
        }
    }

    /** A section's items name videos by code or are inline objects. */
    private JsonObject section(JsonObject s) {
        JsonObject out = copy(s);
        JsonArray items = new JsonArray();
        for (JsonElement i : s.getAsJsonArray("items")) {
            items.add(i.isJsonPrimitive() ? videoDetail(i.getAsString()) : i);
        }
        out.add("items", items);
        return out;
    }

    private List<JsonObject> videosOf(String tagId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : videos.values()) {
            for (JsonElement t : v.getAsJsonArray("tags")) {
                if (str(t, "internal").equalsIgnoreCase(tagId)) out.add(v);
            }
        }
        return out;
    }

    private static JsonArray groups(String internal, JsonArray sections) {
        JsonObject group = new JsonObject();
        group.addProperty("name", "");
        group.addProperty("internal", internal);
        group.add("sections", sections);
        JsonArray groups = new JsonArray();
        groups.add(group);
        return groups;
    }

    private static JsonObject itemGroup(String name, String internal, List<JsonObject> items) {
        JsonObject group = new JsonObject();
        group.addProperty("name", name);
        group.addProperty("internal", internal);
        group.add("items", array(items));
        return group;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject i : items) array.add(i);
        return array;
    }

    private static JsonObject copy(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) c.add(e.getKey(), e.getValue());
        return c;
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static void need(String method, String expected) {
        if (!method.equals(expected)) throw new Fail(405, method + " not allowed");
    }

    private String hmac(String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(salt.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid-colour placeholder whose colour follows the name. */
    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 64, 36);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("error", message);
        return GSON.toJson(e).getBytes(StandardCharsets.UTF_8);
    }

    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
