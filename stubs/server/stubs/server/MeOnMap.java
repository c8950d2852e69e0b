package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.util.Map;

/**
 * The API stand-in's MeOnMap profiles (api.service.example): a profile by its point or its user, a user's own profile
 * created, edited, shown or hidden on the map, made busy or available, moved to the user's live position and deleted.
 * A profile is a point of Points (kept in memory) whose details also hold its account's state; its photos are kept
 * as data URLs.
 */
final class MeOnMap {

    private MeOnMap() {
    }

    /** The answer to a MeOnMap request; null for other paths. */
    static LocalServers.Response serve(LocalServers.Request request, Accounts.User user, Points points) {
        String path = request.path;
        if (!path.startsWith("/v1/meonmap/")) return null;
        if (path.equals("/v1/meonmap/byxpointid")) {
            Points.Point p = points.byId(request.json().get("id").getAsString());
            return p == null || !p.type().equals("meonmap") ? error(404, 200) : LocalServers.Response.json(200, points.meOnMap(p));
        }
        if (path.equals("/v1/meonmap/byusername")) {
            Points.Point p = of(request.json().get("name").getAsString(), points);
            return p == null ? error(404, 112) : LocalServers.Response.json(200, points.meOnMap(p));
        }
        if (user == null) return error(401, 401);
        Points.Point mine = of(user.username, points);
        if (path.equals("/v1/meonmap/save_direct")) {
            JsonObject body = request.json();
            JsonObject one = body.getAsJsonObject("step1VM"), two = body.getAsJsonObject("step2VM");
            String id = string(one, "xpointid");
            if (mine != null) return error(409, 409);
            if (id == null || points.byId(id) != null) return LocalServers.Response.json(409, Map.of("error", "This ID is already taken"));
            Points.Point p = points.create(id, "meonmap", string(one, "servicecategory"), user.firstname + " " + user.lastname,
                    user.username, number(two, "lat"), number(two, "lon"), null, null);
            p.details.addProperty("email", string(two, "email"));
            p.details.addProperty("phone", string(two, "phone"));
            p.details.addProperty("website_link", string(two, "website"));
            p.details.addProperty("facebook_link", string(two, "facebook"));
            edit(p, one);
            photos(p, body.getAsJsonObject("step3VM"));
            points.add(p);
            JsonObject flat = new com.google.gson.Gson().toJsonTree(points.meOnMap(p)).getAsJsonObject().getAsJsonObject("meonmap");
            return LocalServers.Response.json(200, flat);
        }
        if (mine == null) return error(404, 112);
        switch (path) {
            case "/v1/meonmap/delete":
                points.remove(mine.id);
                break;
            case "/v1/meonmap/changeenabled":
                mine.details.addProperty("meonmap_enabled", request.json().get("enabled").getAsBoolean());
                break;
            case "/v1/meonmap/changestatus":
                mine.details.addProperty("meonmap_status", request.json().get("new_status").getAsInt());
                break;
            case "/v1/meonmap/updateposition": {
                JsonObject body = request.json();
                mine.details.addProperty("lat", body.get("lat").getAsDouble());
                mine.details.addProperty("lon", body.get("lon").getAsDouble());
                mine.details.addProperty("geo_pos_updatedon", Points.DATE.format(Instant.now()));
                mine.details.addProperty("isdynamiclocation", true);
                break;
            }
            case "/v1/meonmap/edit/step1_basicdetails":
                edit(mine, request.json());
                break;
            case "/v1/meonmap/edit/step3_photos":
                photos(mine, request.json());
                break;
            default:
                return error(404, 404);
        }
        return LocalServers.Response.json(200, Map.of("success", true));
    }

    /** The user's profile, or null. */
    static Points.Point of(String username, Points points) {
        for (Points.Point p : points.all()) {
            if (p.type().equals("meonmap") && username.equals(p.owner)) return p;
        }
        return null;
    }

    private static void edit(Points.Point p, JsonObject step) {
        for (String key : new String[] {"pricerange", "description"}) {
            if (step.has(key)) p.details.addProperty(key, string(step, key));
        }
        if (string(step, "customservicecategory") != null) p.details.addProperty("subtype", string(step, "customservicecategory"));
        if (step.has("meonmap_callchat_priceperminute")) {
            p.details.addProperty("meonmap_callchat_priceperminute", number(step, "meonmap_callchat_priceperminute"));
        }
        if (string(step, "cover_910x512_BASE64") != null) {
            p.details.addProperty("cover_image_url", "data:image/jpeg;base64," + string(step, "cover_910x512_BASE64"));
        }
    }

    private static void photos(Points.Point p, JsonObject step) {
        if (step == null || !step.has("screen_base64")) return;
        JsonArray screens = new JsonArray();
        for (JsonElement screen : step.getAsJsonArray("screen_base64")) screens.add("data:image/jpeg;base64," + screen.getAsString());
        p.details.add("screens", screens);
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body == null ? null : body.get(key);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? null : value.getAsString();
    }

    private static double number(JsonObject body, String key) {
        String value = string(body, key);
        return value == null ? 0 : Double.parseDouble(value);
    }

    private static LocalServers.Response error(int status, int code) {
        return LocalServers.Response.json(status, Map.of("errorcode", code));
    }
}
