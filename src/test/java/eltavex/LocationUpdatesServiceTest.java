/*
 * Tests location sharing from the MeOnMap sheet from start to finish. Alice is signed in with both
 * location permissions granted and sharing stored as off, then LocationUpdatesService runs and the
 * main screen opens. Turning on the sheet's switch must add a LocationManager listener, and a
 * simulated GPS location must reach alice's profile on the server. Signing out through the
 * drawer's confirm dialog must remove that listener and end on the signed-out drawer. The @After
 * hook stops the services started through MainScreen so none outlive the test.
 */
package eltavex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import androidx.appcompat.app.AlertDialog;
import authentication.signout.SignOutConfirmDialog;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.gson.JsonObject;
import core.main.MainActivity;
import eltavex.repository.MeOnMapLocationManager;
import java.io.IOException;
import java.io.UncheckedIOException;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.MainScreen;

/** Sharing my live location from my MeOnMap sheet: the device's fixes move my profile at the server, until
 *  I sign out. */
@RunWith(RobolectricTestRunner.class)
public class LocationUpdatesServiceTest {

    @After
    public void stopTheServices() {
        MainScreen.stopServices();
    }

    /**
     * Builds a GPS-provider location stamped with the current time.
     */
    private static Location fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** Whether alice's profile, as the server gives it to anyone, stands at that latitude. */
    private static boolean aliceAt(String token, double lat) {
        // Asks the server for alice's profile with the given token; the result is true only when
        // dynamic location is on and the latitude matches exactly.
        try {
            JsonObject profile = Calls.api(token, "v1/meonmap/byusername", "{\"name\":\"alice\"}").getAsJsonObject().getAsJsonObject("meonmap");
            return profile.get("isdynamiclocation").getAsBoolean() && profile.get("lat").getAsDouble() == lat;
        } catch (IOException e) {
            // Rethrown unchecked so the method can be called without declaring IOException.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void sharingSendsTheDevicesFixesUntilSignOut() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            String token = MainScreen.signedIn("alice", "wonder-land");
            // Alice turned sharing off before.
            MeOnMapLocationManager.INSTANCE.setMeOnMapUpdateLocation(app, false);
            // The service runs before the screen opens, so the switch below can reach it.
            MainScreen.runServices(LocationUpdatesService.class);
            MainActivity main = MainScreen.open(MainScreen.launcher());

            SwitchMaterial share = MeMapMainProfileFragmentTest.myProfile(main, null).getView().findViewById(R.id.switch_send_location);
            assertFalse(share.isChecked());
            // Listener count before sharing; the later checks compare against this baseline, not
            // against zero.
            int listening = shadowOf(locations).getLocationUpdateListeners().size();
            share.performClick();
            assertTrue(share.isChecked());
            // Turning sharing on must register at least one more location listener.
            assertTrue(MainScreen.waitUntil(() -> shadowOf(locations).getLocationUpdateListeners().size() > listening));
            // This location must travel through the service to the server, which the next line
            // polls for its latitude.
            shadowOf(locations).simulateLocation(fix(40.4168, -3.7038));
            assertTrue(MainScreen.waitUntil(() -> aliceAt(token, 40.4168)));

            // The drawer's sign-out item shows SignOutConfirmDialog; the 100 ms settle lets it
            // appear before its positive button is pressed.
            MainScreen.drawer(main, R.id.signOut);
            MainScreen.settle(100);
            ((AlertDialog) MainScreen.find(main, SignOutConfirmDialog.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Back at the baseline count means signing out stopped the location updates.
            assertTrue(MainScreen.waitUntil(() -> shadowOf(locations).getLocationUpdateListeners().size() == listening));
            // The sign-out ends on the signed-out main screen; it isn't left running into the next test.
            assertTrue(MainScreen.waitUntil(() -> MainScreen.drawerShows(main, net.talrolor.calldoctors.R.id.signIn)));
        }
    }
}
