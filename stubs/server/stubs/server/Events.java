/*
 * Handles the event paths through a static serve, which returns null for paths that are not its
 * own. The local-time conversion, single-event lookup and by-parent listings need no user; the
 * other paths answer 401 without one. The save method checks the required fields and treats mode 1
 * as an edit (404 unless the event is the user's) and anything else as a create (409 if the ID is
 * taken). It also creates the parent place when that place is missing. Day and times are read as
 * local to the longitude and stored in UTC by subtracting Points.zone. The page method does its
 * arithmetic in long, so an Integer.MAX_VALUE page size cannot overflow.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The API stand-in's events (api.service.example): an event created or changed (with its new location when the
 * location is new), one event, a place's upcoming, current and past events in pages, the user's events and their
 * locations, deleting an event, the user's places, and the local time at a position. Events are points of Points,
 * kept in memory. A position's local time is in its time zone, Points.zone.
 */
final class Events {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH);

    private Events() {
    }

    /** The answer to an event request; null for other paths. */
    static LocalServers.Response serve(LocalServers.Request request, Accounts.User user, Points points) {
        String path = request.path;
        switch (path) {
            case "/v1/util/coordsandutcdatetimetolocaldatetime": {
                JsonObject body = request.json();
                LocalDateTime utc = LocalDateTime.parse(body.get("utc").getAsString());
                return LocalServers.Response.json(200, Map.of("local",
                        Points.DATE.format(utc.plus(Points.zone(body.get("lon").getAsDouble())).toInstant(ZoneOffset.UTC))));
            }
            case "/v1/event/get": {
                Points.Point e = points.byId(request.json().get("id").getAsString());
                return e == null || e.start == null ? notFound() : LocalServers.Response.json(200, points.event(e));
            }
            case "/v1/event/upcomingbyparent":
            case "/v1/event/currentbyparent":
            case "/v1/event/pastbyparent": {
                JsonObject body = request.json();
                String parent = body.get("parentid").getAsString();
                java.time.Instant now = java.time.Instant.now();
                List<Object> events = new ArrayList<>();
                for (Points.Point e : points.all()) {
                    if (e.start == null || !parent.equals(e.string("parentid"))) continue;
                    String when = e.end.isBefore(now) ? "past" : e.start.isAfter(now) ? "upcoming" : "current";
                    if (path.equals("/v1/event/" + when + "byparent")) events.add(points.event(e));
                }
                return LocalServers.Response.json(200, page(events, body.get("pagesize").getAsInt(), body.get("pagenumber").getAsInt()));
            }
            default:
                break;
        }
        if (!path.startsWith("/v1/event/") && !path.equals("/v1/user/businessesandpois")) return null;
        if (user == null) return LocalServers.Response.json(401, Map.of("errorcode", 401));
        List<Points.Point> owned = points.all().stream().filter(p -> user.username.equals(p.owner)).collect(Collectors.toList());
        switch (path) {
            case "/v1/event/addorupdate_v2":
                return save(request.json(), user, points);
            case "/v1/event/delete": {
                Points.Point e = points.byId(request.json().get("id").getAsString());
                if (e == null || e.start == null) return notFound();
                if (!user.username.equals(e.owner)) return LocalServers.Response.json(403, Map.of("errorcode", 403));
                points.remove(e.id);
                return LocalServers.Response.json(200, Map.of("success", true));
            }
            case "/v1/event/ownedbyuserpaged":
                return LocalServers.Response.json(200, page(owned.stream().filter(p -> p.start != null).map(points::event)
                        .collect(Collectors.toList()), Integer.MAX_VALUE, 1));
            case "/v1/event/locationsownedbyuserpaged":
            case "/v1/user/businessesandpois": {
                List<Object> places = new ArrayList<>();
                for (Points.Point p : owned) {
                    if (p.start != null || p.type().equals("meonmap")) continue;
                    Map<String, Object> place = new LinkedHashMap<>();
                    place.put("id", p.id);
                    place.put("Title", p.string("title"));
                    place.put("lat", p.lat());
                    place.put("lon", p.lon());
                    place.put("businesstype", p.type());
                    place.put("subtype", p.string("subtype"));
                    place.put("address", p.string("address"));
                    place.put("icon_url", "");
                    places.add(place);
                }
                return LocalServers.Response.json(200, page(places, Integer.MAX_VALUE, 1));
            }
            default:
                return notFound();
        }
    }

    /** Creates an event (mode 0), at its place, or at a new place of the user's at the position given; or changes
     *  the user's own event (mode 1). Its day and times are local to the position. */
    private static LocalServers.Response save(JsonObject body, Accounts.User user, Points points) {
        for (String key : new String[] {"id", "title", "startdate", "starttime", "parenttitle", "parentxpointclass", "type"}) {
            if (string(body, key) == null) return LocalServers.Response.json(400, Map.of("errorcode", 400, "field", key));
        }
        Points.Point old = points.byId(string(body, "id"));
        boolean edit = body.has("mode") && body.get("mode").getAsInt() == 1;
        if (edit ? old == null || old.start == null || !user.username.equals(old.owner) : old != null) {
            return LocalServers.Response.json(edit ? 404 : 409, Map.of("errorcode", edit ? 404 : 409));
        }
        Points.Point parent = points.byId(edit ? old.string("parentid") : string(body, "parentid"));
        double lat = parent != null ? parent.lat() : body.get("lat").getAsDouble();
        double lon = parent != null ? parent.lon() : body.get("lon").getAsDouble();
        if (parent == null) {
            String id = string(body, "parentid");
            if (id == null) return LocalServers.Response.json(400, Map.of("errorcode", 400, "field", "parentid"));
            parent = points.create(id, string(body, "parentxpointclass"), string(body, "parentxpointsubclass"),
                    string(body, "parenttitle"), user.username, lat, lon, null, null);
            points.add(parent);
        }
        LocalDate day = LocalDate.parse(string(body, "startdate"), DAY);
        LocalDateTime start = day.atTime(LocalTime.parse(string(body, "starttime")));
        LocalDateTime end = string(body, "endtime") == null ? start.plusHours(1) : day.atTime(LocalTime.parse(string(body, "endtime")));
        if (!end.isAfter(start)) end = end.plusDays(1);
        Duration shift = Points.zone(lon);
        Points.Point e = points.create(string(body, "id"), "event", string(body, "type"), string(body, "title"), user.username,
                lat, lon, start.minus(shift).toInstant(ZoneOffset.UTC), end.minus(shift).toInstant(ZoneOffset.UTC));
        e.details.addProperty("description", string(body, "description"));
        e.details.addProperty("parentid", parent.id);
        e.details.addProperty("parentType", parent.type());
        e.details.addProperty("parentTitle", parent.string("title"));
        e.details.addProperty("website_link", string(body, "website"));
        e.details.addProperty("admission", string(body, "admission"));
        e.details.addProperty("keywords", string(body, "keywords"));
        String image = string(body, "eventimage");
        e.details.addProperty("icon_url", image != null && !image.equals("EMPTY") ? "data:image/png;base64," + image.replace("\n", "")
                : edit ? old.string("icon_url") : null);
        points.add(e);
        return LocalServers.Response.json(200, points.event(e));
    }

    private static Map<String, Object> page(List<Object> all, int size, int number) {
        int from = Math.min(all.size(), (number - 1) * Math.max(size, 1));
        int to = (int) Math.min(all.size(), (long) from + size);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("pageData", all.subList(from, to));
        page.put("pagesize", size);
        page.put("pagenumber", number);
        page.put("totalcnt", all.size());
        page.put("totalpages", (int) ((all.size() + (long) size - 1) / size));
        page.put("hasmoreitems", to < all.size());
        return page;
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? null : value.getAsString();
    }

    private static LocalServers.Response notFound() {
        return LocalServers.Response.json(404, Map.of("errorcode", 404));
    }
}
