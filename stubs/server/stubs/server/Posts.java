package stubs.server;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The posts the stand-ins share, each in a city's feed: kept in memory, loaded from posts.tsv. The API stand-in's
 * post paths (a user's posts; new, edited and deleted posts, sent as multipart forms) change them here.
 */
final class Posts {

    static final class Post {
        final String id, username, type, cityForUrl, title, description;
        final Instant added;
        /** The address of the post's uploaded video; null for none. */
        String videoUrl;

        Post(String id, String username, String type, String cityForUrl, String title, String description, Instant added) {
            this.id = id;
            this.username = username;
            this.type = type;
            this.cityForUrl = cityForUrl;
            this.title = title;
            this.description = description;
            this.added = added;
        }
    }

    private final Accounts accounts;
    final List<Post> posts = new CopyOnWriteArrayList<>();
    /** Where an uploaded video is kept to be served (the API's uploads). */
    Map<String, byte[]> uploads;
    /** The cities of cities.tsv by city_forurl: id and city, as a post names its city. */
    private final Map<String, Map<String, Object>> cities = new HashMap<>();

    Posts(Accounts accounts) throws IOException {
        this.accounts = accounts;
        for (String[] f : LocalServers.table("/cities.tsv")) {
            cities.put(f[3], Map.of("id", f[0], "city", f[1], "lat", Double.parseDouble(f[4]), "lon", Double.parseDouble(f[5])));
        }
        Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
        for (String[] f : LocalServers.table("/posts.tsv")) {
            posts.add(new Post(f[0], f[1], f[2], f[3], f[4], f[5], now.minus(Long.parseLong(f[6]), ChronoUnit.HOURS)));
        }
    }

    /** The answer to a post request of the user; null for other paths. */
    LocalServers.Response serve(LocalServers.Request request, Accounts.User me) {
        if (!request.path.startsWith("/v1/post/")) return null;
        if (me == null) return LocalServers.Response.json(401, Map.of("error", "not signed in"));
        Map<String, String> form = request.path.endsWith("/multipartform") ? request.textParts() : null;
        String id = form != null ? form.get("id") : request.json().has("id") ? request.json().get("id").getAsString() : null;
        Post old = posts.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
        switch (request.path) {
            case "/v1/post/list": {
                List<Map<String, Object>> mine = new ArrayList<>();
                posts.stream().filter(p -> p.username.equals(me.username)).sorted((a, b) -> b.added.compareTo(a.added))
                        .forEach(p -> mine.add(json(p, city(p))));
                return LocalServers.Response.json(200, Map.of("pageData", mine));
            }
            case "/v1/post/insert/multipartform":
            case "/v1/post/update/multipartform": {
                boolean insert = request.path.contains("insert");
                if (insert ? old != null : old == null || !old.username.equals(me.username)) {
                    return LocalServers.Response.json(400, Map.of("error", insert ? "the post exists" : "no such post of yours"));
                }
                Post post = new Post(id, me.username, form.getOrDefault("type", insert ? "general" : old.type),
                        form.getOrDefault("city_forurl", insert ? "" : old.cityForUrl), form.get("title"), form.get("description"),
                        insert ? Instant.now() : old.added);
                // An uploaded video_file gives the post its video; "EMPTY" for video removes it.
                post.videoUrl = form.containsKey("video_file") ? Points.BASE + "/v1/video/" + id + ".mp4"
                        : "EMPTY".equals(form.get("video")) || insert ? null : old.videoUrl;
                if (form.containsKey("video_file")) uploads.put("/v1/video/" + id + ".mp4", request.parts().get("video_file"));
                if (insert) posts.add(post); else posts.set(posts.indexOf(old), post);
                return LocalServers.Response.json(200, json(post, city(post)));
            }
            case "/v1/post/delete":
                if (old == null || !old.username.equals(me.username)) return LocalServers.Response.json(404, Map.of("error", "no such post of yours"));
                posts.remove(old);
                return LocalServers.Response.json(200, Map.of("success", true));
            default:
                return null;
        }
    }

    /** The post's city; blank for a post in no city. */
    private Map<String, Object> city(Post p) {
        return cities.getOrDefault(p.cityForUrl, Map.of("id", "", "city", ""));
    }

    /** The posts of the cities inside the box whose title or description holds each of the words, newest first. */
    List<Map<String, Object>> search(String[] words, double south, double west, double north, double east) {
        List<Map<String, Object>> found = new ArrayList<>();
        posts.stream().sorted(Comparator.comparing((Post p) -> p.added).reversed()).forEach(p -> {
            Map<String, Object> city = city(p);
            String text = (p.title + " " + p.description).toLowerCase(Locale.ROOT);
            if (!city.containsKey("lat") || !Arrays.stream(words).allMatch(text::contains)) return;
            double lat = (Double) city.get("lat"), lon = (Double) city.get("lon");
            if (lat >= south && lat <= north && lon >= west && lon <= east) found.add(json(p, city));
        });
        return found;
    }

    /** A post as the app reads it, in its city. */
    Map<String, Object> json(Post p, Map<String, Object> city) {
        Accounts.User user = accounts.byName(p.username);
        Map<String, Object> author = new HashMap<>();
        author.put("id", user == null ? null : user.id);
        author.put("firstname", user == null ? null : user.firstname);
        author.put("lastname", user == null ? null : user.lastname);
        author.put("username", p.username);
        Map<String, Object> post = new HashMap<>();
        post.put("id", p.id);
        post.put("userid", user == null ? "" : user.id);
        post.put("title", p.title);
        post.put("description", p.description);
        post.put("type", p.type);
        post.put("city_forurl", p.cityForUrl);
        post.put("addedon", Points.DATE.format(p.added));
        post.put("updatedon", Points.DATE.format(p.added));
        post.put("fileResourceBitMask", 0);
        post.put("cover_image_url", "");
        post.put("video_url", p.videoUrl);
        post.put("author", author);
        post.put("city_id", city.get("id"));
        post.put("city_name", city.get("city"));
        return post;
    }
}
