/*
 * Drives the registration screen opened from the main screen's drawer through both of its steps
 * against the local servers. Each test starts the servers, opens the screen with register(), types
 * into the fields, clicks the step's button and then reads the error shown on a TextInputLayout
 * through error(). The first step (username, password) has to pass before the second step's fields
 * (first name, last name, e-mail) exist at all. So tests on the second step first submit a valid
 * first step and wait for first_name to appear.
 */
package authentication.signin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import authentication.signin.AuthenticationActivity;
import com.google.android.material.textfield.TextInputLayout;
import core.main.MainActivity;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.Preference;

/**
 * Register from the main screen's drawer: an account made through the identity stand-in and signed in; the username and password checks of
 * the first step and the name and e-mail checks of the second.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpFragmentTest {

    /** Drawer ▸ register. */
    private static AuthenticationActivity register() throws Exception {
        // The app is started from its launcher intent, and the register item of the drawer opens
        // the authentication screen.
        MainActivity main = MainScreen.open(MainScreen.launcher());
        MainScreen.drawer(main, R.id.register);
        AuthenticationActivity activity = MainScreen.next(main, AuthenticationActivity.class);
        // Runs pending main-thread work so the first step's fragment is attached before its fields
        // are looked up.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Returns null when the layout shows no error, so callers can compare against null or test for
     * it directly.
     */
    private static String error(AuthenticationActivity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Submits the first step with the given values and returns the username error if there is one,
     * otherwise the password error. Local checks never disable the button, which the assertion
     * confirms after each click. The username is looked at first, so when both fields are wrong
     * only its message comes back.
     */
    private static String next(AuthenticationActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btn_next).performClick();
        assertTrue(activity.findViewById(R.id.btn_next).isEnabled());
        return error(activity, R.id.usernameLayout) != null
                ? error(activity, R.id.usernameLayout) : error(activity, R.id.passwordLayout);
    }

    @Test
    public void aNewAccountIsRegisteredAndSignedIn() throws Exception {
        // The servers are closed at the end of each try block, so no account made here carries
        // into the next test.
        try (LocalServers servers = LocalServers.start()) {
            AuthenticationActivity activity = register();
            ((EditText) activity.findViewById(R.id.username)).setText("carol");
            ((EditText) activity.findViewById(R.id.password)).setText("secret1");
            activity.findViewById(R.id.btn_next).performClick();
            // The second step only appears once the first step has been accepted, so the test
            // waits for its first-name field.
            MainScreen.waitUntil(() -> activity.findViewById(R.id.first_name) != null);

            fill(activity, "Carol", "Jones", "carol@mail.example");
            // A completed registration finishes the screen with RESULT_OK and stores the new
            // username, which signs the user in.
            MainScreen.waitUntil(activity::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("carol", Preference.INSTANCE.getUsername(activity));
        }
    }

    @Test
    public void aTakenUsernameKeepsTheFirstStepWithTheServersMessage() throws Exception {
        // The local servers already know "alice", so registering that name is refused by the
        // server, not by a local check.
        try (LocalServers servers = LocalServers.start()) {
            AuthenticationActivity activity = register();
            activity.findViewById(R.id.username).requestFocus();
            ((EditText) activity.findViewById(R.id.username)).setText("alice");
            ((EditText) activity.findViewById(R.id.password)).setText("secret1");
            activity.findViewById(R.id.btn_next).performClick();
            // The message arrives asynchronously from the server, so the test polls for it instead
            // of reading it straight after the click.
            MainScreen.waitUntil(() -> error(activity, R.id.usernameLayout) != null);
            assertEquals("This username is already taken", error(activity, R.id.usernameLayout));
            // A refused username leaves the screen on the first step, so the second step's field
            // does not exist.
            assertNull(activity.findViewById(R.id.first_name));
        }
    }

    @Test
    public void usernameAndPasswordRules() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // Every call reuses the same screen. Each one sets both fields again, so only the
            // value under test is wrong. For example, "ab" is too short a username, a hyphen or a
            // space breaks the character rules, "abc12" (5 characters) is too short a password and
            // the 36-character password is too long.
            AuthenticationActivity activity = register();
            assertEquals(activity.getString(R.string.the_username_must_be_at_least), next(activity, "ab", "secret1"));
            assertEquals(activity.getString(R.string.required_field), next(activity, "", "secret1"));
            assertEquals(activity.getString(R.string.required_field_username), next(activity, "al-ice", "secret1"));
            assertEquals(activity.getString(R.string.required_field_password), next(activity, "alice", "sec ret1"));
            assertEquals(activity.getString(R.string.the_password_must_be_at_least), next(activity, "alice", "abc12"));
            assertEquals(activity.getString(R.string.the_password_must_be_no_longer_than),
                    next(activity, "alice", "a123456789b123456789c123456789d12345"));
        }
    }

    @Test
    public void leavingTheUsernameFieldTooShortMarksItAndReturningClearsIt() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            AuthenticationActivity activity = register();
            // Validation here runs on focus change, not on a click: moving focus to the password
            // field checks the username, and giving focus back to the username removes its error.
            EditText username = activity.findViewById(R.id.username);
            username.requestFocus();
            username.setText("ab");
            activity.findViewById(R.id.password).requestFocus();
            assertEquals(activity.getString(R.string.the_username_must_be_at_least), error(activity, R.id.usernameLayout));

            username.requestFocus();
            assertEquals(null, error(activity, R.id.usernameLayout));
        }
    }

    @Test
    public void theSecondStepChecksNamesAndEmailInOrder() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            AuthenticationActivity activity = register();
            ((EditText) activity.findViewById(R.id.username)).setText("dave");
            ((EditText) activity.findViewById(R.id.password)).setText("secret1");
            activity.findViewById(R.id.btn_next).performClick();
            MainScreen.waitUntil(() -> activity.findViewById(R.id.first_name) != null);

            // The fields are checked in order and one at a time. "Al" fails the first name, then
            // with "Alice" the first-name error goes away and "Sm" fails the last name. With both
            // names valid, "al@mail", which has no dot after the @, fails the e-mail check.
            fill(activity, "Al", "Smith", "al@mail.example");
            assertEquals(activity.getString(R.string.the_first_name_must_be_at_least), error(activity, R.id.first_name_layout));

            fill(activity, "Alice", "Sm", "al@mail.example");
            assertEquals(null, error(activity, R.id.first_name_layout));
            assertEquals(activity.getString(R.string.the_last_name_must_be_at_least), error(activity, R.id.last_name_layout));

            fill(activity, "Alice", "Smith", "al@mail");
            assertEquals(activity.getString(R.string.please_enter_a_valid_email_address), error(activity, R.id.email_layout));
            // A rejected second step leaves the register button usable for another try.
            assertTrue(activity.findViewById(R.id.btn_register).isEnabled());
        }
    }

    /**
     * Fills the three second-step fields and clicks register. This only works after the first step
     * has been accepted, because before that the fields are missing.
     */
    private static void fill(AuthenticationActivity activity, String first, String last, String email) {
        ((EditText) activity.findViewById(R.id.first_name)).setText(first);
        ((EditText) activity.findViewById(R.id.last_name)).setText(last);
        ((EditText) activity.findViewById(R.id.email_register)).setText(email);
        activity.findViewById(R.id.btn_register).performClick();
    }
}
