package map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import core.main.MainActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.LocalServers;
import stubs.shadows.ShadowGeoJsonSource;
import utils.MainScreen;
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragment;

/** Job 10, browse the map: moving the map loads the API's points of the visible box into the map, and a tap on a place
 *  opens its sheet; the shown points' impressions are counted. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    private static final LatLng PRADO = new LatLng(40.4138, -3.6921);

    private static List<Feature> shownPoints(MapboxMap map) {
        GeoJsonSource source = (GeoJsonSource) map.getStyle().getSource(DynamicSource.idSourceDynamic);
        return ((ShadowGeoJsonSource) Shadow.extract(source)).features;
    }

    @Test
    public void movingTheMapLoadsThePointsOfTheBoxAndATapOpensThePlace() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity activity = MainScreen.open(MainScreen.launcher());
            MapboxMap map = MainScreen.map(activity);
            MapFragment fragment = MainScreen.mapFragment(activity);
            // The map asks for its box at most every 3 s from the start.
            MainScreen.settle(3500);
            // The user moves the map to the Prado: the map's move listener hears the move end.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(PRADO, 16));
            ReflectionHelpers.callInstanceMethod(fragment, "onMoveEnd");

            assertTrue(MainScreen.waitUntil(() -> shownPoints(map).stream()
                    .anyMatch(f -> "prado".equals(f.getStringProperty("appnetid")))));
            // Madrid's points are in the box, Barcelona's are not.
            assertTrue(shownPoints(map).stream().noneMatch(f -> "sagrada".equals(f.getStringProperty("appnetid"))));

            assertTrue(MainScreen.waitUntil(() -> servers.tracked("prado")[0] > 0));
            // The user taps the Prado: the map's click listener hears it.
            MainScreen.settle(1000);
            fragment.onMapClick(PRADO);
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, XPointDetailsBottomFragment.class) != null
                    && MainScreen.shownTexts(activity.getWindow().getDecorView()).contains("Prado Museum")));
            XPointDetailsBottomFragment sheet = MainScreen.find(activity, XPointDetailsBottomFragment.class);
            assertEquals("prado", sheet.getArguments().getString("keyXPointId"));
            assertNotNull(sheet.getView());
        }
    }
}
