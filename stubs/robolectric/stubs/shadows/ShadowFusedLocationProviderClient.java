package stubs.shadows;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Play services' fused location provider (Google's services app, which computes it, isn't here): it
 * answers from Android's LocationManager. The last location is the newest fix that any provider holds; updates carry
 * each fix that the providers report (they all reach the passive provider) to the callback on the given looper, until
 * the callback is removed. A run sets the device's location through Robolectric's ShadowLocationManager
 * ({@code shadowOf(locationManager).simulateLocation(location)}).
 */
@Implements(value = FusedLocationProviderClient.class, isInAndroidSdk = false)
public class ShadowFusedLocationProviderClient {
    /** The listener that carries the fixes to each callback; callbacks are shared by all clients, as in Play services. */
    private static final Map<LocationCallback, LocationListener> updates = new WeakHashMap<>();

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Implementation
    protected Task<Location> getLastLocation() {
        LocationManager manager = locationManager();
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        return Tasks.forResult(newest);
    }

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        locationManager().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, request.getFastestInterval(),
                request.getSmallestDisplacement(), listener, looper != null ? looper : Looper.myLooper());
        synchronized (updates) {
            updates.put(callback, listener);
        }
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (updates) {
            listener = updates.remove(callback);
        }
        if (listener != null) locationManager().removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
