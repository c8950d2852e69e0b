package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import core.main.MainActivity;
import entities.data.common.Contact;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.AppState;
import utils.MainScreen;

/** Accept an invitation (job 51): an invitation link opened into the main screen shows its sender, and adding the
 *  sender makes them a friend, on the server and in the connections; an unknown code is said to be wrong. */
@RunWith(RobolectricTestRunner.class)
public class InvitationActivityTest {

    @After
    public void forgetRootDatabase() throws Exception {
        AppState.forgetRootDatabase();
    }

    private static Intent follow(MainActivity main) {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(InvitationActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static Intent link(String code) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/invite/" + code))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    @Test
    public void addingTheSenderOfAnInvitationMakesThemAFriend() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            String bob = Calls.passwordGrant("bob", "builder-42").get("access_token").getAsString();
            String code = Calls.api(bob, "v1/invite/add", "{}").getAsJsonObject().get("code").getAsString();
            String alice = MainScreen.signedInWithUserData("alice", "wonder-land");
            MainActivity main = MainScreen.open(link(code));
            Intent started = follow(main);
            InvitationActivity invitation = Robolectric.buildActivity(InvitationActivity.class, started).setup().get();
            assertTrue(MainScreen.waitUntil(() -> invitation.findViewById(R.id.add_friend) != null));
            assertTrue(MainScreen.shownTexts(invitation.getWindow().getDecorView()).contains("bob"));

            invitation.findViewById(R.id.add_friend).performClick();
            assertTrue(MainScreen.waitUntil(invitation::isFinishing));
            assertEquals("addFriendFromInvite", shadowOf(invitation).getResultIntent().getAction());
            shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(invitation).getResultIntent());
            assertTrue(MainScreen.waitUntil(() -> {
                Contact contact = MainScreen.contact("bob");
                return contact != null && contact.getFavorite();
            }));
            assertTrue(MainScreen.waitUntil(() -> {
                try {
                    return Calls.api(alice, "v1/user/contacts", "{}").toString().contains("\"contactname\":\"bob\"");
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            }));
        }
    }

    @Test
    public void anUnknownCodeIsSaidToBeWrong() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedInWithUserData("alice", "wonder-land");
            MainActivity main = MainScreen.open(link("no-such-code"));
            InvitationActivity invitation = Robolectric.buildActivity(InvitationActivity.class, follow(main)).setup().get();
            assertTrue(MainScreen.waitUntil(() -> invitation.findViewById(R.id.wrong_code_container).isShown()));
        }
    }
}
