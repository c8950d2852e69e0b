/*
 * Tests the coordinate picker that the business wizard opens from its address step. The first test
 * waits for the map and its style and for a real first address. It then moves the camera and
 * reports a move end to the fragment, and expects the address looked up for the new centre.
 * Accepting must finish the picker and fill latitude, longitude, city and country on wizard page
 * 1. The second test recreates the picker and expects exactly one MapCenterFragment child, with
 * accept still finishing it.
 */
package map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrolor.activities.CreateBusinessActivityTest.page;

import android.view.View;
import android.widget.TextView;
import com.mapbox.android.gestures.AndroidGesturesManager;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import fragments.MapCenterFragment;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.SignedInDrawer;
import zenrolor.activities.CreateBusinessActivity;
import zenrolor.activities.CreateBusinessActivityTest;

/** The map picker of the business wizard's address step: the map moved to a point shows its address, and
 *  accepting hands the point and its address back to the step. */
@RunWith(RobolectricTestRunner.class)
public class ChangeCoordinatesActivityTest {

    /**
     * Casts the found view to TextView, so an id naming another kind of view throws
     * ClassCastException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void thePointOfTheMovedMapFillsTheAddressStep() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // Tapping the third help span of the address step is what starts the picker; follow
            // then returns that started activity.
            CreateBusinessActivity wizard = CreateBusinessActivityTest.atTheAddressStep();
            CreateBusinessActivityTest.tapAddressHelp(wizard, R.string.address_info_span_three);
            ChangeCoordinatesActivity picker = SignedInDrawer.follow(wizard, ChangeCoordinatesActivity.class);
            ChangeCoordinatesFragment fragment =
                    (ChangeCoordinatesFragment) picker.getSupportFragmentManager().findFragmentById(android.R.id.content);
            // The fragment's map is a private field, so it is read by reflection, and both the map
            // and its loaded style are awaited before anything is moved.
            assertTrue(MainScreen.waitUntil(() -> ReflectionHelpers.getField(fragment, "mapBoxMap") != null
                    && ((MapboxMap) ReflectionHelpers.getField(fragment, "mapBoxMap")).getStyle() != null));
            MapboxMap map = ReflectionHelpers.getField(fragment, "mapBoxMap");
            // The picker's first address, for the point it opened at, replaces its placeholder before the map is
            // moved.
            assertTrue(MainScreen.waitUntil(() -> !text(picker.getWindow().getDecorView(), R.id.new_business_address)
                    .matches("(?s)|looking up.*")));

            // moveCamera makes no gesture, so onMoveEnd is called directly with a new detector to
            // start the address lookup for the new centre.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.3826, 2.1771), 16));
            fragment.onMoveEnd(new MoveGestureDetector(picker, new AndroidGesturesManager(picker)));
            assertTrue(MainScreen.waitUntil(() -> text(picker.getWindow().getDecorView(), R.id.new_business_address)
                    .equals("Town Hall, Barcelona, Spain")));
            // The picker must already be finishing after accept, before back resumes the wizard
            // with its result.
            picker.findViewById(R.id.btn_accept_location).performClick();
            assertTrue(picker.isFinishing());

            SignedInDrawer.back(wizard, picker);
            // Page 1 is the address page; the coordinates must appear exactly as the decimals of
            // the moved-to point, while city and country come from the looked-up address.
            View address = page(wizard, 1);
            assertEquals("41.3826", text(address, R.id.et_latitude));
            assertEquals("2.1771", text(address, R.id.et_longitude));
            assertEquals("Barcelona", text(address, R.id.et_city));
            assertEquals("Spain", text(address, R.id.txt_selected_country));
        }
    }

    /** The picker recreated (the device turned) keeps one address panel, whose accept still hands the point back. */
    @Test
    public void theRecreatedPickerStillAcceptsItsPoint() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            CreateBusinessActivity wizard = CreateBusinessActivityTest.atTheAddressStep();
            CreateBusinessActivityTest.tapAddressHelp(wizard, R.string.address_info_span_three);
            // The activity's Robolectric controller is read from its shadow by reflection, so this
            // same activity can be recreated as on a device turn.
            ActivityController<?> controller =
                    ReflectionHelpers.getField(shadowOf(SignedInDrawer.follow(wizard, ChangeCoordinatesActivity.class)), "controller");
            controller.recreate();
            // Idling runs the recreated activity's posted lifecycle work before its fragments are
            // looked up.
            ShadowLooper.idleMainLooper();
            ChangeCoordinatesActivity picker = (ChangeCoordinatesActivity) controller.get();
            ChangeCoordinatesFragment fragment =
                    (ChangeCoordinatesFragment) picker.getSupportFragmentManager().findFragmentById(android.R.id.content);
            // A count of 2 here would mean the recreated fragment added a second address panel
            // beside the restored one.
            assertEquals(1, fragment.getChildFragmentManager().getFragments().stream()
                    .filter(child -> child instanceof MapCenterFragment).count());
            picker.findViewById(R.id.btn_accept_location).performClick();
            assertTrue(picker.isFinishing());
        }
    }
}
