package stubs.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The API stand-in's referral lists (api.service.example), from referrals.tsv: the users a user referred, each with
 * the users they referred in turn, and the user's referrers, from the one who referred the user up the chain.
 */
final class Referrals {

    private Referrals() {
    }

    /** The answer to a referral request; null for other paths. */
    static LocalServers.Response serve(LocalServers.Request request, Accounts.User user) {
        if (!request.path.equals("/v1/user/referees") && !request.path.equals("/v1/user/referrers")) return null;
        if (user == null) return LocalServers.Response.json(401, Map.of("errorcode", 401));
        Map<String, String> referrers = new LinkedHashMap<>();
        try {
            for (String[] row : LocalServers.table("/referrals.tsv")) referrers.put(row[0], row[1]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (request.path.equals("/v1/user/referees")) return LocalServers.Response.json(200, referees(user.username, referrers));
        List<Object> chain = new ArrayList<>();
        for (String name = referrers.get(user.username); name != null && chain.size() < referrers.size(); name = referrers.get(name)) {
            chain.add(person(name, referrers));
        }
        return LocalServers.Response.json(200, chain);
    }

    private static List<Object> referees(String username, Map<String, String> referrers) {
        List<Object> referees = new ArrayList<>();
        referrers.forEach((referee, referrer) -> {
            if (!referrer.equals(username)) return;
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("referee_visible_name", referee);
            entry.put("referee", person(referee, referrers));
            entry.put("referees", referees(referee, referrers));
            referees.add(entry);
        });
        return referees;
    }

    private static Map<String, Object> person(String username, Map<String, String> referrers) {
        return Map.of("username", username, "avatarurl", "", "refererid", referrers.getOrDefault(username, ""));
    }
}
