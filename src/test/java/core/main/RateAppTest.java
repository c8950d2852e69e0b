/*
 * Opens the main screen and drains every activity it started while opening. It then fires the
 * drawer's rate item through the menu and checks that the next started activity is a VIEW intent
 * for the store page built from the app's package name.
 */
package core.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.google.android.material.navigation.NavigationView;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.LocalServers;
import utils.MainScreen;

/** Rate the app: the drawer's rate item opens the app's store page. */
@RunWith(RobolectricTestRunner.class)
public class RateAppTest {

    @Test
    public void theDrawersRateItemOpensTheStorePageOfTheApp() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity activity = MainScreen.open(MainScreen.launcher());
            while (shadowOf(activity).getNextStartedActivity() != null) continue;
            ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.rateAppEvent, 0);
            // Because the earlier starts were drained, this is the intent the rate item produced.
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(), store.getDataString());
        }
    }
}
