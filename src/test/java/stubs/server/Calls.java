package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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
}
