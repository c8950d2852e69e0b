package utils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The API server as tests see it: Repository.MyArea's shared instance answers the listed paths with the given status
 * and JSON, and fails every other call as an unreachable host does.
 */
public final class LocalApi {

    private LocalApi() {
    }

    /** Answers, by path ending: {status, json}. */
    public static void answer(Map<String, Object[]> answers) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            String path = chain.request().url().encodedPath();
            for (Map.Entry<String, Object[]> answer : answers.entrySet()) {
                if (path.endsWith(answer.getKey())) {
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code((Integer) answer.getValue()[0]).message("local")
                            .body(ResponseBody.create(MediaType.parse("application/json"), (String) answer.getValue()[1]))
                            .build();
                }
            }
            throw new IOException("unreachable: " + path);
        }).build();
        set(Repository.MyArea.INSTANCE.createInstance(null, client));
    }

    public static void reset() {
        set(null);
    }

    private static void set(contracts.requests.MyArea api) {
        try {
            Field field = Repository.MyArea.class.getDeclaredField("myArea");
            field.setAccessible(true);
            field.set(null, api);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
