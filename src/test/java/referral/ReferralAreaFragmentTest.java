/*
 * Checks the drawer's referral area from both sides of one referral. referralArea opens the area
 * through MainScreen.drawer and returns ReferralAreaFragment once its view exists, and both tests
 * start from it. The first test, signed in as alice, reads the shared text from the intent the
 * share button started, then opens the referees list, waits for bob to appear and clicks the first
 * row to open a ProfileContactBottomFragment. The second, signed in as bob, opens the referrers
 * list and waits for alice to be shown.
 */
package referral;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import core.main.MainActivity;
import fragments.profile.ProfileContactBottomFragment;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import referral.referees.RefereesFragment;
import referral.referrers.ReferrersFragment;
import stubs.server.LocalServers;
import utils.MainScreen;

/** The referral area from the drawer: the user's link is shared, the referees and referrers listed, a
 *  referee's profile opened. */
@RunWith(RobolectricTestRunner.class)
public class ReferralAreaFragmentTest {

    /**
     * Package-private and static, so other tests in referral can open the area the same way.
     */
    static ReferralAreaFragment referralArea(MainActivity main) throws InterruptedException {
        MainScreen.drawer(main, R.id.referralArea);
        // Both the fragment and its view are awaited, because callers use getView right away.
        assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, ReferralAreaFragment.class) != null
                && MainScreen.find(main, ReferralAreaFragment.class).getView() != null));
        return MainScreen.find(main, ReferralAreaFragment.class);
    }

    @Test
    public void theReferrerSharesTheLinkAndOpensAReferee() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedIn("alice", "wonder-land");
            MainActivity main = MainScreen.open(MainScreen.launcher());
            ReferralAreaFragment area = referralArea(main);

            area.getView().findViewById(R.id.share).performClick();
            // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does, so the
            // text is read from the inner intent.
            Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            // Only containment is checked, so other words around the link do not matter.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://share.example/u/alice"));

            area.getView().findViewById(R.id.referees).performClick();
            // The wait needs bob among the shown texts, not just the fragment, so the list has
            // loaded before its first row is used.
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, RefereesFragment.class) != null
                    && MainScreen.find(main, RefereesFragment.class).getView() != null
                    && MainScreen.shownTexts(MainScreen.find(main, RefereesFragment.class).getView()).contains("bob")));
            RecyclerView referees = MainScreen.find(main, RefereesFragment.class).getView().findViewById(R.id.recyclerView);
            // Clicking the first referee's row is what opens the contact sheet awaited next.
            referees.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, ProfileContactBottomFragment.class) != null));
        }
    }

    @Test
    public void theRefereeSeesWhoReferredThem() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedIn("bob", "builder-42");
            MainActivity main = MainScreen.open(MainScreen.launcher());
            // The referrers view is opened straight from the returned area, and the wait passes
            // once alice is shown as the referrer.
            referralArea(main).getView().findViewById(R.id.referrers).performClick();
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, ReferrersFragment.class) != null
                    && MainScreen.find(main, ReferrersFragment.class).getView() != null
                    && MainScreen.shownTexts(MainScreen.find(main, ReferrersFragment.class).getView()).contains("alice")));
        }
    }
}
