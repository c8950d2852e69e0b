package stubs.server;

import com.google.gson.JsonObject;
import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * The API stand-in's reviews of places (api.service.example), loaded from reviews.tsv and kept in memory: the list of a
 * point's reviews in pages with the signed-in user's own, a user's one review of a point (post, edit, delete), the
 * owner's or consultant's reply to a review (post, edit, delete) and upvotes. A point's review count and rating follow.
 */
final class Reviews {

    private static final class Review {
        final String id, point, author;
        int rating;
        String message;
        Instant added, updated;
        final Set<String> upvotes = new LinkedHashSet<>();
        Review reply;

        Review(String id, String point, String author, int rating, String message, Instant added) {
            this.id = id;
            this.point = point;
            this.author = author;
            this.rating = rating;
            this.message = message;
            this.added = this.updated = added;
        }
    }

    private final Accounts accounts;
    private final Points points;
    private final List<Review> reviews = new CopyOnWriteArrayList<>();

    Reviews(Accounts accounts, Points points) throws IOException {
        this.accounts = accounts;
        this.points = points;
        Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
        for (String[] f : LocalServers.table("/reviews.tsv")) {
            Review r = new Review(f[0], f[1], f[2], Integer.parseInt(f[3]), f[6], now.minus(Long.parseLong(f[4]), ChronoUnit.HOURS));
            if (!f[5].equals("-")) r.upvotes.addAll(List.of(f[5].split(",")));
            Points.Point p = points.byId(r.point);
            if (!f[7].equals("-")) r.reply = new Review(f[0] + "-reply", r.point, p.owner, 0, f[7], r.added.plus(1, ChronoUnit.HOURS));
            reviews.add(r);
        }
        for (Points.Point p : points.all()) rate(p.id);
    }

    /** The answer to a review or reply request; null for other paths. */
    synchronized LocalServers.Response serve(LocalServers.Request request) {
        if (!request.path.startsWith("/v1/rev/") && !request.path.startsWith("/v1/reply/")) return null;
        Accounts.User user = accounts.byAuthorization(request.headers.get("authorization"));
        JsonObject body = request.json();
        if (request.path.equals("/v1/rev/list")) return list(body, user);
        if (user == null) return LocalServers.Response.json(401, Map.of("error", "not signed in"));
        String msg = body.has("msg") ? body.get("msg").getAsString() : null;
        Review review = byId(body.has("id") ? body.get("id").getAsString()
                : body.has("reviewid") ? body.get("reviewid").getAsString() : null);
        switch (request.path) {
            case "/v1/rev/new": {
                String point = body.get("xpointid").getAsString();
                if (points.byId(point) == null) return LocalServers.Response.json(404, Map.of("errorcode", 404));
                if (mine(point, user) != null) return LocalServers.Response.json(409, Map.of("error", "already reviewed"));
                review = new Review(UUID.randomUUID().toString(), point, user.username, body.get("rating").getAsInt(), msg,
                        Instant.now());
                reviews.add(review);
                rate(point);
                return LocalServers.Response.json(200, sent(review, user, null));
            }
            case "/v1/rev/edit":
            case "/v1/rev/delete":
                if (review == null || !review.author.equals(user.username)) return LocalServers.Response.json(403, Map.of("errorcode", 403));
                if (request.path.endsWith("/delete")) {
                    reviews.remove(review);
                } else {
                    review.message = msg;
                    review.rating = body.get("rating").getAsInt();
                    review.updated = Instant.now();
                }
                rate(review.point);
                return LocalServers.Response.json(200, sent(review, user, null));
            case "/v1/rev/addremoveupvote":
                if (review == null) return LocalServers.Response.json(404, Map.of("errorcode", 404));
                if (!review.upvotes.remove(user.username)) review.upvotes.add(user.username);
                return LocalServers.Response.json(200, Map.of("upvotecount", review.upvotes.size()));
            default:
                break;
        }
        // Replies: the id names the reply's review for an edit or a delete.
        if (review == null && body.has("id")) {
            String id = body.get("id").getAsString();
            review = reviews.stream().filter(r -> r.reply != null && r.reply.id.equals(id)).findFirst().orElse(null);
        }
        Points.Point p = review == null ? null : points.byId(review.point);
        if (p == null) return LocalServers.Response.json(404, Map.of("errorcode", 404));
        if (!user.username.equals(p.owner) && !user.username.equals(p.string("consultant"))) {
            return LocalServers.Response.json(403, Map.of("errorcode", 403));
        }
        switch (request.path) {
            case "/v1/reply/new":
                if (review.reply != null) return LocalServers.Response.json(409, Map.of("error", "already replied"));
                review.reply = new Review(UUID.randomUUID().toString(), review.point, user.username, 0, msg, Instant.now());
                return LocalServers.Response.json(200, sent(review.reply, user, review.id));
            case "/v1/reply/edit":
                if (review.reply == null) return LocalServers.Response.json(404, Map.of("errorcode", 404));
                review.reply.message = msg;
                review.reply.updated = Instant.now();
                return LocalServers.Response.json(200, sent(review.reply, user, review.id));
            case "/v1/reply/delete":
                review.reply = null;
                return LocalServers.Response.json(200, Map.of("success", true));
            default:
                return LocalServers.Response.json(404, Map.of("error", "no such path: " + request.path));
        }
    }

    private Review byId(String id) {
        return id == null ? null : reviews.stream().filter(r -> r.id.equals(id)).findFirst().orElse(null);
    }

    private Review mine(String point, Accounts.User user) {
        return user == null ? null : reviews.stream()
                .filter(r -> r.point.equals(point) && r.author.equals(user.username)).findFirst().orElse(null);
    }

    /** A page of the point's reviews, newest first, and the user's own review. */
    private LocalServers.Response list(JsonObject body, Accounts.User user) {
        String point = body.get("xpointid").getAsString();
        int size = body.get("pagesize").getAsInt(), number = body.get("pagenumber").getAsInt();
        List<Review> all = reviews.stream().filter(r -> r.point.equals(point))
                .sorted(Comparator.comparing((Review r) -> r.added).reversed()).collect(Collectors.toList());
        List<Object> page = new ArrayList<>();
        for (int i = (number - 1) * size; i >= 0 && i < Math.min(all.size(), number * size); i++) page.add(json(all.get(i), user));
        Map<String, Object> paged = new LinkedHashMap<>();
        paged.put("pageData", page);
        paged.put("pagesize", size);
        paged.put("pagenumber", number);
        paged.put("totalcnt", all.size());
        paged.put("totalpages", (all.size() + size - 1) / size);
        paged.put("hasmoreitems", number * size < all.size());
        Map<String, Object> reply = new LinkedHashMap<>();
        Review mine = mine(point, user);
        reply.put("myreview", mine == null ? null : json(mine, user));
        reply.put("pagedlist", paged);
        return LocalServers.Response.json(200, reply);
    }

    private Map<String, Object> json(Review r, Accounts.User user) {
        Map<String, Object> review = new LinkedHashMap<>();
        review.put("id", r.id);
        review.put("xpointid", r.point);
        review.put("message", r.message);
        review.put("rating", r.rating);
        review.put("ip", "");
        review.put("addedon", Points.DATE.format(r.added));
        review.put("updatedon", Points.DATE.format(r.updated));
        Accounts.User author = accounts.byName(r.author);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", author == null ? null : author.id);
        a.put("firstname", author == null ? null : author.firstname);
        a.put("lastname", author == null ? null : author.lastname);
        a.put("username", r.author);
        review.put("author", a);
        review.put("reply", r.reply == null ? null : json(r.reply, user));
        review.put("upvotecount", r.upvotes.size());
        review.put("upvotedbyuser", user != null && r.upvotes.contains(user.username));
        return review;
    }

    /** A review or reply as the app reads it after sending one. */
    private static Map<String, Object> sent(Review r, Accounts.User user, String replyTo) {
        Map<String, Object> sent = new LinkedHashMap<>();
        sent.put("id", r.id);
        sent.put("userid", user.id);
        sent.put("xpointid", r.point);
        sent.put("message", r.message);
        sent.put("rating", r.rating);
        sent.put("ip", "");
        sent.put("addedon", Points.DATE.format(r.added));
        sent.put("updatedon", Points.DATE.format(r.updated));
        if (replyTo != null) sent.put("replyto", replyTo);
        return sent;
    }

    /** The point's review count and its rating in percent (five stars are 100). */
    private void rate(String point) {
        Points.Point p = points.byId(point);
        if (p == null) return;
        List<Review> of = reviews.stream().filter(r -> r.point.equals(point)).collect(Collectors.toList());
        p.details.getAsJsonObject("ratingBreakdown").addProperty("totalreviews", of.size());
        p.details.addProperty("ratingPercentage", of.isEmpty() ? 0 : (int) Math.round(of.stream().mapToInt(r -> r.rating).average().getAsDouble() * 20));
    }
}
