package stubs.server;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The accounts the stand-ins share: users (seeded from users.tsv) and the tokens handed out to them.
 */
final class Accounts {

    static final class User {
        final String id = UUID.randomUUID().toString();
        String username, password, email, firstname, lastname;
        /** The user's plan (starter, professional, business, influencer) and its status (10 active, 20 suspended,
         *  30 cancelled); no plan at first. */
        String plan;
        int planStatus;
        String planCreated, planCancelled;
        /** The user's balance and when it last changed (v1/accountbalance/get). */
        double balance;
        String balanceUpdated = java.time.Instant.now().toString();
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, User> refreshTokens = new ConcurrentHashMap<>();

    Accounts() throws IOException {
        for (String[] f : LocalServers.table("/users.tsv")) {
            User user = new User();
            user.username = f[0];
            user.password = f[1];
            user.email = f[2];
            user.firstname = f[3];
            user.lastname = f[4];
            users.put(user.username, user);
        }
    }

    /** Adds a user; false when the name is taken. */
    boolean register(String username, String password, String email, String firstname, String lastname) {
        User user = new User();
        user.username = username;
        user.password = password;
        user.email = email;
        user.firstname = firstname;
        user.lastname = lastname;
        return users.putIfAbsent(username, user) == null;
    }

    User byName(String username) {
        return users.get(username);
    }

    /** The user with that e-mail address, or null. */
    User byEmail(String email) {
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    boolean exists(String username) {
        return users.containsKey(username);
    }

    /** The user with that name and password, or null. */
    User check(String username, String password) {
        User user = username == null ? null : users.get(username);
        return user != null && user.password.equals(password) ? user : null;
    }

    /** A new access token and refresh token for the user: {access, refresh}. */
    String[] issue(User user) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        return new String[] {access, refresh};
    }

    /** The user a refresh token was issued to, which that token can no longer renew; or null. */
    User redeem(String refreshToken) {
        return refreshToken == null ? null : refreshTokens.remove(refreshToken);
    }

    /** The user of an Authorization header (appnettoken, Bearer or a bare token), or null. */
    User byAuthorization(String header) {
        if (header == null) return null;
        String token = header.replaceFirst("^(appnettoken|Bearer) ", "").trim();
        return accessTokens.get(token);
    }
}
