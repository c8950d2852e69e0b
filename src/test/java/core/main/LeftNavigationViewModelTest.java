/*
 * Checks, under Robolectric with the local servers running, that choosing the drawer's contact
 * item while signed in opens a private chat whose list shows at least one message. It also checks
 * that the "helpdesk" Room database then holds exactly one welcome from HelpDesk to alice, even
 * after the item is chosen a second time. contactUs sends the menu item to the activity's own
 * selection handler, and helpDeskMessages reads the stored rows directly. The @After hook clears
 * AppState so the next test starts without this one's database or reseller data.
 */
package core.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.Menu;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import chat.fragments.PrivateChatBottomSheetFragment;
import com.google.android.material.navigation.NavigationView;
import entities.data.message.Message;
import entities.enums.Layout;
import entities.room.databases.MessageDatabase;
import java.util.List;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.LocalServers;
import utils.AppState;
import utils.MainScreen;

/** Contact support: the drawer's contactUs seeds the HelpDesk chat's welcome once and opens that chat. */
@RunWith(RobolectricTestRunner.class)
public class LeftNavigationViewModelTest {
    /**
     * Robolectric's application context, used to build a second Room handle on the database the
     * app writes to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void close() throws Exception {
        // Resets the root database and reseller data held by AppState; otherwise state from this
        // test would carry into the next test in the same run.
        AppState.forgetRootDatabase();
        AppState.forgetResellerData();
    }

    private List<Message> helpDeskMessages() {
        // The test runs on Robolectric's main thread, where Room refuses queries unless
        // allowMainThreadQueries is set.
        MessageDatabase database = Room.databaseBuilder(app, MessageDatabase.class, "helpdesk").allowMainThreadQueries().build();
        try {
            return database.getMessageDao().loadAll();
        } finally {
            // Closed in finally so neither of the two calls in the test leaves a handle open, even
            // if loadAll throws.
            database.close();
        }
    }

    private static void contactUs(MainActivity activity) {
        // The contactUs item is taken from the drawer's real menu and handed to
        // onNavigationItemSelected, the handler a tap would reach.
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        activity.onNavigationItemSelected(menu.findItem(R.id.contactUs));
    }

    @Test
    public void contactUsOpensTheHelpDeskChatWithItsWelcomeSeededOnce() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedIn("alice", "wonder-land");
            MainActivity activity = MainScreen.open(MainScreen.launcher());
            contactUs(activity);
            // The chat and its welcome appear after the selection returns, so this polls until the
            // fragment has a view and its recycler holds an item.
            assertTrue(MainScreen.waitUntil(() -> {
                PrivateChatBottomSheetFragment chat = MainScreen.find(activity, PrivateChatBottomSheetFragment.class);
                return chat != null && chat.getView() != null && chat.requireView().<RecyclerView>findViewById(R.id.recyclerView)
                        .getAdapter().getItemCount() > 0;
            }));
            List<Message> messages = helpDeskMessages();
            assertEquals(1, messages.size());
            assertEquals("HelpDesk", messages.get(0).getFrom());
            assertEquals("alice", messages.get(0).getTo());
            assertEquals(Layout.RECIPIENT, messages.get(0).getLayout());
            assertTrue(messages.get(0).getText().startsWith("How may I help you?"));

            // Choosing the item again and waiting 1000 ms must leave the count at 1: the welcome
            // is seeded only the first time.
            contactUs(activity);
            MainScreen.settle(1000);
            assertEquals(1, helpDeskMessages().size());
        }
    }
}
