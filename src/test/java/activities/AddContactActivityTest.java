/*
 * Runs the add-connection flow under Robolectric against LocalServers. Robolectric records started
 * activities without launching them, so the test builds AddContactActivity from the captured
 * intent and passes its result back to MainActivity by hand. The add is then checked both locally
 * and on the server, and each check is polled with MainScreen.waitUntil.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import core.main.MainActivity;
import fragments.tabs.contacts.TabContactsFragment;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.AppState;
import utils.MainScreen;

/** Add a connection: from comm tab 1, an empty name is refused, and a user found by the start of the name is
 *  added to Room and to the contacts kept on the server. */
@RunWith(RobolectricTestRunner.class)
public class AddContactActivityTest {

    /**
     * JUnit runs this after each test, passed or failed, so no test inherits the root database
     * that AppState holds.
     */
    @After
    public void forgetRootDatabase() throws Exception {
        AppState.forgetRootDatabase();
    }

    @Test
    public void anEmptyNameIsRefusedAndAFoundUserIsAdded() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            String token = MainScreen.signedInWithUserData("alice", "wonder-land");
            MainActivity main = MainScreen.open(MainScreen.launcher());
            main.findViewById(R.id.tab1).performClick();
            MainScreen.find(main, TabContactsFragment.class).getView().findViewById(R.id.image_add_connection).performClick();
            Intent search = shadowOf(main).getNextStartedActivity();
            assertEquals(AddContactActivity.class.getName(), search.getComponent().getClassName());
            AddContactActivity activity = Robolectric.buildActivity(AddContactActivity.class, search).setup().get();
            EditText text = activity.findViewById(R.id.search);

            // A name of only spaces counts as empty: the refusal text shows and the screen stays
            // open.
            text.setText("   ");
            activity.findViewById(mlib.R.id.add).performClick();
            assertTrue(MainScreen.waitUntil(() -> MainScreen.shownTexts(activity.getWindow().getDecorView())
                    .contains(activity.getString(R.string.unable_to_add_empty_contact))));
            assertFalse(activity.isFinishing());

            // Two leading letters are enough for the list to offer bob.
            text.setText("bo");
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            assertTrue(MainScreen.waitUntil(() -> MainScreen.shownTexts(list).contains("bob")));
            MainScreen.settle(500);
            // The tap ends the screen with keyIsKnown set to true; the false passed below is only
            // the default for a missing extra.
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertTrue(activity.isFinishing());
            assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(AddContactActivity.keyIsKnown, false));
            // Hands that result to MainActivity as a returning search screen would; only after
            // this are the contact checks made.
            shadowOf(main).receiveResult(search, Activity.RESULT_OK, shadowOf(activity).getResultIntent());

            assertTrue(MainScreen.waitUntil(() -> MainScreen.contact("bob") != null));
            assertTrue(MainScreen.waitUntil(() -> {
                try {
                    // IOException is a checked exception, so the poll rewraps it as an
                    // AssertionError to let it leave the lambda.
                    return Calls.api(token, "v1/user/contacts", "{}").toString().contains("\"contactname\":\"bob\"");
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            }));
        }
    }
}
