/*
 * Loads cities.tsv into city maps once, when the object is built, and then answers by path. A
 * point belongs to a city's feed when nearest(point, 1) returns that very city map; the check
 * compares identity, not equality. The feed joins those points with the city's posts, sorts them
 * newest first with the ID breaking ties, and keeps the items older than the cursor given by
 * before and beforeid. It returns at most limit items, 10 by default. The explore call filters
 * points in the box by type, category and query text, ranks them, and pages them. The item method
 * turns each point into an event, a meonmap entry or an xpoint item.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the discover server (discover.example): the cities of cities.tsv and the nearest of them, each city's
 * feed (the points nearest that city and its posts, newest first, in pages), and the points of an area by type.
 */
final class Discover implements LocalServers.Host {

    private final Points points;
    private final Posts posts;
    private final List<Map<String, Object>> cities = new ArrayList<>();

    /** One feed item: what it shows, when, and its place in the feed's order. */
    private static final class Item {
        final String id;
        final Instant when;
        final Map<String, Object> json = new LinkedHashMap<>();

        Item(String id, String type, Instant when) {
            this.id = id;
            this.when = when;
            json.put("id", id);
            json.put("type", type);
            json.put("utcwhen", Points.DATE.format(when));
        }
    }

    Discover(Points points, Posts posts) throws IOException {
        this.points = points;
        this.posts = posts;
        for (String[] f : LocalServers.table("/cities.tsv")) {
            Map<String, Object> city = new LinkedHashMap<>();
            city.put("id", f[0]);
            city.put("city", f[1]);
            city.put("country", f[2]);
            city.put("city_forurl", f[3]);
            city.put("lat", Double.parseDouble(f[4]));
            city.put("lon", Double.parseDouble(f[5]));
            cities.add(city);
        }
    }

    @Override
    public LocalServers.Response serve(LocalServers.Request request) {
        switch (request.path) {
            case "/v1/locations/all":
                return LocalServers.Response.json(200, cities);
            case "/v1/map/closestn": {
                JsonObject at = request.json();
                int n = at.has("n") ? at.get("n").getAsInt() : 6;
                return LocalServers.Response.json(200, nearest(at.get("lat").getAsDouble(), at.get("lng").getAsDouble(), n));
            }
            case "/v1/discover/cityfeed":
                return LocalServers.Response.json(200, feed(request.json()));
            case "/v1/explore_v2":
                return LocalServers.Response.json(200, explore(request.json()));
            default:
                return LocalServers.Response.json(404, Map.of("error", "no such path: " + request.path));
        }
    }

    private List<Map<String, Object>> nearest(double lat, double lon, int n) {
        return cities.stream()
                .sorted(Comparator.comparingDouble(c -> Geocoder.distanceKm(lat, lon, (double) c.get("lat"), (double) c.get("lon"))))
                .limit(n)
                .collect(Collectors.toList());
    }

    /** A city's items older than `before` (or, with `beforeid`, after that item in the feed's order). */
    private Map<String, Object> feed(JsonObject body) {
        String cityId = string(body, "cityid");
        Map<String, Object> city = cities.stream().filter(c -> c.get("city_forurl").equals(cityId)).findFirst().orElse(null);
        List<Item> items = new ArrayList<>();
        if (city != null) {
            for (Points.Point p : points.all()) {
                if (nearest(p.lat(), p.lon(), 1).get(0) == city) items.add(item(p));
            }
            for (Posts.Post p : posts.posts) {
                if (p.cityForUrl.equals(cityId)) {
                    Item item = new Item(p.id, "post", p.added);
                    item.json.put("post", posts.json(p, city));
                    items.add(item);
                }
            }
        }
        items.sort(Comparator.comparing((Item i) -> i.when).thenComparing(i -> i.id).reversed());
        String beforeText = string(body, "before");
        Instant before = beforeText == null ? Instant.now()
                : LocalDateTime.parse(beforeText.substring(0, 19)).toInstant(ZoneOffset.UTC);
        String beforeId = string(body, "beforeid");
        List<Item> older = items.stream()
                .filter(i -> i.when.isBefore(before) || i.when.equals(before)
                        && (beforeId == null || i.id.compareTo(beforeId) < 0))
                .collect(Collectors.toList());
        int limit = body.has("limit") ? body.get("limit").getAsInt() : 10;
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("hasmore", older.size() > limit);
        reply.put("data", older.stream().limit(limit).map(i -> i.json).collect(Collectors.toList()));
        return reply;
    }

    /** The points of an area, of a type (supertype) and subtype (category) when given, highest ranked first. */
    private Map<String, Object> explore(JsonObject body) {
        JsonObject ne = body.getAsJsonObject("northeast");
        JsonObject sw = body.getAsJsonObject("southwest");
        String type = string(body, "supertype");
        String subtype = string(body, "category");
        String q = string(body, "q");
        String words = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        List<Points.Point> found = points.inBox(sw.get("lat").getAsDouble(), sw.get("lon").getAsDouble(),
                        ne.get("lat").getAsDouble(), ne.get("lon").getAsDouble()).stream()
                .filter(p -> type == null || type.isEmpty() || type.equals(p.type()))
                .filter(p -> subtype == null || subtype.isEmpty() || subtype.equals(p.string("subtype")))
                .filter(p -> (p.string("title") + " " + p.string("description")).toLowerCase(Locale.ROOT).contains(words))
                .sorted(Comparator.comparingDouble((Points.Point p) -> p.rank).reversed())
                .collect(Collectors.toList());
        int number = body.has("pagenumber") ? body.get("pagenumber").getAsInt() : 1;
        int size = body.has("pagesize") ? body.get("pagesize").getAsInt() : 10;
        int from = Math.min(found.size(), (number - 1) * size);
        int to = Math.min(found.size(), from + size);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("hasmoreitems", to < found.size());
        reply.put("pagenumber", number);
        reply.put("pageData", found.subList(from, to).stream().map(p -> item(p).json).collect(Collectors.toList()));
        return reply;
    }

    /** A point as a feed item: an event, a MeOnMap profile, or another point. */
    private Item item(Points.Point p) {
        if (p.start != null) {
            Item item = new Item(p.id, "event", p.added);
            item.json.put("evt", points.event(p));
            return item;
        }
        if (p.type().equals("meonmap")) {
            Item item = new Item(p.id, "meonmap", p.added);
            Map<String, Object> profile = points.meOnMap(p);
            JsonObject meOnMap = (JsonObject) profile.get("meonmap");
            meOnMap.add("account", new Gson().toJsonTree(profile.get("account")));
            item.json.put("meonmap", meOnMap);
            return item;
        }
        Item item = new Item(p.id, "xpoint", p.added);
        item.json.put("xpoint", points.details(p));
        return item;
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
