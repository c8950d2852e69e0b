package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's main REST server (api.service.example): the signed-in user's own data.
 */
final class Api implements LocalServers.Host {

    private final Accounts accounts;

    Api(Accounts accounts) {
        this.accounts = accounts;
    }

    @Override
    public LocalServers.Response serve(LocalServers.Request request) {
        Accounts.User user = accounts.byAuthorization(request.headers.get("authorization"));
        if (request.path.equals("/v1/user/mydata")) {
            if (user == null) return LocalServers.Response.json(401, Map.of("error", "not signed in"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", user.id);
            data.put("username", user.username);
            data.put("email", user.email);
            data.put("firstname", user.firstname);
            data.put("lastname", user.lastname);
            return LocalServers.Response.json(200, data);
        }
        return LocalServers.Response.json(404, Map.of("error", "no such path: " + request.path));
    }
}
