package stubs.server;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sign-in hosts beside the identity server (identity.example, auth.example, auth.service.example), not
 * the real sign-in services: a plain authorize page that signs in a user of the shared accounts by name and password
 * and redirects to the app with a code and a token, the code's token grant, and the passwordless e-mail login, whose
 * mail (a 6-digit code and a link) is kept here for a run to read instead of being sent.
 */
public final class Logins implements LocalServers.Host {

    /** A mail the e-mail login would send: the code to type and the token of its link. */
    public static final class Mail {
        public final String code, token;
        final String userId, email;

        Mail(String code, String token, String userId, String email) {
            this.code = code;
            this.token = token;
            this.userId = userId;
            this.email = email;
        }
    }

    private final Accounts accounts;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Accounts.User> codes = new ConcurrentHashMap<>();
    private final Map<String, Mail> mails = new ConcurrentHashMap<>();
    private final Map<String, Mail> linkTokens = new ConcurrentHashMap<>();

    Logins(Accounts accounts) {
        this.accounts = accounts;
    }

    /** The last mail the e-mail login sent to the address, or null. */
    public Mail mailTo(String email) {
        return mails.get(email);
    }

    @Override
    public LocalServers.Response serve(LocalServers.Request request) {
        String path = request.path.endsWith("/") ? request.path.substring(0, request.path.length() - 1) : request.path;
        switch (path) {
            case "/identity/connect/authorize": {
                Accounts.User user = accounts.check(request.query.get("username"), request.query.get("password"));
                if (user == null) return new LocalServers.Response(401, "text/plain", "wrong username or password".getBytes());
                String code = UUID.randomUUID().toString();
                codes.put(code, user);
                // Any state in the query is dropped and redirect_uri is not checked against a
                // registered one, whereas OAuth 2.0 returns state unchanged and requires a checked
                // redirect URI; a missing redirect_uri gives a location starting with null.
                String location = request.query.get("redirect_uri") + "#code=" + code + "&access_token="
                        + accounts.issue(user)[0] + "&token_type=Bearer";
                return new LocalServers.Response(302, "text/plain", new byte[0]).location(location);
            }
            case "/identity/connect/token": {
                // The code is single-use because remove takes it out, but client credentials and
                // redirect_uri go unchecked, and any other grant type, refresh_token included,
                // gets invalid_grant where OAuth 2.0 answers unsupported_grant_type.
                Accounts.User user = "authorization_code".equals(request.form().get("grant_type"))
                        ? codes.remove(request.form().getOrDefault("code", "")) : null;
                if (user == null) return LocalServers.Response.json(400, Map.of("error", "invalid_grant"));
                String[] tokens = accounts.issue(user);
                // This reply has no token_type, which OAuth 2.0 requires in a token response.
                return LocalServers.Response.json(200, Map.of("access_token", tokens[0], "refresh_token", tokens[1]));
            }
            case "/identity/api/emaillogin": {
                String email = request.json().get("email").getAsString();
                Accounts.User user = accounts.byEmail(email);
                Mail mail = new Mail(String.format("%06d", random.nextInt(1_000_000)), UUID.randomUUID().toString(),
                        user == null ? UUID.randomUUID().toString() : user.id, email);
                mails.put(email, mail);
                linkTokens.put(mail.token, mail);
                return LocalServers.Response.json(200, Map.of("success", true, "newUser", user == null, "userId", mail.userId));
            }
            case "/identity/api/registerorlogin/confirmloginpass/ios": {
                Mail mail = mails.get(request.json().get("Email").getAsString());
                boolean right = mail != null && mail.userId.equals(request.json().get("id").getAsString())
                        && mail.code.equals(request.json().get("Pass").getAsString());
                return LocalServers.Response.json(200, right ? Map.of("isSuccess", true, "token", mail.token)
                        : Map.of("isSuccess", false, "errorMessage", "The code is wrong"));
            }
            case "/identity/api/emaillogin/verify":
            case "/identity/api/emaillogin/complete": {
                Mail mail = linkTokens.get(request.json().get("token").getAsString());
                if (mail == null) {
                    return LocalServers.Response.json(200, Map.of("success", false,
                            "error", Map.of("code", -2, "reason", "The session has expired")));
                }
                Accounts.User user = accounts.byEmail(mail.email);
                if (user == null && path.endsWith("complete")) {
                    String username = request.json().get("username").getAsString();
                    if (!accounts.register(username, UUID.randomUUID().toString(), mail.email, username, "")) {
                        return LocalServers.Response.json(200, Map.of("success", false,
                                "error", Map.of("code", 1, "reason", "This username is already taken")));
                    }
                    user = accounts.byName(username);
                }
                if (user == null) return LocalServers.Response.json(200, Map.of("success", true, "partialLogin", true));
                linkTokens.remove(mail.token);
                String[] tokens = accounts.issue(user);
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("success", true);
                reply.put("partialLogin", false);
                reply.put("authenticated", Map.of("access_token", tokens[0], "refresh_token", tokens[1]));
                return LocalServers.Response.json(200, reply);
            }
            default:
                return LocalServers.Response.json(404, Map.of("error", "no such path: " + request.path));
        }
    }
}
