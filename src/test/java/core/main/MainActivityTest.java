/*
 * Launches MainActivity under Robolectric with the local servers running, in two tests. The first
 * checks the shown search bar, a fully loaded map style with the DynamicSource source, the
 * discover and communication fragments, and the create button. The second sets alice's server
 * balance to 42.5, signs her in, and waits for the drawer header and the stored preference to show
 * that value.
 */
package core.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import discover.fragments.DiscoverFragment;
import fragments.tabs.CommunicationFragment;
import map.DynamicSource;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.Preference;

/** Launch: the main screen opens with its search bar, map, feed and sheets; signed in, the drawer shows the balance. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theLauncherOpensTheMapWithItsSearchBarFeedAndSheets() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity activity = MainScreen.open(MainScreen.launcher());

            assertTrue(activity.findViewById(R.id.searchBar).isShown());
            // The style must be fully loaded before the next line asks it for the dynamic source.
            assertTrue(MainScreen.map(activity).getStyle().isFullyLoaded());
            assertNotNull(MainScreen.map(activity).getStyle().getSource(DynamicSource.idSourceDynamic));
            assertNotNull(MainScreen.find(activity, DiscoverFragment.class));
            assertNotNull(MainScreen.find(activity, CommunicationFragment.class));
            assertTrue(activity.findViewById(R.id.create_something).isShown());
        }
    }

    @Test
    public void signedInTheDrawerHeaderShowsTheBalanceFromTheServer() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // Set before sign-in and launch, so the balance the app first requests is already
            // 42.5.
            servers.setBalance("alice", 42.5);
            MainScreen.signedIn("alice", "wonder-land");
            MainActivity activity = MainScreen.open(MainScreen.launcher());
            TextView balance = ((NavigationView) activity.findViewById(R.id.navigationView)).getHeaderView(0)
                    .findViewById(R.id.txt_balance);
            // The balance arrives after launch, so this polls; 42.5 is shown as "$42.5", not
            // padded to two decimals.
            assertTrue(MainScreen.waitUntil(() -> "$42.5".equals(balance.getText().toString())));
            // The same value is kept in Preference; 0.001 is the tolerance for comparing doubles.
            assertEquals(42.5, Preference.INSTANCE.getBalance(activity), 0.001);
        }
    }
}
