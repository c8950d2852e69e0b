package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the call-signalling server (signal.service.example, calls-server.example and signal.example, port
 * 5467): each user's push tokens by device, call proposals (one session id for caller and callee) and call ends, and
 * the /signal WebSocket. There each party authenticates with the session id and its access token, is told "connected"
 * once both parties are there and "disconnected" when the other leaves, and its signal, result and
 * signal_start_charge frames go to the other party. A charge is at the price per minute of the charging party's
 * MeOnMap profile; a ping is answered with the charge so far. It sends no push itself: pushes() holds what each push
 * to a user's devices would carry.
 */
public final class Signalling implements LocalServers.Host, WebSocket.Endpoint {

    private static final class Call {
        final String sid = UUID.randomUUID().toString();
        final String type, caller, callee;
        final boolean supportCharging;
        long chargeStarted;
        double chargePrice;

        Call(String type, String caller, String callee, boolean supportCharging) {
            this.type = type;
            this.caller = caller;
            this.callee = callee;
            this.supportCharging = supportCharging;
        }
    }

    private static final class Party {
        final WebSocket socket;
        Call call;
        String user;

        Party(WebSocket socket) {
            this.socket = socket;
        }
    }

    private final Accounts accounts;
    private final Points points;
    private final Map<String, Map<String, String>> tokens = new HashMap<>();
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<WebSocket, Party> parties = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();

    Signalling(Accounts accounts, Points points) {
        this.accounts = accounts;
        this.points = points;
    }

    /** The push tokens a user's devices registered, by device id. */
    public synchronized Map<String, String> pushTokens(String username) {
        return new HashMap<>(tokens.getOrDefault(username.toLowerCase(Locale.ROOT), Map.of()));
    }

    /** The data of each push sent to a user's devices, oldest first: {sid, type, initiator}, with action "end" for a
     *  call's end. */
    public synchronized List<Map<String, String>> pushes(String username) {
        return new ArrayList<>(pushes.getOrDefault(username.toLowerCase(Locale.ROOT), List.of()));
    }

    @Override
    public synchronized LocalServers.Response serve(LocalServers.Request request) {
        JsonObject body = request.json();
        Accounts.User user = accounts.byAuthorization(text(body, "accessToken"));
        if (user == null) return cid(null, 401, "not signed in");
        String name = user.username.toLowerCase(Locale.ROOT);
        switch (request.path) {
            case "/register/token":
                tokens.computeIfAbsent(name, u -> new HashMap<>()).put(text(body, "deviceId"), text(body, "token"));
                return LocalServers.Response.json(200, Map.of());
            case "/unregister/token":
                tokens.getOrDefault(name, new HashMap<>()).remove(text(body, "deviceId"));
                return LocalServers.Response.json(200, Map.of());
            case "/call/propose": {
                String receiver = text(body, "receiver");
                String callee = receiver == null ? "" : receiver.toLowerCase(Locale.ROOT);
                if (callee.equals(name)) return cid(null, -2, "you cannot call yourself");
                if (!accounts.exists(receiver)) return cid(null, 404, "no such user");
                // With no device to wake, nobody can answer.
                if (tokens.getOrDefault(callee, Map.of()).isEmpty()) return cid(null, -1000, "no response");
                Call call = new Call(text(body, "type"), name, callee,
                        body.has("supportCharging") && body.get("supportCharging").getAsBoolean());
                calls.put(call.sid, call);
                push(callee, call, null);
                return cid(call.sid, 0, null);
            }
            case "/call/end": {
                Call call = calls.get(text(body, "sid"));
                if (call != null && (name.equals(call.caller) || name.equals(call.callee))) {
                    push(name.equals(call.caller) ? call.callee : call.caller, call, "end");
                }
                return LocalServers.Response.json(200, Map.of());
            }
            default:
                return LocalServers.Response.json(404, Map.of("error", "no such path: " + request.path));
        }
    }

    private void push(String to, Call call, String action) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("sid", call.sid);
        data.put("type", call.type);
        data.put("initiator", call.caller);
        if (action != null) data.put("action", action);
        pushes.computeIfAbsent(to, u -> new ArrayList<>()).add(data);
    }

    private static LocalServers.Response cid(String sid, int code, String reason) {
        Map<String, Object> cid = new LinkedHashMap<>();
        cid.put("sid", sid);
        if (reason != null) cid.put("error", Map.of("code", code, "reason", reason));
        return LocalServers.Response.json(200, cid);
    }

    @Override
    public synchronized void opened(WebSocket socket, LocalServers.Request request) {
        if (request.path.equals("/signal")) {
            parties.put(socket, new Party(socket));
        } else {
            socket.close(1008);
        }
    }

    @Override
    public synchronized void received(WebSocket socket, String text) {
        Party party = parties.get(socket);
        if (party == null) return;
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        String type = text(frame, "type");
        String id = text(frame, "id");
        if (party.call == null) {
            authenticate(party, frame);
            return;
        }
        Call call = party.call;
        if ("signal_ping".equals(type)) {
            // The charge so far: its seconds at the price per minute, to the cent.
            double seconds = call.chargeStarted == 0 ? 0 : (System.currentTimeMillis() - call.chargeStarted) / 1000.0;
            JsonObject charge = new JsonObject();
            charge.addProperty("chargeAmount", Math.round(seconds / 60 * call.chargePrice * 100) / 100.0);
            charge.addProperty("chargeTime", seconds);
            charge.addProperty("chargePrice", call.chargePrice);
            send(party, id, "result", charge);
            return;
        }
        if ("signal_start_charge".equals(type)) {
            call.chargeStarted = System.currentTimeMillis();
            Points.Point profile = MeOnMap.of(party.user, points);
            JsonElement price = profile == null ? null : profile.details.get("meonmap_callchat_priceperminute");
            call.chargePrice = price == null ? 0 : price.getAsDouble();
        }
        if ("signal".equals(type) || "result".equals(type) || "signal_start_charge".equals(type)) {
            for (Party other : others(party)) other.socket.send(frame.toString());
        }
    }

    private void authenticate(Party party, JsonObject frame) {
        String id = text(frame, "id");
        JsonObject payload = frame.has("payload") ? frame.getAsJsonObject("payload") : new JsonObject();
        Accounts.User user = accounts.byAuthorization(text(payload, "accessToken"));
        Call call = calls.get(text(payload, "sid"));
        String name = user == null ? null : user.username.toLowerCase(Locale.ROOT);
        if (call == null || !(call.caller.equals(name) || call.callee.equals(name))) {
            JsonObject error = new JsonObject();
            JsonObject reason = new JsonObject();
            reason.addProperty("code", -1);
            reason.addProperty("reason", "not a party of this call");
            error.add("error", reason);
            send(party, id, "error", error);
            return;
        }
        party.call = call;
        party.user = name;
        send(party, id, "result", null);
        List<Party> others = others(party);
        if (!others.isEmpty()) {
            send(party, UUID.randomUUID().toString(), "signal", action("connected"));
            for (Party other : others) send(other, UUID.randomUUID().toString(), "signal", action("connected"));
        }
        if (name.equals(call.callee)) {
            JsonObject info = new JsonObject();
            info.addProperty("canCharge", call.supportCharging);
            send(party, UUID.randomUUID().toString(), "signal_info", info);
        }
    }

    @Override
    public synchronized void closed(WebSocket socket) {
        Party party = parties.remove(socket);
        if (party == null || party.call == null) return;
        for (Party other : others(party)) send(other, UUID.randomUUID().toString(), "signal", action("disconnected"));
    }

    /** The connected parties of the same call on the other side. */
    private List<Party> others(Party party) {
        List<Party> others = new ArrayList<>();
        for (Party p : parties.values()) {
            if (p.call == party.call && p.user != null && !p.user.equals(party.user)) others.add(p);
        }
        return others;
    }

    private static JsonObject action(String action) {
        JsonObject payload = new JsonObject();
        payload.addProperty("action", action);
        return payload;
    }

    private static void send(Party party, String id, String type, JsonObject payload) {
        JsonObject frame = new JsonObject();
        frame.addProperty("id", id);
        frame.addProperty("type", type);
        if (party.call != null) frame.addProperty("to", party.user);
        if (payload != null) frame.add("payload", payload);
        party.socket.send(frame.toString());
    }

    private static String text(JsonObject object, String name) {
        JsonElement e = object == null ? null : object.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
