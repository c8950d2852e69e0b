package stubs.server;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The API stand-in's map and points (api.service.example): the points of a box as map features, one point by its
 * ID, and the impressions and clicks counted at the URLs the features hand out.
 */
final class MapPoints {

    private final Points points;

    MapPoints(Points points) {
        this.points = points;
    }

    /** The answer to a map or point request; null for other paths. */
    LocalServers.Response serve(LocalServers.Request request) {
        String path = request.path;
        if (path.equals("/v1/map/dynamic/bybbox")) {
            JsonObject box = request.json();
            JsonObject ne = box.getAsJsonObject("northeast");
            JsonObject sw = box.getAsJsonObject("southwest");
            List<Object> features = new ArrayList<>();
            for (Points.Point p : points.inBox(sw.get("lat").getAsDouble(), sw.get("lon").getAsDouble(),
                    ne.get("lat").getAsDouble(), ne.get("lon").getAsDouble())) {
                // A MeOnMap profile its user hid is left off the map.
                if (p.details.has("meonmap_enabled") && !p.details.get("meonmap_enabled").getAsBoolean()) continue;
                features.add(points.feature(p));
            }
            Map<String, Object> collection = new LinkedHashMap<>();
            collection.put("type", "FeatureCollection");
            collection.put("features", features);
            return LocalServers.Response.json(200, collection);
        }
        if (path.equals("/v1/xpoint/byid")) {
            Points.Point p = points.byId(string(request.json(), "id"));
            if (p == null) return notFound();
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("type", p.type());
            reply.put("data", p.type().equals("meonmap") ? points.meOnMap(p) : points.details(p));
            return LocalServers.Response.json(200, reply);
        }
        if (path.equals("/v1/app/get")) {
            JsonObject body = request.json();
            Points.Point p = points.byId(string(body, body.has("app_id") ? "app_id" : "id"));
            return p == null ? notFound() : LocalServers.Response.json(200, points.details(p));
        }
        if (path.startsWith("/v1/track/impression/") || path.startsWith("/v1/track/click/")) {
            Points.Point p = points.byId(path.substring(path.lastIndexOf('/') + 1));
            if (p == null) return notFound();
            (path.contains("/impression/") ? p.impressions : p.clicks).incrementAndGet();
            return LocalServers.Response.json(200, Map.of("success", true));
        }
        return null;
    }

    private static String string(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private static LocalServers.Response notFound() {
        return LocalServers.Response.json(404, Map.of("errorcode", 404));
    }
}
