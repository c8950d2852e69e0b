package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** Calls a test makes to the local servers itself, as another device of the user would. */
public final class Calls {

    private Calls() {
    }

    /** The token endpoint's reply to a password grant: access_token, refresh_token. */
    public static JsonObject passwordGrant(String username, String password) throws IOException {
        Request request = new Request.Builder().url("https://id.service.example/identity/connect/token/")
                .post(new FormBody.Builder().add("grant_type", "password").add("username", username)
                        .add("password", password).build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The API server's JSON reply to a POST with the JSON body, sent with the user's token (null: none). */
    public static JsonElement api(String token, String path, String json) throws IOException {
        Request.Builder request = new Request.Builder().url("https://api.service.example/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) request.header("Authorization", "appnettoken " + token);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            String body = response.body().string();
            return body.isEmpty() ? null : JsonParser.parseString(body);
        }
    }

    /** Leaves a chat backup in the cloud for the user, uploaded as the app uploads one. */
    public static void putBackup(String username, String file, String json) throws IOException {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("", file, RequestBody.create(MediaType.parse("application/json"), json)).build();
        new OkHttpClient().newCall(new Request.Builder()
                .url("https://cloud.service.example/xmap_backups/" + username + "/" + file).put(body).build()).execute().close();
    }

    /** A JSON object of these keys and values. */
    public static JsonObject json(String... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) object.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        return object;
    }

    /** Posts JSON to the call-signalling stand-in as a device of the user does; returns the reply. */
    public static JsonObject signalling(String path, JsonObject body) throws IOException {
        Request request = new Request.Builder().url("https://signal.service.example:5467/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The other party of a call on the /signal socket, authenticated for the session at once; keeps each frame. */
    public static final class CallParty extends WebSocketListener {
        public final List<JsonObject> frames = new CopyOnWriteArrayList<>();
        private final WebSocket socket;

        public CallParty(String sid, String accessToken) {
            socket = new OkHttpClient().newWebSocket(new Request.Builder().url("wss://calls-server.example:5467/signal").build(), this);
            JsonObject payload = new JsonObject();
            payload.addProperty("sid", sid);
            payload.addProperty("accessToken", accessToken);
            send(UUID.randomUUID().toString(), "authentication", payload);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            frames.add(JsonParser.parseString(text).getAsJsonObject());
        }

        public void send(String id, String type, JsonObject payload) {
            JsonObject frame = new JsonObject();
            frame.addProperty("id", id);
            frame.addProperty("type", type);
            if (payload != null) frame.add("payload", payload);
            socket.send(frame.toString());
        }

        /** The first signal frame with that action, or null. */
        public JsonObject signal(String action) {
            for (JsonObject frame : frames) {
                JsonObject payload = frame.getAsJsonObject("payload");
                if (payload != null && payload.has("action") && payload.get("action").getAsString().equals(action)) return frame;
            }
            return null;
        }

        public void close() {
            socket.close(1000, null);
        }
    }
}
