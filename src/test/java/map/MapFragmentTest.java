package map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import core.main.MainActivity;
import fragments.ClusterFragment;
import java.util.Arrays;
import java.util.List;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.LocalServers;
import stubs.shadows.ShadowGeoJsonSource;
import utils.MainScreen;
import zenrolor.fragments.xpoint_details.HelpRequestIncidentDetailsBottomFragment;
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragment;

/** Browse the map: moving the map loads the API's points of the visible box into the map, and a tap on a place
 *  opens its sheet, a tap on a group of points their list; the shown points' impressions are counted. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    private static final LatLng TOWN_HALL = new LatLng(40.4153, -3.7101);
    private static final LatLng PUERTA_DEL_SOL = new LatLng(40.4169, -3.7035);

    private static List<Feature> shownPoints(MapboxMap map) {
        GeoJsonSource source = (GeoJsonSource) map.getStyle().getSource(DynamicSource.idSourceDynamic);
        return ((ShadowGeoJsonSource) Shadow.extract(source)).features;
    }

    /** Moves the map of the main screen to the point, once its start has passed, as the user does: the map's move
     *  listener hears the move end. */
    private static void moveTo(MainActivity activity, LatLng point) throws InterruptedException {
        // The map asks for its box at most every 3 s from the start.
        MainScreen.settle(3500);
        MainScreen.map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
        ReflectionHelpers.callInstanceMethod(MainScreen.mapFragment(activity), "onMoveEnd");
    }

    @Test
    public void movingTheMapLoadsThePointsOfTheBoxAndATapOpensThePlace() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity activity = MainScreen.open(MainScreen.launcher());
            MapboxMap map = MainScreen.map(activity);
            MapFragment fragment = MainScreen.mapFragment(activity);
            moveTo(activity, TOWN_HALL);

            assertTrue(MainScreen.waitUntil(() -> shownPoints(map).stream()
                    .anyMatch(f -> "townhall".equals(f.getStringProperty("appnetid")))));
            // Madrid's points are in the box, Barcelona's are not.
            assertTrue(shownPoints(map).stream().noneMatch(f -> "sagrada".equals(f.getStringProperty("appnetid"))));

            assertTrue(MainScreen.waitUntil(() -> servers.tracked("townhall")[0] > 0));
            // The user taps the Town Hall: the map's click listener hears it.
            MainScreen.settle(1000);
            fragment.onMapClick(TOWN_HALL);
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, XPointDetailsBottomFragment.class) != null
                    && MainScreen.shownTexts(activity.getWindow().getDecorView()).contains("Town Hall")));
            XPointDetailsBottomFragment sheet = MainScreen.find(activity, XPointDetailsBottomFragment.class);
            assertEquals("townhall", sheet.getArguments().getString("keyXPointId"));
            assertNotNull(sheet.getView());
        }
    }

    @Test
    public void aTapOnAGroupOfPointsListsThemAndARowOpensItsSheet() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity activity = MainScreen.open(MainScreen.launcher());
            MapboxMap map = MainScreen.map(activity);
            MapFragment fragment = MainScreen.mapFragment(activity);
            // Alice's MeOnMap profile and the power cut share Puerta del Sol: the map draws them as one group.
            moveTo(activity, PUERTA_DEL_SOL);
            assertTrue(MainScreen.waitUntil(() -> shownPoints(map).stream().anyMatch(f -> f.hasProperty("cluster"))));

            MainScreen.settle(1000);
            fragment.onMapClick(PUERTA_DEL_SOL);
            assertTrue(MainScreen.waitUntil(() -> {
                ClusterFragment list = MainScreen.find(activity, ClusterFragment.class);
                return list != null && list.getView() != null && MainScreen.shownTexts(list.requireView())
                        .containsAll(Arrays.asList("Alice Liddell", "Power cut"));
            }));
            RecyclerView rows =
                    MainScreen.find(activity, ClusterFragment.class).requireView().findViewById(R.id.recyclerView);
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (MainScreen.shownTexts(rows.getChildAt(i)).contains("Power cut")) rows.getChildAt(i).performClick();
            }
            assertTrue(MainScreen.waitUntil(() -> {
                HelpRequestIncidentDetailsBottomFragment sheet =
                        MainScreen.find(activity, HelpRequestIncidentDetailsBottomFragment.class);
                return sheet != null && sheet.getView() != null
                        && MainScreen.shownTexts(sheet.requireView()).contains("No power in the street since noon.");
            }));
        }
    }
}
