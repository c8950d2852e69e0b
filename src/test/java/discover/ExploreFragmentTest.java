package discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import core.main.MainActivity;
import discover.fragments.AllTypeFragment;
import discover.fragments.DiscoverFragment;
import discover.fragments.ExploreFragment;
import java.util.Arrays;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.LocalServers;
import utils.MainScreen;

/**
 * Explore by type: with the map over Madrid, the user opens the discover panel, picks points of interest and
 * all their kinds, and sees the points of interest inside the map's visible region, highest ranked first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ExploreFragmentTest {

    @Test
    public void pickingATypeShowsItsPointsInsideTheMapsRegion() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity activity = MainScreen.open(MainScreen.launcher());
            DiscoverFragment discover = DiscoverFragmentTest.openCities(activity);
            DiscoverFragmentTest.tap(DiscoverFragmentTest.citiesList(discover), "Madrid");
            RecyclerView feed = discover.requireView().findViewById(R.id.feed);
            assertTrue(MainScreen.waitUntil(() -> !DiscoverFragmentTest.titles(feed).isEmpty()));
            // The user moves the map a little: its move listener hears the move end and reports the region.
            ReflectionHelpers.callInstanceMethod(MainScreen.mapFragment(activity), "onMoveEnd");
            MainScreen.settle(2500);

            discover.requireView().findViewById(R.id.poi).performClick();
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(discover.getChildFragmentManager(),
                    AllTypeFragment.class) != null));
            AllTypeFragment types = MainScreen.find(discover.getChildFragmentManager(), AllTypeFragment.class);
            RecyclerView typeList = types.requireView().findViewById(R.id.recyclerView);
            assertTrue(MainScreen.waitUntil(() -> typeList.getChildCount() > 1));
            DiscoverFragmentTest.tap(typeList, "All");

            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(discover.getChildFragmentManager(),
                    ExploreFragment.class) != null));
            ExploreFragment explore = MainScreen.find(discover.getChildFragmentManager(), ExploreFragment.class);
            RecyclerView found = explore.requireView().findViewById(R.id.explore_feed);
            assertTrue(MainScreen.waitUntil(() -> found.getAdapter().getItemCount() > 0));
            // Madrid's points of interest, not its businesses, nor Barcelona's Sagrada Familia outside the region.
            assertEquals(Arrays.asList("Prado Museum", "Royal Palace", "Town Hall"), DiscoverFragmentTest.titles(found));
        }
    }
}
