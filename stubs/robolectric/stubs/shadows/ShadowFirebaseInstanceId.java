package stubs.shadows;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import java.security.SecureRandom;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for Firebase's instance ID (its push token comes from Google's servers, which aren't here): each install
 * gets an ID and a push token of its own, made at random on first use and kept in the app's storage until
 * deleteInstanceId, after which the next use makes new ones.
 */
@Implements(value = FirebaseInstanceId.class, isInAndroidSdk = false)
public class ShadowFirebaseInstanceId {
    private static final String ID = "instance_id";
    private static final String TOKEN = "instance_token";

    static SharedPreferences storage() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("google-services-stand-in", Context.MODE_PRIVATE);
    }

    static String random(int bytes) {
        byte[] data = new byte[bytes];
        new SecureRandom().nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Implementation
    protected static FirebaseInstanceId getInstance() {
        return Shadow.newInstanceOf(FirebaseInstanceId.class);
    }

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        SharedPreferences storage = storage();
        synchronized (ShadowFirebaseInstanceId.class) {
            if (!storage.contains(TOKEN)) {
                String id = random(8);
                storage.edit().putString(ID, id).putString(TOKEN, id + ":" + random(105)).commit();
            }
        }
        String id = storage.getString(ID, null);
        String token = storage.getString(TOKEN, null);
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    @Implementation
    protected void deleteInstanceId() {
        storage().edit().remove(ID).remove(TOKEN).commit();
    }
}
