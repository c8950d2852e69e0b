package stubs.server;

import com.google.gson.JsonObject;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The API stand-in's search and the places of a user (api.service.example): suggestions for typed text (points by
 * title, and the places of places.tsv as geo features), the points of a box that match keywords, the signed-in user's
 * own places, incidents and help requests, taking on and giving up consulting for a place, and deleting one's own
 * point. It gives the points their contact people (contacts.tsv). Changes stay in memory.
 */
final class Places {

    private final Accounts accounts;
    private final Points points;
    private final Posts posts;
    private final List<String[]> places;

    Places(Accounts accounts, Points points, Posts posts) throws IOException {
        this.accounts = accounts;
        this.points = points;
        this.posts = posts;
        places = LocalServers.table("/places.tsv");
        for (String[] c : LocalServers.table("/contacts.tsv")) {
            Points.Point p = points.byId(c[0]);
            Accounts.User user = accounts.byName(c[1]);
            JsonObject contact = new JsonObject();
            contact.addProperty("id", p.id + "-" + c[1]);
            contact.addProperty("appid", p.id);
            contact.addProperty("userid", user == null ? null : user.id);
            contact.addProperty("contact_username", c[1]);
            contact.addProperty("roleid", c[2].equals("-") ? null : c[2]);
            contact.addProperty("roleoverride", c[3].equals("-") ? null : c[3]);
            contact.addProperty("addedon", Points.DATE.format(p.added));
            contact.addProperty("updatedon", Points.DATE.format(p.added));
            contact.addProperty("deleted", false);
            p.details.getAsJsonArray("contacts").add(contact);
        }
    }

    /** The answer to a search or places request; null for other paths. */
    LocalServers.Response serve(LocalServers.Request request) {
        switch (request.path) {
            case "/v1/app/searchsuggestions":
                return LocalServers.Response.json(200, suggestions(request.json()));
            case "/v1/app/searchftmap_v3":
                return LocalServers.Response.json(200, search(request.json()));
            case "/v1/user/xpoints":
                return mine(request, List.of("business", "poi", "app"));
            case "/v1/user/incidents":
                return mine(request, List.of("incident"));
            case "/v1/user/helprequests":
                return mine(request, List.of("helprequest"));
            case "/v1/xpoints/setconsultant":
            case "/v1/xpoints/clearconsultant":
                return consult(request, request.path.endsWith("/setconsultant"));
            case "/v1/xpoint/delete":
                return delete(request);
            default:
                return null;
        }
    }

    /** Points whose title holds the text (events left out), nearest to the centre first, then the places of
     *  places.tsv that hold no point and whose name or locality holds it, as geo features. */
    private List<Map<String, Object>> suggestions(JsonObject body) {
        String q = body.get("q").getAsString().toLowerCase(Locale.ROOT).trim();
        JsonObject center = body.getAsJsonObject("center");
        double lat = center.get("lat").getAsDouble(), lon = center.get("lon").getAsDouble();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Points.Point p : points.all()) {
            if (p.start != null || !p.string("title").toLowerCase(Locale.ROOT).contains(q)) continue;
            boolean hot = p.beam.contains("hot");
            found.add(suggestion(p.id, p.string("title"), p.string("address"), p.lat(), p.lon(), lat, lon,
                    p.type(), p.string("subtype"), hot ? (int) p.rank : 0,
                    hot ? Points.BASE + "/v1/track/click/" + p.id : null,
                    hot ? Points.BASE + "/v1/track/impression/" + p.id : null));
        }
        found.sort(Comparator.comparingDouble(s -> (double) s.get("distance")));
        List<Map<String, Object>> geo = new ArrayList<>();
        for (String[] place : places) {
            double placeLat = Double.parseDouble(place[8]), placeLon = Double.parseDouble(place[9]);
            if (!(place[1] + " " + place[4]).toLowerCase(Locale.ROOT).contains(q)
                    || points.all().stream().anyMatch(p -> p.lat() == placeLat && p.lon() == placeLon)) continue;
            geo.add(suggestion(place[0], place[1], place[2] + ", " + place[4] + ", " + place[6], placeLat, placeLon,
                    lat, lon, "geofeature", null, 0, null, null));
        }
        geo.sort(Comparator.comparingDouble(s -> (double) s.get("distance")));
        found.addAll(geo);
        int max = body.has("maxresults") ? body.get("maxresults").getAsInt() : 20;
        return found.subList(0, Math.min(max, found.size()));
    }

    private static Map<String, Object> suggestion(String id, String title, String address, double lat, double lon,
            double fromLat, double fromLon, String type, String subtype, int rank, String click, String impression) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", id);
        s.put("title", title);
        s.put("address", address);
        s.put("distance", metres(fromLat, fromLon, lat, lon));
        s.put("lat", lat);
        s.put("lon", lon);
        s.put("businesstype", type);
        s.put("subtype", subtype);
        s.put("hotpointrank", rank);
        s.put("hotpointclickurl", click);
        s.put("hotpointimpressionurl", impression);
        return s;
    }

    /** The great-circle distance in metres. */
    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The points inside the box each of whose keywords is in the title, type, subtype or address, best ranked
     *  first, up to maxresults, and the count of the posts in the box that hold the keywords (the posts themselves for
     *  the posts' search). */
    private Map<String, Object> search(JsonObject body) {
        JsonObject ne = body.getAsJsonObject("northeast"), sw = body.getAsJsonObject("southwest");
        String[] words = body.get("keywords").getAsString().toLowerCase(Locale.ROOT).trim().split("\\s+");
        int max = body.has("maxresults") ? body.get("maxresults").getAsInt() : 30;
        List<Map<String, Object>> results = new ArrayList<>();
        for (Points.Point p : points.inBox(sw.get("lat").getAsDouble(), sw.get("lon").getAsDouble(),
                ne.get("lat").getAsDouble(), ne.get("lon").getAsDouble()).stream()
                .sorted(Comparator.comparingDouble(p -> -p.rank)).collect(Collectors.toList())) {
            String text = String.join(" ", p.string("title"), p.type(), p.string("subtype"), p.string("address"))
                    .toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) all &= text.contains(word);
            if (!all || results.size() == max) continue;
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("type", p.type());
            result.put("xpoint", xPoint(p));
            if (p.start != null) result.put("evt", points.event(p));
            if (p.beam.contains("hot")) result.put("highlighted", 1);
            results.add(result);
        }
        List<Map<String, Object>> found = posts.search(words, sw.get("lat").getAsDouble(), sw.get("lon").getAsDouble(),
                ne.get("lat").getAsDouble(), ne.get("lon").getAsDouble());
        // The posts' search (filter_by_viewtype 4) answers the posts themselves.
        if (body.has("filter_by_viewtype") && body.get("filter_by_viewtype").getAsInt() == 4) {
            results.clear();
            for (Map<String, Object> post : found.subList(0, Math.min(max, found.size()))) {
                results.add(Map.of("type", "post", "post", post));
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("results", results);
        reply.put("postcount", found.size());
        return reply;
    }

    /** A point as the app's short point, whose type is, for a business or a point of interest, its type of place (the
     *  app sorts places into businesses and points of interest by it). */
    private static Map<String, Object> xPoint(Points.Point p) {
        Map<String, Object> x = new LinkedHashMap<>();
        x.put("id", p.id);
        x.put("lat", p.lat());
        x.put("lon", p.lon());
        x.put("Title", p.string("title"));
        x.put("Tagline", p.string("Tagline"));
        x.put("businesstype", List.of("business", "poi").contains(p.type()) ? p.string("subtype") : p.type());
        x.put("subtype", p.string("subtype"));
        x.put("subType", p.string("subtype"));
        x.put("address", p.string("address"));
        x.put("icon_url", p.string("icon_url") == null ? "" : p.string("icon_url"));
        x.put("is_featured", p.details.get("is_featured").getAsBoolean());
        x.put("isMeOnMap", p.type().equals("meonmap"));
        return x;
    }

    /** The signed-in user's points of the types, as a page. */
    private LocalServers.Response mine(LocalServers.Request request, List<String> types) {
        Accounts.User user = accounts.byAuthorization(request.headers.get("authorization"));
        if (user == null) return LocalServers.Response.json(401, Map.of("error", "not signed in"));
        List<Object> mine = points.all().stream()
                .filter(p -> user.username.equals(p.owner) && types.contains(p.type()))
                .map(Places::xPoint).collect(Collectors.toList());
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("pageData", mine);
        page.put("pagesize", mine.size());
        page.put("pagenumber", 1);
        page.put("totalcnt", mine.size());
        page.put("totalpages", 1);
        page.put("hasmoreitems", false);
        return LocalServers.Response.json(200, page);
    }

    /** The user becomes consultant of a place that has none and isn't theirs, or gives it up. */
    private LocalServers.Response consult(LocalServers.Request request, boolean become) {
        Accounts.User user = accounts.byAuthorization(request.headers.get("authorization"));
        if (user == null) return LocalServers.Response.json(401, Map.of("message", "Please sign in."));
        JsonObject body = request.json();
        Points.Point p = points.byId(body.get("xpointid").getAsString());
        if (p == null) return LocalServers.Response.json(404, Map.of("message", "No such place."));
        synchronized (p) {
            String consultant = p.string("consultant");
            if (become) {
                if (user.username.equals(p.owner)) return LocalServers.Response.json(409, Map.of("message", "You own this place."));
                if (consultant != null) return LocalServers.Response.json(409, Map.of("message", "This place has a consultant."));
                p.details.addProperty("consultant", user.username);
            } else {
                if (!user.username.equals(consultant)) return LocalServers.Response.json(409, Map.of("message", "You don't consult for this place."));
                p.details.addProperty("consultant", (String) null);
            }
        }
        return LocalServers.Response.json(200, Map.of("success", true));
    }

    /** The owner deletes a point: it is gone from the data and the map. */
    private LocalServers.Response delete(LocalServers.Request request) {
        Accounts.User user = accounts.byAuthorization(request.headers.get("authorization"));
        Points.Point p = points.byId(request.json().get("id").getAsString());
        if (p == null) return LocalServers.Response.json(404, Map.of("errorcode", 404));
        if (user == null || !user.username.equals(p.owner)) return LocalServers.Response.json(403, Map.of("errorcode", 403));
        points.remove(p.id);
        return LocalServers.Response.json(200, Map.of("success", true));
    }
}
