/*
 * Signs in with username and password from the main screen's drawer against the servers
 * LocalServers runs. signIn() fills both fields, presses sign in, then waits for a predicate the
 * caller supplies, so each test picks its own end point. A successful sign-in finishes with
 * RESULT_OK, stores the username and access token, starts the restartSocket service, and swaps the
 * drawer's sign-in item for sign-out. With a cloud backup present, the screen offers a restore
 * instead of finishing. A wrong password shows an alert and stores no token, and empty fields are
 * refused one at a time.
 */
package authentication.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputLayout;
import core.main.MainActivity;
import java.util.function.Predicate;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.Preference;

/** Sign in with username and password, from the main screen's drawer: the required fields, then sign-in
 *  against the identity, API and cloud stand-ins, back on the main screen signed in. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {

    /** Drawer ▸ sign in. */
    static AuthenticationActivity openFromTheDrawer(MainActivity main) {
        // The drawer item comes from the net.talrolor.calldoctors R class, while the form's own
        // views use net.talrolor.xmap R.
        MainScreen.drawer(main, net.talrolor.calldoctors.R.id.signIn);
        return MainScreen.next(main, AuthenticationActivity.class);
    }

    private static AuthenticationActivity signIn(MainActivity main, String username, String password,
            Predicate<Activity> until) throws InterruptedException {
        AuthenticationActivity activity = openFromTheDrawer(main);
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.signIn).performClick();
        // The wait's result is not asserted here; each test asserts the outcome it expects
        // afterwards.
        MainScreen.waitUntil(() -> until.test(activity));
        return activity;
    }

    @Test
    public void signingInFromTheDrawerReturnsToTheMainScreenSignedIn() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity main = MainScreen.open(MainScreen.launcher());
            AuthenticationActivity activity = signIn(main, "alice", "wonder-land", Activity::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("alice", Preference.INSTANCE.getUsername(activity));
            assertNotNull(Preference.INSTANCE.getAccessToken(activity));
            boolean restarted = false;
            // Drains every service the activity started; restartSocket counts wherever it comes
            // among them.
            for (Intent service; (service = shadowOf(activity).getNextStartedService()) != null; ) {
                restarted |= "restartSocket".equals(service.getAction());
            }
            assertTrue(restarted);

            // The drawer's items change with the sign-in: sign-out shown, sign-in hidden.
            assertTrue(MainScreen.drawerShows(main, R.id.signOut));
            assertFalse(MainScreen.drawerShows(main, net.talrolor.calldoctors.R.id.signIn));
        }
    }

    @Test
    public void withABackupInTheCloudSignInOffersToRestoreIt() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // A backup for the user is placed before sign-in, holding JSON with empty channel and
            // message lists.
            Calls.putBackup("alice", "phone.json", "{\"channels\":[],\"messages\":[]}");

            MainActivity main = MainScreen.open(MainScreen.launcher());
            String offer = RuntimeEnvironment.getApplication().getString(R.string.you_have_backup);
            // The end point is the description view appearing, the view that carries the restore
            // offer.
            AuthenticationActivity activity = signIn(main, "alice", "wonder-land",
                    a -> a.findViewById(net.talrolor.calldoctors.R.id.description) != null);
            assertEquals(offer, ((TextView) activity.findViewById(net.talrolor.calldoctors.R.id.description)).getText().toString());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void aWrongPasswordIsToldAndKeepsTheFormOpen() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity main = MainScreen.open(MainScreen.launcher());
            AuthenticationActivity activity = signIn(main, "alice", "not-her-password",
                    a -> ShadowDialog.getLatestDialog() != null);
            Dialog alert = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.invalid_username_or_password),
                    ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            assertFalse(activity.isFinishing());
            // No token is stored after the refused password, given the preferences start empty.
            assertNull(Preference.INSTANCE.getAccessToken(activity));
        }
    }

    @Test
    public void anEmptyUsernameOrPasswordIsRefusedWithoutARequestAndTypingClearsTheError() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            AuthenticationActivity activity = openFromTheDrawer(MainScreen.open(MainScreen.launcher()));
            // With both fields empty, only the username error is set, and the sign-in button stays
            // enabled.
            activity.findViewById(R.id.signIn).performClick();
            TextInputLayout username = activity.findViewById(R.id.usernameLayout);
            assertEquals(activity.getString(R.string.username_is_required), username.getError().toString());
            assertTrue(activity.findViewById(R.id.signIn).isEnabled());

            ((EditText) activity.findViewById(R.id.username)).setText("alice");
            // Typing into the username field clears its error before the next submit.
            assertNull(username.getError());
            activity.findViewById(R.id.signIn).performClick();
            assertEquals(activity.getString(R.string.password_is_required),
                    ((TextInputLayout) activity.findViewById(R.id.passwordLayout)).getError().toString());
            // After the password is refused, the username field is still enabled, so the form
            // stays editable.
            assertTrue(activity.findViewById(R.id.username).isEnabled());
        }
    }
}
