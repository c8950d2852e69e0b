package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The API stand-in's users, contacts and friends (api.service.example, and api.example where the contacts' sync
 * uploads): users by name, ID and the start of a name, each user's contacts, friend requests both ways, invitation
 * links with their codes, friendships and profile images, all kept in memory.
 */
final class People {

    /** An invitation: a friend request to a user, or a link (no recipient) that anyone may open. */
    static final class Invitation {
        final String code = UUID.randomUUID().toString().replace("-", "");
        final Accounts.User from;
        final Accounts.User to;
        final String addedOn = Points.DATE.format(Instant.now());

        Invitation(Accounts.User from, Accounts.User to) {
            this.from = from;
            this.to = to;
        }
    }

    private final Accounts accounts;
    /** Each user's contacts by lower-case name: contactname, displayname, updatedon, favorite, deleted. */
    private final Map<String, Map<String, Map<String, Object>>> contacts = new ConcurrentHashMap<>();
    final List<Invitation> invitations = new CopyOnWriteArrayList<>();
    /** Friendships, each as the two user names joined in order. */
    private final Set<String> friends = ConcurrentHashMap.newKeySet();
    private final Map<String, String> avatars = new ConcurrentHashMap<>();
    /** Tells the users' devices of accepted and rejected requests and of unfriending (friend_request). */
    Realtime realtime;
    /** Keeps the uploaded profile pictures, which cloud.example serves at their addresses. */
    Cloud cloud;

    People(Accounts accounts) {
        this.accounts = accounts;
    }

    /** Whether the two users are friends. */
    boolean friends(String a, String b) {
        return friends.contains(a.compareTo(b) < 0 ? a + "\t" + b : b + "\t" + a);
    }

    private void befriend(Accounts.User a, Accounts.User b) {
        friends.add(a.username.compareTo(b.username) < 0 ? a.username + "\t" + b.username : b.username + "\t" + a.username);
    }

    /** A user's contacts, by lower-case name. */
    Map<String, Map<String, Object>> contacts(String username) {
        return contacts.computeIfAbsent(username, u -> new ConcurrentHashMap<>());
    }

    /** A user as the app reads it; the contacts' hash changes with the contacts. */
    Map<String, Object> json(Accounts.User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", user.id);
        data.put("email", user.email);
        data.put("username", user.username);
        data.put("firstname", user.firstname);
        data.put("lastname", user.lastname);
        data.put("avatarurl", avatars.getOrDefault(user.username, ""));
        data.put("hash_usercontacts", Integer.toHexString(contacts(user.username).values().toString().hashCode()));
        return data;
    }

    private Accounts.User byId(String id) {
        for (String name : accounts.names()) {
            Accounts.User user = accounts.byName(name);
            if (user.id.equals(id)) return user;
        }
        return null;
    }

    private Map<String, Object> json(Invitation invitation) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("code", invitation.code);
        data.put("fromuserid", invitation.from.id);
        data.put("touserid", invitation.to == null ? "" : invitation.to.id);
        data.put("type", invitation.to == null ? 1 : 0);
        data.put("addedon", invitation.addedOn);
        data.put("url", "https://app.example/invite/" + invitation.code);
        data.put("status", "sent");
        return data;
    }

    private Invitation byCode(JsonObject body) {
        String code = string(body, "code");
        for (Invitation invitation : invitations) if (invitation.code.equals(code)) return invitation;
        return null;
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** Tells a user's devices of a change: {change: {key: value}}. */
    private void tell(Accounts.User user, String change, String key, String value) {
        JsonObject inner = new JsonObject();
        inner.addProperty(key, value);
        JsonObject payload = new JsonObject();
        payload.add(change, inner);
        if (realtime != null) realtime.friendRequest(user.username, payload);
    }

    private static LocalServers.Response noContent() {
        return new LocalServers.Response(204, "application/json", new byte[0]);
    }

    /** The answer to a users', contacts' or friends' request; null for other paths. */
    LocalServers.Response serve(LocalServers.Request request, Accounts.User me) {
        String path = request.path;
        if (!path.startsWith("/v1/user/") && !path.startsWith("/v1/invite/")) return null;
        switch (path) {
            case "/v1/user/byname": {
                Accounts.User user = accounts.byName(string(request.json(), "name"));
                return user == null ? LocalServers.Response.json(404, Map.of("errorcode", 102)) : LocalServers.Response.json(200, json(user));
            }
            case "/v1/user/byid": {
                Accounts.User user = byId(string(request.json(), "id"));
                return user == null ? LocalServers.Response.json(404, Map.of("errorcode", 102)) : LocalServers.Response.json(200, json(user));
            }
            case "/v1/user/autocomplete": {
                String query = request.query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
                List<Object> suggestions = new ArrayList<>();
                for (String name : accounts.names()) {
                    if (!query.isEmpty() && name.toLowerCase(Locale.ROOT).startsWith(query)) {
                        suggestions.add(Map.of("value", name, "data", accounts.byName(name).id));
                    }
                }
                return LocalServers.Response.json(200, Map.of("suggestions", suggestions));
            }
            case "/v1/invite/get": {
                Invitation invitation = byCode(request.json());
                // An unknown code has no content, which the app takes for a wrong code.
                if (invitation == null) return noContent();
                return LocalServers.Response.json(200, Map.of("from", json(invitation.from), "addedon", invitation.addedOn,
                        "fromuserid", invitation.from.id));
            }
            default:
                break;
        }
        if (me == null) return LocalServers.Response.json(401, Map.of("error", "not signed in"));
        switch (path) {
            case "/v1/user/contacts":
                return LocalServers.Response.json(200, new ArrayList<>(contacts(me.username).values()));
            case "/v1/user/updatecontacts": {
                for (JsonElement element : request.json().getAsJsonArray("contacts")) {
                    JsonObject c = element.getAsJsonObject();
                    String name = string(c, "contactname");
                    Map<String, Object> contact = new LinkedHashMap<>();
                    // A contact that is a user goes by that user's ID, which the app's profile looks its contact up by.
                    Accounts.User user = accounts.byName(name);
                    contact.put("id", user != null ? user.id
                            : UUID.nameUUIDFromBytes((me.username + "\t" + name).getBytes(StandardCharsets.UTF_8)).toString());
                    contact.put("contactname", name);
                    contact.put("displayname", name);
                    contact.put("updatedon", c.has("updatedOn") ? string(c, "updatedOn") : string(c, "updatedon"));
                    contact.put("favorite", c.has("favorite") && c.get("favorite").getAsBoolean());
                    contact.put("deleted", c.has("deleted") && c.get("deleted").getAsBoolean());
                    contacts(me.username).put(name.toLowerCase(Locale.ROOT), contact);
                }
                return LocalServers.Response.json(200, List.of(json(me)));
            }
            case "/v1/user/unfriend": {
                Accounts.User other = accounts.byName(string(request.json(), "username"));
                if (other != null && friends.remove(me.username.compareTo(other.username) < 0
                        ? me.username + "\t" + other.username : other.username + "\t" + me.username)) {
                    tell(other, "unfriend", "from", me.username);
                }
                return noContent();
            }
            case "/v1/user/uploadavatar": {
                String name = "avatar-" + UUID.randomUUID() + ".jpg";
                cloud.keep("xmap_pictures/" + me.username, name, Cloud.firstPart(request));
                String url = "https://cloud.example/xmap_pictures/" + me.username + "/" + name;
                avatars.put(me.username, url);
                return LocalServers.Response.json(200, Map.of("status", "success", "url", url));
            }
            case "/v1/user/deleteavatar":
                avatars.remove(me.username);
                return noContent();
            case "/v1/invite/add": {
                Invitation invitation = new Invitation(me, null);
                invitations.add(invitation);
                return LocalServers.Response.json(200, json(invitation));
            }
            case "/v1/invite/addfriend": {
                Accounts.User to = byId(string(request.json(), "touserid"));
                if (to == null || to == me) return LocalServers.Response.json(400, Map.of("error", "no such user"));
                for (Invitation sent : invitations) {
                    if (sent.from == me && sent.to == to) return LocalServers.Response.json(200, json(sent));
                }
                Invitation invitation = new Invitation(me, to);
                invitations.add(invitation);
                return LocalServers.Response.json(200, json(invitation));
            }
            case "/v1/invite/friendrequests":
            case "/v1/invite/friendrequestssent": {
                boolean sent = path.endsWith("sent");
                List<Object> page = new ArrayList<>();
                for (Invitation invitation : invitations) {
                    if (invitation.to != null && (sent ? invitation.from : invitation.to) == me) page.add(json(invitation));
                }
                return LocalServers.Response.json(200, Map.of("pageData", page));
            }
            case "/v1/invite/acceptfriend": {
                Invitation invitation = byCode(request.json());
                if (invitation == null || invitation.to != null && invitation.to != me || invitation.from == me) {
                    return LocalServers.Response.json(404, Map.of("error", "no such invitation"));
                }
                befriend(invitation.from, me);
                if (invitation.to != null) invitations.remove(invitation);
                tell(invitation.from, "accept", "touserid", me.id);
                return noContent();
            }
            case "/v1/invite/rejectfriend":
            case "/v1/invite/delete": {
                Invitation invitation = byCode(request.json());
                if (invitation == null || invitation.from != me && invitation.to != me) {
                    return LocalServers.Response.json(404, Map.of("error", "no such invitation"));
                }
                invitations.remove(invitation);
                if (path.endsWith("rejectfriend")) tell(invitation.from, "reject", "touserid", me.id);
                return noContent();
            }
            default:
                return null;
        }
    }
}
