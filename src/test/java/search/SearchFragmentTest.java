package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mapbox.mapboxsdk.geometry.LatLng;
import core.main.MainActivity;
import entities.data.applications.Point;
import fragments.FoundedXPointsBottomSheetFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import map.GeoFeatureDetailsFragment;
import map.SelectedMode;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.LocalServers;
import test.TestPanelDialog;
import utils.MainScreen;
import utils.SearchBar;
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragment;

/** Search places from the search bar, pick a suggestion, and the hidden test panel. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private static List<String> found(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        FoundedXPointsBottomSheetFragment sheet = MainScreen.find(activity, FoundedXPointsBottomSheetFragment.class);
        for (Point point : sheet.requireArguments().<Point>getParcelableArrayList("dataSource")) {
            titles.add(point.getXpoint().getTitle());
        }
        return titles;
    }

    /** The suggestions are the places by name, nearest first, then geo features; the search finds the places of
     *  the shown area whose name, type or address match and marks them; a search that finds nothing offers to zoom out. */
    @Test
    public void aSearchFindsTheMatchingPlacesOfTheAreaAndNothingFoundOffersToZoomOut() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity activity = SearchBar.openOverMadrid();
            SuggestionFragment suggestions = SearchBar.open(activity);
            assertEquals(Arrays.asList("San Miguel Market", "Boqueria Market", "Market Square"),
                    SearchBar.type(suggestions, "market"));
            SearchBar.type(suggestions, "cafe");
            SearchBar.submit(suggestions);
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, FoundedXPointsBottomSheetFragment.class) != null));
            // The Canal Café of Utrecht is outside the shown area.
            assertEquals(Collections.singletonList("Corner Bakery"), found(activity));
            assertTrue(MainScreen.waitUntil(() -> MainScreen.mapFragment(activity).getSelectedMode() == SelectedMode.MULTIPLE_POINTS));

            suggestions = SearchBar.open(activity);
            SearchBar.type(suggestions, "opera house");
            SearchBar.submit(suggestions);
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, SearchEmptyDialog.class) != null));

            // The screen recreated (the device turned) closes the dialog, which has lost its buttons' actions.
            ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
            controller.recreate();
            ShadowLooper.idleMainLooper();
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find((MainActivity) controller.get(), SearchEmptyDialog.class) == null));
        }
    }

    /** An empty query shows the searches made before, and asks the server nothing. */
    @Test
    public void anEmptyQueryShowsTheHistoryOnly() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity activity = SearchBar.openOverMadrid();
            SuggestionFragment suggestions = SearchBar.open(activity);
            SearchBar.type(suggestions, "museum");
            SearchBar.submit(suggestions);
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, FoundedXPointsBottomSheetFragment.class) != null));

            suggestions = SearchBar.open(activity);
            assertEquals(Collections.singletonList("museum"), SearchBar.type(suggestions, ""));
        }
    }

    /** A picked place is centred on the map and its sheet opens; a picked geo feature opens its own sheet. */
    @Test
    public void aPickedSuggestionIsCentredAndItsSheetOpens() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity activity = SearchBar.openOverMadrid();
            SearchBar.find(activity, "boqueria", "Boqueria Market");
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, XPointDetailsBottomFragment.class) != null));
            assertEquals("boqueria", MainScreen.find(activity, XPointDetailsBottomFragment.class)
                    .requireArguments().getString("keyXPointId"));
            // From Madrid to Barcelona: the map is centred on the market, above the sheet.
            LatLng target = MainScreen.map(activity).getCameraPosition().target;
            assertEquals(41.3817, target.getLatitude(), 0.02);
            assertEquals(2.1716, target.getLongitude(), 0.02);
            assertTrue(MainScreen.map(activity).getProjection().getVisibleRegion().latLngBounds
                    .contains(new LatLng(41.3817, 2.1716)));

            SearchBar.find(activity, "cathedral", "Cathedral");
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, GeoFeatureDetailsFragment.class) != null));
        }
    }

    /** Searching exactly "test panel" opens the test panel instead of searching. */
    @Test
    public void theTextTestPanelOpensTheTestPanel() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity activity = MainScreen.open(MainScreen.launcher());
            SuggestionFragment suggestions = SearchBar.open(activity);
            SearchBar.type(suggestions, "test panel");
            SearchBar.submit(suggestions);
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, TestPanelDialog.class) != null));
        }
    }
}
