/*
 * Tests the owner's place lists. openFromDrawer fires a drawer menu item, and shown waits until
 * the given list fragment exists, has a view and lays out at least one row. If that never happens,
 * shown fails with a message describing the recycler's state. titles reads the primary text of
 * each laid-out row in screen order. The tests compare those titles for each kind of list, tap a
 * business row to open its sheet, and filter with a term that matches nothing to get the empty
 * message.
 */
package points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import core.main.MainActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.SearchBar;
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragment;

/** My places lists: the drawer's lists (and the map's help request button) show the signed-in owner's places of
 *  each kind, and a tap opens the place's sheet. */
@RunWith(RobolectricTestRunner.class)
public class XPointsFragmentTest {

    /**
     * performIdentifierAction runs the item's selection handler directly, without opening the
     * drawer.
     */
    private static <T extends XPointsFragment> T openFromDrawer(MainActivity activity, int item, Class<T> type) throws Exception {
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        return shown(activity, type);
    }

    /**
     * Waits for at least one row, not just the fragment, so an empty list fails here; the filter
     * test uses it to reach a filled list before searching.
     */
    private static <T extends XPointsFragment> T shown(MainActivity activity, Class<T> type) throws Exception {
        boolean listed = MainScreen.waitUntil(() -> MainScreen.find(activity, type) != null
                && MainScreen.find(activity, type).getView() != null && !titles(MainScreen.find(activity, type)).isEmpty());
        T list = MainScreen.find(activity, type);
        // Stays null when the fragment or its view is missing, and the message then says no view.
        // Otherwise the message gives visibility, size, adapter count, child count and the shown
        // texts.
        RecyclerView recycler = list == null || list.getView() == null ? null : list.requireView().findViewById(R.id.recyclerView);
        assertTrue(type.getSimpleName() + " lists nothing: " + (recycler == null ? "no view" : recycler.isShown() + " "
                + recycler.getWidth() + "x" + recycler.getHeight() + " " + recycler.getAdapter().getItemCount() + " "
                + recycler.getChildCount() + " " + MainScreen.shownTexts(list.requireView())), listed);
        return list;
    }

    /** The titles of the listed places, as the list's rows show them. */
    private static List<String> titles(XPointsFragment list) {
        RecyclerView recycler = list.requireView().findViewById(R.id.recyclerView);
        // Only laid-out children are read, so rows outside the visible area are left out and the
        // order is the screen order.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            titles.add(((TextView) recycler.getChildAt(i).findViewById(R.id.primary)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theOwnersPlacesAreListedByKindAndATapOpensTheSheet() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedIn("alice", "wonder-land");
            MainActivity activity = MainScreen.open(MainScreen.launcher());
            assertEquals(Collections.singletonList("Tapas Guide"),
                    titles(openFromDrawer(activity, R.id.myVirtualStores, MyVirtualStoresFragment.class)));
            // The myPoints item opens the business list, whose two rows are compared in order.
            BusinessFragment businesses = openFromDrawer(activity, R.id.myPoints, BusinessFragment.class);
            assertEquals(Arrays.asList("Canal Café", "Corner Bakery"), titles(businesses));

            ((RecyclerView) businesses.requireView().findViewById(R.id.recyclerView)).getChildAt(1).performClick();
            // The second laid-out row was tapped, so the sheet's keyXPointId argument shows which
            // place opened.
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, XPointDetailsBottomFragment.class) != null));
            assertEquals("cornerbakery",
                    MainScreen.find(activity, XPointDetailsBottomFragment.class).requireArguments().getString("keyXPointId"));
        }
    }

    @Test
    public void theMapsHelpRequestButtonAndTheDrawerListTheOwnersRequestsAndIncidents() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedIn("bob", "builder-42");
            MainActivity activity = MainScreen.open(MainScreen.launcher());
            // The map's help request button, not a drawer item, opens this list, so it is reached
            // through shown alone.
            MainScreen.mapFragment(activity).requireView().findViewById(R.id.help_request).performClick();
            assertEquals(Collections.singletonList("Help moving a sofa"), titles(shown(activity, HelpRequestFragment.class)));
            assertEquals(Collections.singletonList("Power cut"),
                    titles(openFromDrawer(activity, R.id.myIncidents, IncidentFragment.class)));
            // Museums are businesses to the app.
            assertEquals(Arrays.asList("Sagrada Familia", "Town Hall"),
                    titles(openFromDrawer(activity, R.id.myPointOfInterest, PointOfInterestFragment.class)));
        }
    }

    @Test
    public void aFilterWithNoMatchShowsTheEmptyText() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedIn("alice", "wonder-land");
            MainActivity activity = MainScreen.open(MainScreen.launcher());
            BusinessFragment businesses = openFromDrawer(activity, R.id.myPoints, BusinessFragment.class);
            ((TextView) businesses.requireView().findViewById(R.id.search)).setText("pizza");
            // The message view's id comes from mlib.R, not from the app's R.
            TextView message = businesses.requireView().findViewById(mlib.R.id.message);
            // Filtering finishes after the text change, so the test waits until the message is
            // shown and no rows remain.
            assertTrue(MainScreen.waitUntil(() -> message.isShown() && titles(businesses).isEmpty()));
            assertEquals(businesses.getString(R.string.no_matches), message.getText().toString());
        }
    }
}
