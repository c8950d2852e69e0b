package stubs.shadows;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Play services' advertising ID (Google's services app, which keeps it, isn't here): each install gets an
 * ID of its own, a random UUID made on first use and kept in the app's storage; ad tracking is not limited.
 */
@Implements(value = AdvertisingIdClient.class, isInAndroidSdk = false)
public class ShadowAdvertisingIdClient {
    private static final String ID = "advertising_id";

    @Implementation
    protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        SharedPreferences storage = ShadowFirebaseInstanceId.storage();
        synchronized (ShadowAdvertisingIdClient.class) {
            if (!storage.contains(ID)) storage.edit().putString(ID, UUID.randomUUID().toString()).commit();
        }
        return new AdvertisingIdClient.Info(storage.getString(ID, null), false);
    }
}
