package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the realtime server (realtime.example, Phoenix channels protocol v1: JSON frames {topic, event, payload,
 * ref}) with the two REST hosts beside it: beam-service.example (an event's beam, fanned out to the devices whose map
 * shows it) and rtm.service.example (a device's push token dropped).
 *
 * Topics: device:&lt;deviceId&gt; (map state, beams), user:&lt;username&gt; (private messages, statuses, backlog, push
 * token, paid sessions, friend requests) and poi:&lt;appId&gt; (a place's group chat, numbered by sequence). Each push
 * gets a phx_reply with the same ref. A private message is stamped from "user/deviceId", sent to the recipient's
 * and the sender's user topic, and kept for each of them until that user acks it (message_ack) or, as recipient,
 * reports its status; statuses are kept until acked.
 */
public final class Realtime implements LocalServers.Host, WebSocket.Endpoint {

    /** One client connection: a WebSocket, or a Peer played by a test. */
    private static final class Connection {
        final Consumer<String> out;
        final String deviceId;
        final Set<String> topics = new HashSet<>();
        final Set<String> caughtUp = new HashSet<>();
        String user;
        String resource;
        JsonObject bounds;

        Connection(Consumer<String> out, String deviceId) {
            this.out = out;
            this.deviceId = deviceId;
            this.resource = deviceId;
        }
    }

    /**
     * A client played by a test through the same frames as the app's socket: it joins its user topic at once; its
     * pushes are answered before push returns, and every frame the server sends it is kept.
     */
    public final class Peer {
        public final String username;
        private final Connection connection;
        private final List<JsonObject> frames = new CopyOnWriteArrayList<>();
        private int ref;

        private Peer(String username, String deviceId) {
            this.username = username.toLowerCase(Locale.ROOT);
            connection = new Connection(text -> frames.add(JsonParser.parseString(text).getAsJsonObject()), deviceId);
            synchronized (Realtime.this) {
                connections.add(connection);
            }
            JsonObject join = new JsonObject();
            join.addProperty("token", accounts.issue(accounts.byName(username))[0]);
            join.addProperty("resource", deviceId);
            push("user:" + this.username, "phx_join", join);
        }

        /** Pushes an event on a topic; returns the reply's payload ({status, response, ...}). */
        public JsonObject push(String topic, String event, JsonObject payload) {
            String r = String.valueOf(++ref);
            JsonObject frame = new JsonObject();
            frame.addProperty("topic", topic);
            frame.addProperty("event", event);
            frame.add("payload", payload);
            frame.addProperty("ref", r);
            handle(connection, frame.toString());
            for (JsonObject f : frames) {
                if (f.get("event").getAsString().equals("phx_reply") && r.equals(text(f, "ref"))) return f.getAsJsonObject("payload");
            }
            throw new IllegalStateException("no reply to " + event);
        }

        /** Sends a private text message to a user, as the app does; returns its id. */
        public String send(String to, String text) {
            JsonObject message = new JsonObject();
            message.addProperty("id", UUID.randomUUID().toString());
            message.addProperty("text", text);
            message.addProperty("to", to.toLowerCase(Locale.ROOT));
            push("user:" + username, "message", message);
            return message.get("id").getAsString();
        }

        /** The payloads of the events of that name the server sent this client, oldest first. */
        public List<JsonObject> received(String event) {
            List<JsonObject> payloads = new ArrayList<>();
            for (JsonObject f : frames) {
                if (f.get("event").getAsString().equals(event)) payloads.add(f.getAsJsonObject("payload"));
            }
            return payloads;
        }

        /** Ends the connection. */
        public void leave() {
            synchronized (Realtime.this) {
                connections.remove(connection);
            }
        }
    }

    private static final Gson FRAMES = new GsonBuilder().serializeNulls().create();

    private final Accounts accounts;
    private final List<Connection> connections = new ArrayList<>();
    private final Map<WebSocket, Connection> sockets = new HashMap<>();
    /** Each user's kept events ({event, timestamp, payload}), until acked. */
    private final Map<String, List<JsonObject>> offline = new HashMap<>();
    /** Each place's group messages, in sequence. */
    private final Map<String, List<JsonObject>> groups = new HashMap<>();
    /** Paid sessions by id. */
    private final Map<String, JsonObject> sessions = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> pushTokens = new HashMap<>();
    private final List<JsonObject> relayed = new CopyOnWriteArrayList<>();
    /** Where an event is ({lat, lon} by its id, null for no such event), for its beams; LocalServers sets it. */
    java.util.function.Function<String, double[]> eventLocation = id -> null;

    Realtime(Accounts accounts) {
        this.accounts = accounts;
    }

    /** Connects a client for a test, signed in as that user on that device and joined to the user's topic. */
    public Peer connect(String username, String deviceId) {
        return new Peer(username, deviceId);
    }

    /** Every message relayed so far (private and group), as sent on, with from stamped. */
    public List<JsonObject> messages() {
        return new ArrayList<>(relayed);
    }

    /** The push tokens a user's devices registered, by device id. */
    public synchronized Map<String, String> pushTokens(String username) {
        return new HashMap<>(pushTokens.getOrDefault(username.toLowerCase(Locale.ROOT), Map.of()));
    }

    /** Whether a connected device has joined the topic. */
    public synchronized boolean joined(String topic) {
        return connections.stream().anyMatch(c -> c.topics.contains(topic));
    }

    /** Whether a device of that user has joined the topic and asked for what it missed there (the app takes the
     *  topic's live messages only once that answer is in). */
    public synchronized boolean caughtUp(String topic, String username) {
        return connections.stream().anyMatch(c -> username.equalsIgnoreCase(c.user) && c.caughtUp.contains(topic));
    }

    /** Tells a user's connected devices of a friend request's change: {accept|reject: {touserid}} or {unfriend: {from}}. */
    public synchronized void friendRequest(String username, JsonObject payload) {
        broadcast("user:" + username.toLowerCase(Locale.ROOT), "friend_request", payload);
    }

    /** Shows activity at a point (a place's id) on the maps of the devices that show that point. */
    public synchronized void mapActivity(String id, double lat, double lon) {
        JsonObject item = new JsonObject();
        JsonArray coordinates = new JsonArray();
        coordinates.add(lon);
        coordinates.add(lat);
        item.add("coordinates", coordinates);
        JsonObject properties = new JsonObject();
        properties.addProperty("id", id);
        item.add("properties", properties);
        JsonObject payload = new JsonObject();
        JsonArray items = new JsonArray();
        items.add(item);
        payload.add("map_activity", items);
        toDevicesShowing(payload, lat, lon);
    }

    @Override
    public LocalServers.Response serve(LocalServers.Request request) {
        Accounts.User user = accounts.byAuthorization(request.headers.get("authorization"));
        if (user == null) return LocalServers.Response.json(401, Map.of("status", "error", "reason", "not signed in"));
        JsonObject body = request.json();
        if (request.path.equals("/api/user/x_event/beam")) {
            String id = text(body, "identifier");
            double[] at = id == null ? null : eventLocation.apply(id);
            if (at == null) return LocalServers.Response.json(404, Map.of("status", "error", "reason", "no such event"));
            beam(id, text(body, "kind"), at[0], at[1]);
            return LocalServers.Response.json(200, Map.of("status", "ok"));
        }
        if (request.path.equals("/api/user/push_token/unregister")) {
            synchronized (this) {
                pushTokens.getOrDefault(user.username.toLowerCase(Locale.ROOT), new HashMap<>()).remove(text(body, "deviceId"));
            }
            return LocalServers.Response.json(200, Map.of("status", "ok"));
        }
        return LocalServers.Response.json(404, Map.of("error", "no such path: " + request.path));
    }

    private synchronized void beam(String id, String kind, double lat, double lon) {
        JsonObject properties = new JsonObject();
        properties.addProperty("id", id);
        properties.addProperty("lat", lat);
        properties.addProperty("lon", lon);
        JsonObject item = new JsonObject();
        item.addProperty("kind", kind);
        item.add("properties", properties);
        JsonArray beams = new JsonArray();
        beams.add(item);
        JsonObject activity = new JsonObject();
        activity.add("beam", beams);
        JsonObject payload = new JsonObject();
        payload.add("event_activity", activity);
        toDevicesShowing(payload, lat, lon);
    }

    private void toDevicesShowing(JsonObject payload, double lat, double lon) {
        for (Connection c : connections) {
            if (c.bounds == null || !c.topics.contains("device:" + c.deviceId)) continue;
            JsonObject sw = c.bounds.getAsJsonObject("sw");
            JsonObject ne = c.bounds.getAsJsonObject("ne");
            if (lat >= sw.get("lat").getAsDouble() && lat <= ne.get("lat").getAsDouble()
                    && lon >= sw.get("lon").getAsDouble() && lon <= ne.get("lon").getAsDouble()) {
                c.out.accept(frame("device:" + c.deviceId, "iq", payload, null));
            }
        }
    }

    @Override
    public synchronized void opened(WebSocket socket, LocalServers.Request request) {
        if (!request.path.equals("/socket/websocket")) {
            socket.close(1008);
            return;
        }
        Connection c = new Connection(socket::send, request.query.get("deviceId"));
        sockets.put(socket, c);
        connections.add(c);
    }

    @Override
    public void received(WebSocket socket, String text) {
        Connection c;
        synchronized (this) {
            c = sockets.get(socket);
        }
        if (c != null) handle(c, text);
    }

    @Override
    public synchronized void closed(WebSocket socket) {
        connections.remove(sockets.remove(socket));
    }

    /** One frame from a client: its push is done and answered with a phx_reply of the same ref. */
    private synchronized void handle(Connection c, String text) {
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        String topic = text(frame, "topic");
        String event = text(frame, "event");
        JsonObject payload = frame.get("payload") != null && frame.get("payload").isJsonObject()
                ? frame.getAsJsonObject("payload") : new JsonObject();
        JsonObject reply = new JsonObject();
        JsonObject response = new JsonObject();
        String error = null;
        if (event.equals("phx_join")) {
            error = join(c, topic, payload);
        } else if (event.equals("phx_leave")) {
            c.topics.remove(topic);
            c.caughtUp.remove(topic);
        } else if (!topic.equals("phoenix") && !c.topics.contains(topic)) {
            error = "unmatched topic";
        } else if (event.equals("message")) {
            response = message(c, topic, payload);
        } else if (event.equals("message_status")) {
            response = status(c, payload);
        } else if (event.equals("message_ack")) {
            ack(c.user, text(payload, "id"));
            response.addProperty("id", text(payload, "id"));
        } else if (event.equals("iq")) {
            response = iq(c, topic, payload, reply);
        }
        reply.addProperty("status", error == null ? "ok" : "error");
        if (error != null) response.addProperty("reason", error);
        reply.add("response", response);
        c.out.accept(frame(topic, "phx_reply", reply, text(frame, "ref")));
    }

    private String join(Connection c, String topic, JsonObject payload) {
        if (!topic.startsWith("device:")) {
            Accounts.User user = accounts.byAuthorization(text(payload, "token"));
            if (user == null) return "unauthorized";
            String name = user.username.toLowerCase(Locale.ROOT);
            if (topic.startsWith("user:")) {
                if (!topic.equals("user:" + name)) return "unauthorized";
                if (text(payload, "resource") != null) c.resource = text(payload, "resource");
            } else if (!topic.startsWith("poi:")) {
                return "no such topic";
            }
            c.user = name;
        }
        c.topics.add(topic);
        return null;
    }

    private JsonObject message(Connection c, String topic, JsonObject payload) {
        long now = System.currentTimeMillis();
        JsonObject message = payload.deepCopy();
        message.addProperty("from", c.user + "/" + c.resource);
        message.addProperty("timestamp", now);
        JsonObject meta = new JsonObject();
        meta.addProperty("timestamp", now);
        JsonObject response = new JsonObject();
        response.addProperty("id", text(message, "id"));
        response.addProperty("timestamp", now);
        if (topic.startsWith("poi:")) {
            List<JsonObject> history = groups.computeIfAbsent(topic.substring(4), id -> new ArrayList<>());
            long sequence = history.size() + 1;
            message.addProperty("sequence", sequence);
            meta.addProperty("sequence", sequence);
            message.add("server:meta", meta);
            history.add(message);
            broadcast(topic, "message", message);
            response.addProperty("sequence", sequence);
        } else {
            message.add("server:meta", meta);
            String to = user(text(message, "to"));
            deliver(to, "message", message);
            if (!to.equals(c.user)) deliver(c.user, "message", message);
        }
        relayed.add(message);
        return response;
    }

    private JsonObject status(Connection c, JsonObject payload) {
        JsonObject status = payload.deepCopy();
        status.addProperty("from", c.user + "/" + c.resource);
        deliver(user(text(status, "to")), "message_status", status);
        // A status from the recipient tells that it has the messages: they are no longer kept for it.
        ack(c.user, text(payload, "status") != null ? text(payload, "id") : null);
        if (payload.has("statuses")) payload.getAsJsonObject("statuses").keySet().forEach(id -> ack(c.user, id));
        JsonObject response = new JsonObject();
        response.addProperty("id", text(status, "id"));
        response.addProperty("timestamp", System.currentTimeMillis());
        return response;
    }

    /** Drops a user's kept events with that id (a message, or a status event). */
    private void ack(String user, String id) {
        List<JsonObject> kept = offline.get(user);
        if (kept == null || id == null) return;
        kept.removeIf(e -> id.equals(text(e.getAsJsonObject("payload"), "id")));
    }

    private JsonObject iq(Connection c, String topic, JsonObject payload, JsonObject reply) {
        JsonObject response = new JsonObject();
        response.addProperty("id", text(payload, "id"));
        if (payload.has("map_state")) {
            c.bounds = payload.getAsJsonObject("map_state").getAsJsonObject("visible_bounds");
        } else if (payload.has("offline_events")) {
            JsonObject query = payload.getAsJsonObject("offline_events");
            c.caughtUp.add(topic);
            int limit = query.has("limit") ? query.get("limit").getAsInt() : 100;
            List<JsonObject> events = new ArrayList<>();
            if (topic.startsWith("poi:")) {
                // A group's page: the newest messages between after and before (sequences), up to the limit.
                long after = query.has("after") ? query.get("after").getAsLong() : 0;
                long before = query.has("before") ? query.get("before").getAsLong() : Long.MAX_VALUE;
                for (JsonObject m : groups.getOrDefault(topic.substring(4), List.of())) {
                    long sequence = m.get("sequence").getAsLong();
                    if (sequence > after && sequence < before) events.add(event("message", m));
                }
            } else {
                events.addAll(offline.getOrDefault(c.user, List.of()));
            }
            boolean more = events.size() > limit;
            JsonArray page = new JsonArray();
            List<JsonObject> shown = topic.startsWith("poi:") ? events.subList(Math.max(0, events.size() - limit), events.size())
                    : events.subList(0, Math.min(limit, events.size()));
            shown.forEach(page::add);
            // The client reads the backlog from the reply's top level.
            reply.addProperty("has_more", more);
            reply.add("events", page);
        } else if (payload.has("push_notifications")) {
            JsonObject register = payload.getAsJsonObject("push_notifications").getAsJsonObject("register");
            if (register != null) pushTokens.computeIfAbsent(c.user, u -> new HashMap<>()).put(c.resource, text(register, "token"));
        } else if (payload.has("paid_session")) {
            paidSession(c, payload, response);
        } else if (payload.has("paid_sessions")) {
            JsonArray open = new JsonArray();
            for (JsonObject s : sessions.values()) {
                int status = s.get("status").getAsInt();
                if (status <= 1 && (c.user.equals(text(s, "initiator")) || c.user.equals(text(s, "receiver")))) {
                    JsonObject shown = s.deepCopy();
                    shown.addProperty("session_charged", charged(s));
                    shown.remove("accepted");
                    open.add(shown);
                }
            }
            response.add("sessions", open);
        }
        return response;
    }

    /** A paid session's request (a new session, 0), accept (1), reject (3), stop (4) or cancel (5); all but the
     *  request are told to the other party as an iq. */
    private void paidSession(Connection c, JsonObject payload, JsonObject response) {
        JsonObject request = payload.getAsJsonObject("paid_session");
        String action = text(request, "action");
        if ("request".equals(action)) {
            JsonObject session = new JsonObject();
            String id = UUID.randomUUID().toString();
            session.addProperty("id", id);
            session.addProperty("initiator", c.user);
            session.addProperty("receiver", user(text(request, "receiver")));
            session.addProperty("status", 0);
            session.addProperty("priceperminute", request.has("priceperminute") ? request.get("priceperminute").getAsDouble() : 0);
            sessions.put(id, session);
            response.addProperty("session_id", id);
            return;
        }
        JsonObject session = sessions.get(text(request, "session_id"));
        int status = Map.of("accept", 1, "reject", 3, "stop", 4, "cancel", 5).getOrDefault(action, -1);
        if (session != null && status > 0) {
            if (status == 1) session.addProperty("accepted", System.currentTimeMillis());
            if (status == 4) session.addProperty("session_charged", charged(session));
            session.addProperty("status", status);
            response.addProperty("session_id", text(session, "id"));
        }
        JsonObject told = payload.deepCopy();
        told.addProperty("from", c.user + "/" + c.resource);
        broadcast("user:" + user(text(payload, "to")), "iq", told);
    }

    /** What a session has charged: its price per minute for the minutes since it was accepted, to the cent. */
    private static double charged(JsonObject session) {
        if (session.has("session_charged")) return session.get("session_charged").getAsDouble();
        if (!session.has("accepted")) return 0;
        double minutes = (System.currentTimeMillis() - session.get("accepted").getAsLong()) / 60000.0;
        return Math.round(minutes * session.get("priceperminute").getAsDouble() * 100) / 100.0;
    }

    /** Keeps an event for a user until acked, and sends it to the user's connected devices. */
    private void deliver(String user, String event, JsonObject payload) {
        JsonObject kept = event(event, payload);
        kept.addProperty("timestamp", System.currentTimeMillis());
        offline.computeIfAbsent(user, u -> new ArrayList<>()).add(kept);
        broadcast("user:" + user, event, payload);
    }

    private void broadcast(String topic, String event, JsonObject payload) {
        String text = frame(topic, event, payload, null);
        for (Connection c : new ArrayList<>(connections)) {
            if (c.topics.contains(topic)) c.out.accept(text);
        }
    }

    private static JsonObject event(String event, JsonObject payload) {
        JsonObject e = new JsonObject();
        e.addProperty("event", event);
        e.add("payload", payload);
        return e;
    }

    /** A server frame; ref is always there, null when the frame answers no push. */
    private static String frame(String topic, String event, JsonObject payload, String ref) {
        JsonObject frame = new JsonObject();
        frame.addProperty("topic", topic);
        frame.addProperty("event", event);
        frame.add("payload", payload);
        frame.addProperty("ref", ref);
        return FRAMES.toJson(frame);
    }

    /** The username in an address ("user" or "user/deviceId"), lower-cased. */
    private static String user(String address) {
        return address == null ? "" : address.split("/", 2)[0].toLowerCase(Locale.ROOT);
    }

    private static String text(JsonObject object, String name) {
        JsonElement e = object == null ? null : object.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
