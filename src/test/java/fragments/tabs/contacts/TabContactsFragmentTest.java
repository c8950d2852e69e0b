/*
 * Checks the contacts tab against local servers. A contact is saved to the signed-in user's
 * server-side list before the main screen opens. The tab must bring it into both its list and the
 * local store, marked known and favourite. Binding and clicking the only row must open the
 * contact's profile sheet with its handle and the friends label. A search with no match must empty
 * the list and show the no-match text. Each step polls with MainScreen.waitUntil because syncing
 * and fragment changes finish later than the call that starts them.
 */
package fragments.tabs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import core.main.MainActivity;
import entities.data.common.Contact;
import fragments.profile.ProfileContactBottomFragment;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.AppState;
import utils.MainScreen;

/** Connections: comm tab 1 syncs the contacts kept on the server into Room, a tap opens the contact's
 *  profile, and a search with no match says so. */
@RunWith(RobolectricTestRunner.class)
public class TabContactsFragmentTest {
    /**
     * Used only to read string resources, so expected texts are compared with what the views show.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test so the database that the app state keeps is not carried into the next
     * test.
     */
    @After
    public void forgetRootDatabase() throws Exception {
        AppState.forgetRootDatabase();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theServersContactsAreSyncedListedAndOpenTheProfile() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            String token = MainScreen.signedInWithUserData("alice", "wonder-land");
            // The contact exists on the server before the activity starts, so only the tab's sync
            // can bring it into the list; the JSON sets favorite to true.
            Calls.api(token, "v1/user/updatecontacts",
                    "{\"contacts\":[{\"contactname\":\"bob\",\"updatedOn\":\"2026-01-02 10:00:00\",\"favorite\":true}]}");
            MainActivity activity = MainScreen.open(MainScreen.launcher());
            activity.findViewById(R.id.tab1).performClick();
            TabContactsFragment tab = MainScreen.find(activity, TabContactsFragment.class);
            RecyclerView list = tab.getView().findViewById(R.id.recyclerView);

            // The row count proves the adapter changed, and the stored contact proves the sync
            // wrote the known and favourite flags, so both are awaited together.
            assertTrue(MainScreen.waitUntil(() -> {
                Contact bob = MainScreen.contact("bob");
                return list.getAdapter().getItemCount() == 1 && bob != null && bob.getKnown() && bob.getFavorite();
            }));
            // Creating and binding a holder for position 0 gives a clickable row without depending
            // on the recycler having laid out its children.
            @SuppressWarnings("rawtypes") RecyclerView.Adapter adapter = list.getAdapter();
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, 0);
            row.itemView.performClick();
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, ProfileContactBottomFragment.class) != null));
            TextView user = MainScreen.find(activity, ProfileContactBottomFragment.class).getView().findViewById(R.id.profile_user);
            assertTrue(MainScreen.waitUntil(() -> "@bob".equals(user.getText().toString())));
            TextView removeFriend = MainScreen.find(activity, ProfileContactBottomFragment.class).getView().findViewById(R.id.remove_friend);
            assertTrue(MainScreen.waitUntil(() -> app.getString(R.string.you_are_friends).equals(removeFriend.getText().toString())));

            ((TextView) tab.getView().findViewById(R.id.search)).setText("zed");
            TextView emptiness = tab.getView().findViewById(R.id.emptinessText);
            // Filtering finishes later, so the empty adapter is awaited first and the emptiness
            // text is then read once.
            assertTrue(MainScreen.waitUntil(() -> list.getAdapter().getItemCount() == 0));
            assertEquals(app.getString(R.string.no_contact_matches), emptiness.getText().toString());
        }
    }
}
