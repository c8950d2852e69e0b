/*
 * Drives invitation links through MainActivity, which starts InvitationActivity. Robolectric does
 * not launch it, so each test builds it from the captured intent and returns its result to
 * MainActivity. Codes are created on the server by the sender. The helpers check friendship in two
 * places, the server's contact list and the local connections, and the tests poll them with
 * MainScreen.waitUntil.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import authentication.signin.AuthenticationActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import core.main.MainActivity;
import entities.data.common.Contact;
import fragments.friends.InvitationAlreadyFriendsFragment;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.AppState;
import utils.MainScreen;
import utils.Preference;

/** Accept an invitation: an invitation link opened into the main screen shows its sender, and adding the
 *  sender makes them a friend, on the server and in the connections, after which the link says they are friends
 *  already; signed out, the invitation leads to sign-in, which adds the sender; an unknown code is said to be wrong. */
@RunWith(RobolectricTestRunner.class)
public class InvitationActivityTest {

    /**
     * Runs after each test, so the next one starts without the root database that AppState holds.
     */
    @After
    public void forgetRootDatabase() throws Exception {
        AppState.forgetRootDatabase();
    }

    private static Intent follow(MainActivity main) {
        // Takes MainActivity's next started intent and asserts that it targets InvitationActivity.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(InvitationActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static Intent link(String code) {
        // An invite URL as a VIEW intent, made explicit for MainActivity with setClass so that it
        // goes straight there.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/invite/" + code))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    /** Whether the user's contacts on the server hold the sender as a friend. */
    private static boolean friendOnTheServer(String token, String name) {
        try {
            // Returns true only for a contact with this name that is also marked favorite.
            for (JsonElement contact : Calls.api(token, "v1/user/contacts", "{}").getAsJsonArray()) {
                JsonObject c = contact.getAsJsonObject();
                if (c.get("contactname").getAsString().equals(name) && c.get("favorite").getAsBoolean()) return true;
            }
            return false;
        } catch (java.io.IOException e) {
            // IOException is checked, so it is rethrown as an AssertionError, which lets this
            // helper be called inside polling lambdas.
            throw new AssertionError(e);
        }
    }

    private static boolean friendInTheConnections(String name) {
        Contact contact = MainScreen.contact(name);
        // A friend is a local contact marked favorite.
        return contact != null && contact.getFavorite();
    }

    @Test
    public void addingTheSenderOfAnInvitationMakesThemAFriendAndTheLinkThenSaysSo() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            String bob = Calls.passwordGrant("bob", "builder-42").get("access_token").getAsString();
            // The sender creates an invitation code on the server.
            String code = Calls.api(bob, "v1/invite/add", "{}").getAsJsonObject().get("code").getAsString();
            String alice = MainScreen.signedInWithUserData("alice", "wonder-land");
            MainActivity main = MainScreen.open(link(code));
            Intent started = follow(main);
            InvitationActivity invitation = Robolectric.buildActivity(InvitationActivity.class, started).setup().get();
            // The add button appears once the invitation has loaded.
            assertTrue(MainScreen.waitUntil(() -> invitation.findViewById(R.id.add_friend) != null));
            assertTrue(MainScreen.shownTexts(invitation.getWindow().getDecorView()).contains("bob"));

            invitation.findViewById(R.id.add_friend).performClick();
            assertTrue(MainScreen.waitUntil(invitation::isFinishing));
            // The result carries this action, and MainActivity receives it below.
            assertEquals("addFriendFromInvite", shadowOf(invitation).getResultIntent().getAction());
            shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(invitation).getResultIntent());
            assertTrue(MainScreen.waitUntil(() -> friendInTheConnections("bob")));
            // The friendship is also stored on the server, on alice's side.
            assertTrue(MainScreen.waitUntil(() -> friendOnTheServer(alice, "bob")));

            // The same link again: the main screen, a single task, gets it as a new intent.
            ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, link(code)));
            // After onNewIntent with the same link, MainActivity starts a fresh
            // InvitationActivity.
            InvitationActivity again = Robolectric.buildActivity(InvitationActivity.class, follow(main)).setup().get();
            // This time the already-friends fragment is shown, and its close button ends the
            // screen.
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(again.getSupportFragmentManager(), InvitationAlreadyFriendsFragment.class) != null));
            MainScreen.find(again.getSupportFragmentManager(), InvitationAlreadyFriendsFragment.class).requireView()
                    .findViewById(R.id.close_window).performClick();
            assertTrue(again.isFinishing());
        }
    }

    @Test
    public void signedOutTheInvitationLeadsToSignInWhichAddsTheSender() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            String bob = Calls.passwordGrant("bob", "builder-42").get("access_token").getAsString();
            String code = Calls.api(bob, "v1/invite/add", "{}").getAsJsonObject().get("code").getAsString();
            MainActivity main = MainScreen.open(link(code));
            Intent started = follow(main);
            InvitationActivity invitation = Robolectric.buildActivity(InvitationActivity.class, started).setup().get();
            // Signed out, the screen offers registration; tapping it finishes the screen at once.
            assertTrue(MainScreen.waitUntil(() -> invitation.findViewById(R.id.register_from_invitation) != null));
            invitation.findViewById(R.id.register_from_invitation).performClick();
            assertTrue(invitation.isFinishing());
            shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(invitation).getResultIntent());

            // MainScreen.next returns the sign-in screen that MainActivity starts after that
            // result.
            AuthenticationActivity signIn = MainScreen.next(main, AuthenticationActivity.class);
            ((EditText) signIn.findViewById(R.id.username)).setText("alice");
            ((EditText) signIn.findViewById(R.id.password)).setText("wonder-land");
            signIn.findViewById(R.id.signIn).performClick();
            assertTrue(MainScreen.waitUntil(signIn::isFinishing));
            assertTrue(MainScreen.waitUntil(() -> friendInTheConnections("bob")));
            // The token is read from Preference because the sign-in happened through the UI.
            assertTrue(friendOnTheServer(Preference.INSTANCE.getAccessToken(main), "bob"));
        }
    }

    @Test
    public void anUnknownCodeIsSaidToBeWrong() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedInWithUserData("alice", "wonder-land");
            // A code the server does not know.
            MainActivity main = MainScreen.open(link("no-such-code"));
            InvitationActivity invitation = Robolectric.buildActivity(InvitationActivity.class, follow(main)).setup().get();
            // The wrong-code container becomes shown.
            assertTrue(MainScreen.waitUntil(() -> invitation.findViewById(R.id.wrong_code_container).isShown()));
        }
    }
}
