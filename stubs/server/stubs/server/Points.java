package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * The points the stand-ins share (places, virtual stores, MeOnMap profiles, events, help requests, incidents), kept
 * in memory and loaded from points.tsv, each at a place of places.tsv. A point holds its details under the keys of
 * the app's point details, and what the map adds: its beam kinds, rank, event times, and its impressions and clicks.
 */
final class Points {

    static final String BASE = "https://api.service.example";
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);

    static final class Point {
        final String id;
        /** The point's details, every key of the app's point details. */
        final JsonObject details;
        final String owner;
        final List<String> beam = new ArrayList<>();
        final double rank;
        /** An event's times; null for other points. */
        final Instant start, end;
        final Instant added;
        final AtomicInteger impressions = new AtomicInteger(), clicks = new AtomicInteger();

        Point(String id, JsonObject details, String owner, double rank, Instant start, Instant end, Instant added) {
            this.id = id;
            this.details = details;
            this.owner = owner;
            this.rank = rank;
            this.start = start;
            this.end = end;
            this.added = added;
        }

        String type() {
            return details.get("businesstype").getAsString();
        }

        double lat() {
            return details.get("lat").getAsDouble();
        }

        double lon() {
            return details.get("lon").getAsDouble();
        }

        String string(String key) {
            JsonElement value = details.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    private final Accounts accounts;
    private final Map<String, Point> points = new ConcurrentHashMap<>();
    private final List<String> order = new ArrayList<>();

    Points(Accounts accounts) throws IOException {
        this.accounts = accounts;
        Map<String, String[]> places = new HashMap<>();
        for (String[] place : LocalServers.table("/places.tsv")) places.put(place[0], place);
        Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
        for (String[] f : LocalServers.table("/points.tsv")) {
            String[] place = places.get(f[7]);
            JsonObject d = new JsonObject();
            d.addProperty("id", f[0]);
            d.addProperty("businesstype", f[1]);
            d.addProperty("subtype", f[2]);
            d.addProperty("xtype", f[3].equals("-") ? null : f[3]);
            d.addProperty("title", f[4]);
            d.addProperty("description", f[5]);
            d.addProperty("lat", Double.parseDouble(place[8]));
            d.addProperty("lon", Double.parseDouble(place[9]));
            d.addProperty("address", place[2] + ", " + place[3] + " " + place[4] + ", " + place[6]);
            JsonObject parts = new JsonObject();
            parts.addProperty("street", place[2]);
            parts.addProperty("city", place[4]);
            parts.addProperty("state", place[5]);
            parts.addProperty("postalcode", place[3]);
            parts.addProperty("country", place[6]);
            d.add("address_parts", parts);
            defaults(d, f[6]);
            String[] media = f.length > 13 ? f[13].split(",") : new String[0];
            for (int i = 0; i < media.length; i++) {
                String file = media[i], url = BASE + "/v1/media/" + file;
                if (file.endsWith(".mp4")) d.addProperty("video_url", url);
                else if (i == 0) d.addProperty("cover_image_url", url);
                else d.getAsJsonArray("screens").add(url);
            }
            boolean event = !f[10].equals("-");
            Point p = new Point(f[0], d, f[6], Double.parseDouble(f[9]),
                    event ? now.plus(Long.parseLong(f[10]), ChronoUnit.HOURS) : null,
                    event ? now.plus(Long.parseLong(f[11]), ChronoUnit.HOURS) : null,
                    now.minus(Long.parseLong(f[12]), ChronoUnit.HOURS));
            if (!f[8].equals("-")) p.beam.addAll(List.of(f[8].split(",")));
            add(p);
        }
        // An event belongs to the first place at its position.
        for (Point e : all()) {
            if (e.start == null) continue;
            for (Point p : all()) {
                if (p.start == null && p.lat() == e.lat() && p.lon() == e.lon()) {
                    e.details.addProperty("parentid", p.id);
                    e.details.addProperty("parentType", p.type());
                    e.details.addProperty("parentTitle", p.string("title"));
                    break;
                }
            }
        }
    }

    /** The keys a new point starts with: none of the app's non-null keys is left out. */
    void defaults(JsonObject d, String owner) {
        Accounts.User user = accounts.byName(owner);
        d.addProperty("Tagline", "");
        d.addProperty("upvotesCount", 0);
        d.addProperty("UserId", user == null ? null : user.id);
        d.addProperty("username", owner);
        JsonObject rating = new JsonObject();
        rating.addProperty("totalreviews", 0);
        d.add("ratingBreakdown", rating);
        d.addProperty("ratingPercentage", 0);
        d.addProperty("icon_url", (String) null);
        d.addProperty("cover_image_url", (String) null);
        d.add("screens", new JsonArray());
        d.add("screens_idx", new JsonArray());
        d.add("contacts", new JsonArray());
        JsonObject meta = new JsonObject();
        meta.add("domains", new JsonArray());
        d.add("meta", meta);
        d.addProperty("email", user == null ? null : user.email);
        for (String key : new String[] {"website_link", "phone", "facebook_link", "parentid", "parentType", "parentTitle",
                "admission", "consultant", "apk_url", "android_bundle", "ios_link", "ios_bundle", "amazon_link",
                "playmarket_link", "keywords", "youtube_video_link", "background_image_url", "theme", "pickup_time",
                "video_url"}) {
            d.addProperty(key, (String) null);
        }
        d.add("open_intervals_local", new JsonArray());
        d.add("open_intervals_utc", new JsonArray());
        d.addProperty("isclaimable", false);
        d.addProperty("hasapp", false);
        d.addProperty("is_featured", false);
    }

    /** A new point of the owner's at a position (not yet added). */
    Point create(String id, String type, String subtype, String title, String owner, double lat, double lon, Instant start,
                 Instant end) {
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("businesstype", type);
        d.addProperty("subtype", subtype);
        d.addProperty("title", title);
        d.addProperty("description", "");
        d.addProperty("lat", lat);
        d.addProperty("lon", lon);
        d.addProperty("address", "");
        d.add("address_parts", new JsonObject());
        defaults(d, owner);
        return new Point(id, d, owner, 1, start, end, Instant.now());
    }

    synchronized void remove(String id) {
        if (points.remove(id) != null) order.remove(id);
    }

    synchronized void add(Point point) {
        if (points.put(point.id, point) == null) order.add(point.id);
    }

    Point byId(String id) {
        return id == null ? null : points.get(id);
    }

    synchronized List<Point> all() {
        return order.stream().map(points::get).collect(Collectors.toList());
    }

    /** The points inside a box. */
    List<Point> inBox(double south, double west, double north, double east) {
        return all().stream()
                .filter(p -> p.lat() >= south && p.lat() <= north && p.lon() >= west && p.lon() <= east)
                .collect(Collectors.toList());
    }

    /** A point's details, with the events at it (past, current, upcoming) as the app reads them. */
    JsonObject details(Point p) {
        JsonObject d = p.details.deepCopy();
        Instant now = Instant.now();
        List<Object> past = new ArrayList<>(), current = new ArrayList<>(), upcoming = new ArrayList<>();
        for (Point e : all()) {
            if (e.start == null || !p.id.equals(e.string("parentid"))) continue;
            (e.end.isBefore(now) ? past : e.start.isAfter(now) ? upcoming : current).add(event(e));
        }
        d.add("pastevents", page(past));
        d.add("currentevents", page(current));
        d.add("upcomingevents", page(upcoming));
        return d;
    }

    private static JsonElement page(List<Object> items) {
        Map<String, Object> page = new HashMap<>();
        page.put("pageData", items);
        page.put("pagesize", items.size());
        page.put("pagenumber", 1);
        page.put("totalcnt", items.size());
        page.put("totalpages", 1);
        page.put("hasmoreitems", false);
        return new Gson().toJsonTree(page);
    }

    /** An event as the app's event details. */
    Map<String, Object> event(Point e) {
        Map<String, Object> evt = new HashMap<>();
        JsonObject d = e.details;
        for (String key : new String[] {"id", "parentid", "lat", "lon", "businesstype", "subtype", "admission", "title",
                "description", "website_link", "icon_url", "keywords",
                "username"}) {
            evt.put(key, d.get(key));
        }
        evt.put("ratingbreakdown", d.get("ratingBreakdown"));
        evt.put("type", e.string("subtype"));
        evt.put("open_intervals_utc", List.of(Map.of("start", DATE.format(e.start), "end", DATE.format(e.end))));
        evt.put("open_intervals_local", List.of(Map.of("start", DATE.format(e.start.plus(zone(e.lon()))),
                "end", DATE.format(e.end.plus(zone(e.lon()))))));
        evt.put("start_date", DATE.format(e.start));
        evt.put("end_date", DATE.format(e.end));
        evt.put("nextstart", DATE.format(e.start));
        evt.put("nextstop", DATE.format(e.end));
        evt.put("cover_url", e.string("cover_image_url"));
        evt.put("userid", e.string("UserId"));
        evt.put("ownerid", e.string("UserId"));
        Accounts.User user = accounts.byName(e.owner);
        if (user != null) {
            Map<String, Object> owner = new HashMap<>();
            owner.put("email", user.email);
            owner.put("username", user.username);
            owner.put("firstname", user.firstname);
            owner.put("lastname", user.lastname);
            evt.put("owner", owner);
        }
        evt.put("cover_issmallsquare", false);
        return evt;
    }

    /** A MeOnMap profile: {meonmap, account}, the profile and its owner's account. */
    Map<String, Object> meOnMap(Point p) {
        JsonObject m = p.details.deepCopy();
        m.addProperty("maprank", (int) p.rank);
        m.addProperty("timezonenameiata", "UTC");
        m.addProperty("addedon", DATE.format(p.added));
        m.addProperty("updatedon", DATE.format(p.added));
        if (!m.has("geo_pos_updatedon")) m.addProperty("geo_pos_updatedon", DATE.format(p.added));
        if (!m.has("isdynamiclocation")) m.addProperty("isdynamiclocation", false);
        if (!m.has("pricerange")) m.addProperty("pricerange", "");
        Accounts.User user = accounts.byName(p.owner);
        Map<String, Object> account = new HashMap<>();
        account.put("firstname", user == null ? null : user.firstname);
        account.put("lastname", user == null ? null : user.lastname);
        account.put("meonmap_xpointid", p.id);
        account.put("meonmap_enabled", !m.has("meonmap_enabled") || m.get("meonmap_enabled").getAsBoolean());
        account.put("meonmap_status", m.has("meonmap_status") ? m.get("meonmap_status").getAsInt() : 1);
        account.put("meonmap_area_center_lat", p.lat());
        account.put("meonmap_area_center_lon", p.lon());
        account.put("meonmap_area_radiusmeters", 1000);
        account.put("meonmap_callchat_priceperminute", m.has("meonmap_callchat_priceperminute") ? m.get("meonmap_callchat_priceperminute").getAsDouble() : 0.0);
        Map<String, Object> reply = new HashMap<>();
        reply.put("meonmap", m);
        reply.put("account", account);
        return reply;
    }

    /** The time zone at a longitude: its nautical one, an hour for each 15 degrees. */
    static Duration zone(double lon) {
        return Duration.ofHours(Math.round(lon / 15));
    }

    /** A point as a map feature; its impression and click URLs are this server's, which counts them. */
    Map<String, Object> feature(Point p) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("appnetid", p.id);
        properties.put("class", p.type());
        properties.put("subclass", p.string("subtype"));
        properties.put("title", p.string("title"));
        properties.put("name", p.string("title"));
        properties.put("address", p.string("address"));
        properties.put("icon_url", p.string("icon_url"));
        properties.put("rank", p.rank);
        properties.put("beam", p.beam);
        properties.put("impressionurl", BASE + "/v1/track/impression/" + p.id);
        properties.put("clickurl", BASE + "/v1/track/click/" + p.id);
        if (p.start != null) {
            properties.put("event_start_timestamp_utc", p.start.getEpochSecond());
            properties.put("event_end_timestamp_utc", p.end.getEpochSecond());
        }
        Map<String, Object> feature = new HashMap<>();
        feature.put("type", "Feature");
        feature.put("geometry", Map.of("type", "Point", "coordinates", List.of(p.lon(), p.lat())));
        feature.put("properties", properties);
        return feature;
    }
}
