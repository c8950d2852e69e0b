/*
 * Grants the location permissions, opens the main screen and feeds one GPS fix through the
 * LocationManager shadow. The map camera must then centre on that fix. A synthetic touch drag
 * moves the map off the point, and a click on the location button must bring the camera back
 * within 1e-4 degrees of the fix.
 */
package map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.mapbox.mapboxsdk.geometry.LatLng;
import core.main.MainActivity;
import java.util.function.BooleanSupplier;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.LocalServers;
import utils.MainScreen;

/** The location part: the map's location button centres the map on the device's location. */
@RunWith(RobolectricTestRunner.class)
public class MapLocationButtonTest {

    /**
     * Sends one straight swipe from the view's centre: a down, ten evenly spaced moves 20 ms
     * apart, and an up at 220 ms. With dx 400 and dy 300 the fifth move lands at centre plus (200,
     * 150). Every event shares start as its down time, so the view reads them as a single gesture.
     */
    private static void drag(View view, float dx, float dy) {
        long start = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void theLocationButtonCentresTheMapOnTheDevicesLocation() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Application app = RuntimeEnvironment.getApplication();
            // Granted before the activity opens, so its first location request is allowed.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            MainActivity activity = MainScreen.open(MainScreen.launcher());
            MainScreen.settle(1500);

            // The device gets a fix (the fused location stand-in reads it from the LocationManager).
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(52.3731);
            here.setLongitude(4.8926);
            here.setAccuracy(5);
            here.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
            // A tolerance of 1e-4 degrees is about 11 m of latitude, enough to absorb rounding in
            // the camera target.
            BooleanSupplier centred = () -> {
                LatLng target = MainScreen.map(activity).getCameraPosition().target;
                return Math.abs(target.getLatitude() - 52.3731) < 1e-4 && Math.abs(target.getLongitude() - 4.8926) < 1e-4;
            };
            // The map centres on the first fix; the user then drags it away.
            assertTrue(MainScreen.waitUntil(centred));
            drag(MainScreen.mapFragment(activity).getView().findViewById(R.id.mapView), 400, 300);
            MainScreen.settle(500);
            // Proves the drag moved the camera away; otherwise the button check below would pass
            // without the button doing anything.
            assertFalse(centred.getAsBoolean());

            // The button's id is looked up on the activity, not inside the map fragment's view.
            activity.findViewById(R.id.location).performClick();
            assertTrue(MainScreen.waitUntil(centred));
        }
    }
}
