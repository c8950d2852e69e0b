package stubs.server;

import com.google.gson.JsonObject;
import java.io.IOException;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's main REST server (api.service.example): the update check, the app-ID check, the signed-in
 * user's own data, the map and its points (MapPoints), app and logging calls (AppAndMoney), users, contacts and
 * friends (People), the user's posts (Posts), and the user's plan (shown,
 * offered and cancelled; Cart takes the payments and answers the wallet's paths, and a plan is given only by
 * LocalServers.setPlan or by a payment that a test let through).
 */
final class Api implements LocalServers.Host {

    /** The plans in ascending order, with their monthly amount and the places a user may create as owner and as
     *  consultant under each. */
    static final String[] PLANS = {"starter", "professional", "business", "influencer"};
    static final double[] AMOUNTS = {4.99, 9.99, 29.99, 99.99};
    static final int[][] LIMITS = {{3, 0}, {5, 5}, {30, 30}, {100, 0}};

    private final Accounts accounts;
    private final Points points;
    private final MapPoints mapPoints;
    private final Places places;
    private final Reviews reviews;
    private final Creating creating;
    final AppAndMoney appAndMoney;
    final Cart cart = new Cart();
    final People people;
    private final Posts posts;
    /** Files uploaded to the API (cover videos, APKs, post videos), by the path that serves them. */
    final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    /** The newest release of the app: builds below it are out of date. */
    String releaseVersion = "1.2.1";
    int releaseBuild = 49;

    /** The app IDs in use (app-ids.txt). */
    private final Set<String> takenIds = new HashSet<>();

    Api(Accounts accounts, Points points, Posts posts) throws IOException {
        this.accounts = accounts;
        this.points = points;
        this.posts = posts;
        mapPoints = new MapPoints(points);
        places = new Places(accounts, points, posts);
        reviews = new Reviews(accounts, points);
        creating = new Creating(points, uploads);
        posts.uploads = uploads;
        appAndMoney = new AppAndMoney();
        people = new People(accounts);
        for (String[] id : LocalServers.table("/app-ids.txt")) takenIds.add(id[0].trim());
    }

    @Override
    public LocalServers.Response serve(LocalServers.Request request) throws IOException {
        Accounts.User user = accounts.byAuthorization(request.headers.get("authorization"));
        LocalServers.Response answer = mapPoints.serve(request);
        if (answer == null) answer = places.serve(request);
        if (answer == null) answer = reviews.serve(request);
        if (answer == null && Cart.serves(request.path)) answer = cart.serve(request, user);
        if (answer == null) answer = appAndMoney.serve(request);
        if (answer == null) answer = people.serve(request, user);
        if (answer == null) answer = posts.serve(request, user);
        if (answer == null) answer = creating.serve(request, user);
        if (answer == null) answer = Events.serve(request, user, points);
        if (answer == null) answer = MeOnMap.serve(request, user, points);
        if (answer == null) answer = Referrals.serve(request, user);
        if (answer != null) return answer;
        if (uploads.containsKey(request.path)) return new LocalServers.Response(200, "application/octet-stream", uploads.get(request.path));
        if (request.path.matches("/v1/media/[\\w-]+\\.png")) {
            try (java.io.InputStream in = Api.class.getResourceAsStream("/media/" + request.path.substring(10))) {
                if (in != null) return new LocalServers.Response(200, "image/png", in.readAllBytes());
            }
        }
        if (request.path.equals("/v1/user/mydata")) {
            if (user == null) return LocalServers.Response.json(401, Map.of("error", "not signed in"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", user.id);
            data.put("username", user.username);
            data.put("email", user.email);
            data.put("firstname", user.firstname);
            data.put("lastname", user.lastname);
            data.put("avatarurl", people.json(user).get("avatarurl"));
            data.put("availablebalance", user.balance);
            data.put("xpoints_owned", points.all().stream().filter(p -> user.username.equals(p.owner)
                    && List.of("business", "poi", "app").contains(p.type())).count());
            data.put("xpoints_consulted", points.all().stream().filter(p -> user.username.equals(p.string("consultant"))).count());
            if (user.plan != null) data.put("user_plan", plan(user).get("UserPlan"));
            return LocalServers.Response.json(200, data);
        }
        if (request.path.equals("/v1/app/isuptodate")) {
            JsonObject app = request.json();
            boolean valid = app.get("build").getAsInt() >= releaseBuild;
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("valid", valid);
            reply.put("version", releaseVersion);
            if (!valid) {
                reply.put("message", "Version " + releaseVersion + " is out: please update the app.");
                reply.put("url", "https://play.google.com/store/apps/details?id=net.talrolor.calldoctors");
            }
            return LocalServers.Response.json(200, reply);
        }
        if (request.path.equals("/v1/app/idavalable")) {
            JsonObject app = request.json();
            String id = app.get("app_id").getAsString().toLowerCase(Locale.ROOT);
            return takenIds.contains(id) || points.byId(id) != null ? LocalServers.Response.json(409, Map.of("error", "This ID is already taken"))
                    : LocalServers.Response.json(200, "true");
        }
        if (request.path.startsWith("/v1/subscription/plans/")) {
            if (user == null) return envelope(false, "not signed in", null);
            switch (request.path) {
                case "/v1/subscription/plans/getuserplan":
                    return envelope(true, null, plan(user));
                case "/v1/subscription/plans/canceluserplan":
                    if (user.plan == null || user.planStatus != 10) return envelope(false, "no active plan", null);
                    user.planStatus = 30;
                    user.planCancelled = Instant.now().toString();
                    return envelope(true, null, null);
                default:
                    break;
            }
        }
        return LocalServers.Response.json(404, Map.of("error", "no such path: " + request.path));
    }

    static LocalServers.Response envelope(boolean success, String error, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("Success", success);
        reply.put("ErrorMessage", error);
        reply.put("ErrorCode", success ? 0 : 1);
        reply.put("Data", data);
        return LocalServers.Response.json(200, reply);
    }

    /** The user's plan and the plans offered from it: all to activate without a plan; the ones above and below an
     *  active plan; the same plan again after it lapsed. */
    static Map<String, Object> plan(Accounts.User user) {
        List<String> all = Arrays.asList(PLANS);
        Map<String, Object> data = new LinkedHashMap<>();
        if (user.plan == null) {
            data.put("PlansToActivate", all);
            return data;
        }
        int index = all.indexOf(user.plan);
        Map<String, Object> plan = new LinkedHashMap<>();
        plan.put("PlanId", user.plan);
        plan.put("CreateDate", user.planCreated);
        plan.put("CancellationDate", user.planCancelled);
        plan.put("PlanAmount", AMOUNTS[index]);
        plan.put("MaxCreateXpointsAsOwner", LIMITS[index][0]);
        plan.put("MaxCreateXpointsAsConsultant", LIMITS[index][1]);
        plan.put("Status", user.planStatus);
        data.put("UserPlan", plan);
        if (user.planStatus == 10) {
            data.put("PlansToUpgrade", all.subList(index + 1, all.size()));
            data.put("PlansToDowngrade", all.subList(0, index));
        } else {
            data.put("PlansToReactivate", List.of(user.plan));
        }
        return data;
    }
}
