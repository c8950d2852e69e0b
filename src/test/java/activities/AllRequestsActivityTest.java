/*
 * Seeds a pending friend request on the server, a nonzero counter and a summary notification. It
 * then opens the requests from the drawer and checks that each of these is cleared. Finally, it
 * accepts the first received request and checks the result in the local contacts and on the
 * server, polling both with MainScreen.waitUntil.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.navigation.NavigationView;
import core.main.MainActivity;
import entities.data.common.Contact;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import services.MessageService;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.AppState;
import utils.MainScreen;
import utils.Preference;

/** Friend requests: the drawer opens the requests, which clears the counter, tells the drawer and drops the
 *  summary; accepting a received request makes the sender a friend, on the server and in the connections. */
@RunWith(RobolectricTestRunner.class)
public class AllRequestsActivityTest {
    /**
     * The application whose preferences, notifications and broadcasts the test reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetRootDatabase() throws Exception {
        AppState.forgetRootDatabase();
    }

    @Test
    public void theDrawersRequestsClearTheCounterAndAcceptingMakesAFriend() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            String alice = MainScreen.signedInWithUserData("alice", "wonder-land");
            String bob = Calls.passwordGrant("bob", "builder-42").get("access_token").getAsString();
            // The friend request is addressed by user id, so the sender first looks up alice's id
            // by name.
            String aliceId = Calls.api(bob, "v1/user/byname", "{\"name\":\"alice\"}").getAsJsonObject().get("id").getAsString();
            Calls.api(bob, "v1/invite/addfriend", "{\"touserid\":\"" + aliceId + "\"}");
            // Any nonzero count would do; 3 makes the reset to 0 visible.
            Preference.INSTANCE.setFriendRequestCount(app, 3);
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            notifications.notify(MessageService.Companion.getXMapFriendRequestsSummaryId(), new Notification.Builder(app, "friends").build());

            MainActivity main = MainScreen.open(MainScreen.launcher());
            NavigationView drawer = main.findViewById(R.id.navigationView);
            // Calls the drawer's selection handler directly with the friend-requests item, then
            // takes the intent it starts.
            main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.friendRequests));
            Intent requests = shadowOf(main).getNextStartedActivity();
            AllRequestsActivity activity = Robolectric.buildActivity(AllRequestsActivity.class, requests).setup().get();

            // The requests pager has two pages.
            assertEquals(2, ((ViewPager) activity.findViewById(R.id.requests_pager)).getAdapter().getCount());
            assertEquals(0, Preference.INSTANCE.getFriendRequestCount(app));
            boolean told = false;
            // Scans every broadcast sent so far; a single one with this action is enough.
            for (Intent sent : shadowOf(app).getBroadcastIntents()) told |= "incrimentFriendRequest".equals(sent.getAction());
            assertTrue(told);
            assertNull(shadowOf(notifications).getNotification(MessageService.Companion.getXMapFriendRequestsSummaryId()));

            RecyclerView received = activity.findViewById(R.id.recycler_friend_requests);
            // Waits for the first row to exist and for its accept button to be enabled, not merely
            // present.
            assertTrue(MainScreen.waitUntil(() -> received.findViewHolderForAdapterPosition(0) != null
                    && received.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.accept_friend).isEnabled()));
            received.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.accept_friend).performClick();
            assertTrue(MainScreen.waitUntil(() -> {
                Contact contact = MainScreen.contact("bob");
                return contact != null && contact.getFavorite();
            }));
            assertTrue(MainScreen.waitUntil(() -> {
                try {
                    // An empty pageData means no request is still pending for alice after the
                    // accept.
                    return Calls.api(alice, "v1/invite/friendrequests", "{}").getAsJsonObject().getAsJsonArray("pageData").size() == 0;
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            }));
        }
    }
}
