/*
 * Serves the point-creating and point-editing paths, and returns null for any other path. Every
 * answer needs a signed-in user (otherwise 401). A save_direct call goes through create, which
 * lowercases the ID, refuses a taken one with 409, fills the details through apply for steps 1, 2,
 * 3 and 5, and adds the new point to Points. An edit call finds the point by an ID taken from the
 * multipart form or the JSON body, and refuses anyone but the owner or consultant with 403. It
 * then changes that point's details object in place, so readers of Points see the change at once.
 * The consulted call pages the points whose consultant is the caller.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Creating and editing points on the main REST server (api.service.example): the wizards' save_direct and their edit
 * steps for places, virtual stores, help requests and incidents, the APK and cover-video uploads, and a consultant's
 * places. What is saved joins Points, so that the map, the details and the owner's lists show it; a point is edited
 * only by its owner or its consultant.
 */
final class Creating {

    private final Points points;
    private final Map<String, byte[]> uploads;

    Creating(Points points, Map<String, byte[]> uploads) {
        this.points = points;
        this.uploads = uploads;
    }

    LocalServers.Response serve(LocalServers.Request request, Accounts.User user) {
        String path = request.path;
        if (!path.matches("/v1/(business|virtualstore|incident|helprequest)/(save_direct|edit/.*)"
                + "|/v1/xpoint/iconsult(_existsrange)?")) {
            return null;
        }
        if (user == null) return LocalServers.Response.json(401, Map.of("error", "not signed in"));
        if (path.endsWith("/save_direct")) return create(path.split("/")[2], request.json(), user);
        if (path.equals("/v1/xpoint/iconsult")) return consulted(request.json(), user);
        if (path.equals("/v1/xpoint/iconsult_existsrange")) {
            List<Object> found = new ArrayList<>();
            for (JsonElement id : request.json().getAsJsonArray("lst")) {
                Points.Point p = points.byId(id.getAsString());
                found.add(Map.of("id", id.getAsString(), "exists", p != null && user.username.equals(p.string("consultant"))));
            }
            return LocalServers.Response.json(200, Map.of("lst", found));
        }
        boolean multipart = String.valueOf(request.headers.get("content-type")).startsWith("multipart/");
        Map<String, String> form = multipart ? request.textParts() : null;
        JsonObject body = multipart ? null : request.json();
        String id = multipart ? form.getOrDefault("xpointid", form.containsKey("id") ? form.get("id") : form.get("appid"))
                : string(body, body.has("appid") ? "appid" : body.has("xpointid") ? "xpointid" : "id");
        Points.Point p = points.byId(id);
        if (p == null) return LocalServers.Response.json(404, Map.of("error", "no such point: " + id));
        JsonObject d = p.details;
        boolean consultant = user.username.equals(p.string("consultant"));
        if (!user.username.equals(p.owner) && !consultant) return LocalServers.Response.json(403, Map.of("error", "not yours"));
        switch (path) {
            case "/v1/business/edit/uploadapk":
                d.addProperty("apk_url", Points.BASE + "/v1/apk/" + id + ".apk");
                uploads.put("/v1/apk/" + id + ".apk", request.parts().get("file"));
                break;
            case "/v1/business/edit/deleteapk":
                d.addProperty("apk_url", (String) null);
                break;
            case "/v1/business/edit/upload_cover_video_mobile":
                d.addProperty("video_url", Points.BASE + "/v1/video/" + id + ".mp4");
                uploads.put("/v1/video/" + id + ".mp4", request.parts().get("cover_910x512_video_file"));
                return LocalServers.Response.json(200, Map.of("url", d.get("video_url").getAsString()));
            case "/v1/business/edit/step_contacts":
                // Contacts sent with their deleted flag set are removed.
                JsonArray contacts = new JsonArray();
                for (JsonElement c : JsonParser.parseString(string(body, "contacts_json")).getAsJsonArray()) {
                    if (!c.getAsJsonObject().has("deleted") || !c.getAsJsonObject().get("deleted").getAsBoolean()) contacts.add(c);
                }
                d.add("contacts", contacts);
                break;
            case "/v1/business/edit/step_xsites":
                d.add("xsites", JsonParser.parseString(string(body, "json")));
                break;
            case "/v1/incident/edit/step1_basicdetails_address":
            case "/v1/helprequest/edit/step1_basicdetails_address":
                d.addProperty("title", form.get("title"));
                d.addProperty("subtype", form.get("type"));
                d.addProperty("description", form.get("description"));
                d.addProperty("lat", Double.parseDouble(form.get("latitude")));
                d.addProperty("lon", Double.parseDouble(form.get("longitude")));
                break;
            default:
                if (!path.matches("/v1/(business|virtualstore|incident|helprequest)/edit/step\\d.*")) {
                    return LocalServers.Response.json(404, Map.of("error", "no such path: " + path));
                }
                // A help request's or incident's second step is its photos.
                apply(d, path.matches("/v1/(incident|helprequest)/.*") ? "4" : path.replaceAll(".*/step(\\d).*", "$1"), body);
        }
        return LocalServers.Response.json(200, Map.of());
    }

    /** A new point from a wizard's steps: a place (a point of interest sends no store step), a virtual store, a help
     *  request or an incident; a taken ID is refused. */
    private LocalServers.Response create(String kind, JsonObject body, Accounts.User user) {
        JsonObject s1 = body.getAsJsonObject("step1VM");
        boolean place = kind.equals("business") || kind.equals("virtualstore");
        String id = place ? string(s1, "appid") : string(s1, "xpointid");
        if (id == null || id.isEmpty()) id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        id = id.toLowerCase(Locale.ROOT);
        if (points.byId(id) != null) return LocalServers.Response.json(409, Map.of("error", "This ID is already taken"));
        if (kind.equals("business") && body.getAsJsonObject("step5VM").size() == 0) kind = "poi";
        if (kind.equals("virtualstore")) kind = "app";
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("businesstype", kind);
        d.addProperty("xtype", kind.equals("app") ? "apps" : kind);
        points.defaults(d, user.username);
        if (place) {
            for (String step : new String[] {"1", "2", "3", "5"}) apply(d, step, body.getAsJsonObject("step" + step + "VM"));
        } else {
            d.addProperty("title", string(s1, "title"));
            d.addProperty("description", string(s1, "description"));
            String category = string(s1, kind.equals("incident") ? "category" : "helprequestcategory");
            String custom = string(s1, kind.equals("incident") ? "customcategory" : "customhelprequestcategory");
            d.addProperty("subtype", custom == null || custom.isEmpty() ? category : custom);
            d.addProperty("lat", s1.get("lat").getAsDouble());
            d.addProperty("lon", s1.get("lon").getAsDouble());
            d.addProperty("pickup_time", string(s1, "pickup_datetime"));
            d.addProperty("address", "");
        }
        if (s1.has("cover_910x512_BASE64")) d.addProperty("cover_image_url", Points.BASE + "/v1/cover/" + id + ".jpg");
        Points.Point p = new Points.Point(id, d, user.username, 1, null, null, Instant.now());
        points.add(p);
        return LocalServers.Response.json(200, points.details(p));
    }

    /** One step's fields onto a point's details, under the keys the app reads back. */
    private static void apply(JsonObject d, String step, JsonObject s) {
        switch (step) {
            case "1":
                if (s.has("name")) d.addProperty("title", string(s, "name"));
                if (s.has("title")) d.addProperty("title", string(s, "title"));
                String subtype = string(s, "subtype");
                d.addProperty("subtype", subtype == null || subtype.isEmpty() ? string(s, "type") : subtype);
                d.addProperty("Tagline", string(s, "tagline"));
                d.addProperty("description", string(s, "description"));
                d.addProperty("keywords", string(s, "keywords"));
                if ("EMPTY".equals(string(s, "cover_910x512_video_url"))) d.addProperty("video_url", (String) null);
                if ("consultant".equals(string(s, "relation"))) d.addProperty("consultant", d.get("username").getAsString());
                break;
            case "2":
                d.addProperty("lat", s.get("lat").getAsDouble());
                d.addProperty("lon", s.get("lon").getAsDouble());
                JsonObject parts = new JsonObject();
                parts.addProperty("street", string(s, "street"));
                parts.addProperty("city", string(s, "city"));
                parts.addProperty("state", string(s, "region"));
                parts.addProperty("postalcode", string(s, "postalcode"));
                parts.addProperty("country", string(s, "country"));
                d.add("address_parts", parts);
                String full = string(s, "fulladdress");
                d.addProperty("address", full != null ? full : List.of("street", "city", "region", "country").stream()
                        .map(k -> string(s, k)).filter(v -> v != null && !v.isEmpty()).collect(Collectors.joining(", ")));
                break;
            case "3":
                d.addProperty("phone", string(s, "phone"));
                d.addProperty("email", string(s, "email"));
                d.addProperty("website_link", string(s, "website"));
                d.addProperty("facebook_link", string(s, "facebook"));
                d.getAsJsonObject("meta").addProperty("opening_hours", string(s, "openinghours"));
                break;
            case "4":
                // Each slot's picture is replaced, removed ("EMPTY") or, sent empty, kept; so is the icon.
                Map<Integer, String> slots = new java.util.TreeMap<>();
                JsonArray idx = d.has("screens_idx") ? d.getAsJsonArray("screens_idx") : new JsonArray();
                for (int k = 0; k < d.getAsJsonArray("screens").size(); k++) {
                    slots.put(k < idx.size() ? idx.get(k).getAsInt() : k, d.getAsJsonArray("screens").get(k).getAsString());
                }
                JsonArray sent = s.getAsJsonArray("screen_base64");
                for (int i = 0; sent != null && i < sent.size(); i++) {
                    String screen = sent.get(i).getAsString();
                    if (screen.equals("EMPTY")) slots.remove(i);
                    else if (!screen.isEmpty()) slots.put(i, Points.BASE + "/v1/screen/" + d.get("id").getAsString() + "/" + i + ".jpg");
                }
                JsonArray screens = new JsonArray();
                JsonArray screensIdx = new JsonArray();
                slots.forEach((i, url) -> {
                    screensIdx.add(i);
                    screens.add(url);
                });
                d.add("screens", screens);
                d.add("screens_idx", screensIdx);
                String icon = string(s, "appIconBASE64");
                if ("EMPTY".equals(icon)) d.addProperty("icon_url", (String) null);
                else if (icon != null && !icon.isEmpty()) d.addProperty("icon_url", Points.BASE + "/v1/icon/" + d.get("id").getAsString() + ".png");
                break;
            case "5":
                for (String key : new String[] {"playmarket_link", "android_bundle", "ios_link", "ios_bundle", "amazon_link",
                        "theme", "background_image_url", "youtube_video_link"}) {
                    d.addProperty(key, string(s, key));
                }
                d.getAsJsonObject("meta").addProperty("app_developer", string(s, "publisher"));
                d.getAsJsonObject("meta").addProperty("app_developer_url", string(s, "publisher_url"));
                if (s.has("appdataexist")) d.addProperty("hasapp", s.get("appdataexist").getAsBoolean());
                JsonArray domains = new JsonArray();
                String names = string(s, "domain_names");
                if (names != null) for (String name : names.split(",\\s*")) domains.add(name);
                d.getAsJsonObject("meta").add("domains", domains);
                break;
            default:
                break;
        }
    }

    /** The places the user consults of one kind (XType 1 business, 2 virtual store, 5 point of interest), a page of
     *  them (pages count from 1), or all for a sync. */
    private LocalServers.Response consulted(JsonObject body, Accounts.User user) {
        String xType = string(body, "XType");
        String kind = "2".equals(xType) ? "app" : "5".equals(xType) ? "poi" : "business";
        List<Object> mine = new ArrayList<>();
        for (Points.Point p : points.all()) {
            if (!p.type().equals(kind) || !user.username.equals(p.string("consultant"))) continue;
            JsonObject item = points.details(p);
            item.addProperty("updatedon", Points.DATE.format(p.added));
            mine.add(item);
        }
        int size = Integer.parseInt(string(body, "pagesize"));
        int number = body.has("pagenumber") ? Integer.parseInt(string(body, "pagenumber")) : 1;
        int from = Math.min(mine.size(), size * (number - 1));
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("pageData", mine.subList(from, Math.min(mine.size(), from + size)));
        page.put("pagesize", size);
        page.put("pagenumber", number);
        page.put("totalcnt", mine.size());
        page.put("totalpages", (mine.size() + size - 1) / size);
        page.put("hasmoreitems", from + size < mine.size());
        page.put("xType", xType);
        return LocalServers.Response.json(200, page);
    }

    private static String string(JsonObject o, String key) {
        JsonElement value = o == null ? null : o.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
