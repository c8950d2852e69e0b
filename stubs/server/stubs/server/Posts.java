package stubs.server;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The posts the stand-ins share, each in a city's feed: kept in memory, loaded from posts.tsv.
 */
final class Posts {

    static final class Post {
        final String id, username, type, cityForUrl, title, description;
        final Instant added;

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

    Posts(Accounts accounts) throws IOException {
        this.accounts = accounts;
        Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
        for (String[] f : LocalServers.table("/posts.tsv")) {
            posts.add(new Post(f[0], f[1], f[2], f[3], f[4], f[5], now.minus(Long.parseLong(f[6]), ChronoUnit.HOURS)));
        }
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
        post.put("author", author);
        post.put("city_id", city.get("id"));
        post.put("city_name", city.get("city"));
        return post;
    }
}
