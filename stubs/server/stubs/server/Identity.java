package stubs.server;

import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the identity server (id.service.example), not the real sign-in service: the discovery document, the
 * token endpoint's password and refresh grants, the username check and registration, over the shared accounts.
 */
final class Identity implements LocalServers.Host {

    static final String TOKEN_ENDPOINT = "https://id.service.example/identity/connect/token";

    private final Accounts accounts;

    Identity(Accounts accounts) {
        this.accounts = accounts;
    }

    @Override
    public LocalServers.Response serve(LocalServers.Request request) {
        String path = request.path.endsWith("/") ? request.path.substring(0, request.path.length() - 1) : request.path;
        if (path.equals("/identity/.well-known/openid-configuration")) {
            // Only issuer and token_endpoint are given; OpenID Connect discovery also requires
            // authorization_endpoint, jwks_uri and the supported response types, subject types and
            // signing algorithms.
            return LocalServers.Response.json(200, Map.of("issuer", "https://id.service.example/identity",
                    "token_endpoint", TOKEN_ENDPOINT));
        }
        if (path.equals("/identity/connect/token") && request.method.equals("POST")) {
            // A client id, secret or scope in the form is never checked, unlike an OAuth 2.0
            // server, which authenticates confidential clients.
            Map<String, String> form = request.form();
            Accounts.User user;
            switch (form.getOrDefault("grant_type", "")) {
                case "password":
                    user = accounts.check(form.get("username"), form.get("password"));
                    break;
                case "refresh_token":
                    user = accounts.redeem(form.get("refresh_token"));
                    break;
                default:
                    return LocalServers.Response.json(400, Map.of("error", "unsupported_grant_type"));
            }
            if (user == null) return LocalServers.Response.json(400, Map.of("error", "invalid_grant"));
            String[] tokens = accounts.issue(user);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("access_token", tokens[0]);
            reply.put("refresh_token", tokens[1]);
            reply.put("token_type", "Bearer");
            reply.put("expires_in", 3600);
            return LocalServers.Response.json(200, reply);
        }
        if (path.startsWith("/api/user/isUsernameAlreadyInUse/")) {
            boolean taken = accounts.exists(path.substring(path.lastIndexOf('/') + 1));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("isUsernameInUse", taken);
            reply.put("message", taken ? "This username is already taken" : null);
            return LocalServers.Response.json(200, reply);
        }
        if (path.equals("/identity/api/register") && request.method.equals("POST")) {
            JsonObject form = request.json();
            String password = form.get("password").getAsString();
            String reason = !password.equals(form.get("confirmPassword").getAsString()) ? "The passwords differ"
                    : accounts.register(form.get("username").getAsString(), password, form.get("email").getAsString(),
                            form.get("givenName").getAsString(), form.get("familyName").getAsString())
                    ? null : "This username is already taken";
            return LocalServers.Response.json(200, reason == null ? Map.of("success", true)
                    : Map.of("success", false, "error", Map.of("code", 1, "reason", reason)));
        }
        return LocalServers.Response.json(404, Map.of("error", "no such path: " + request.path));
    }
}
