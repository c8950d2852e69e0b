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
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputLayout;
import java.util.function.Predicate;
import net.talrolor.xmap.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.Preference;
import utils.AppState;

/** Job 4, sign in with username and password: the required fields, then sign-in against the identity, API and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {

    @Before
    public void forgetTheViewModelFactoryOfAnEarlierApplication() throws Exception {
        AppState.forgetViewModelFactory();
    }

    private static AuthenticationActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class)
                .setAction(AuthenticationActivity.actionSignInWithUsername);
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static AuthenticationActivity signIn(String username, String password, Predicate<Activity> until)
            throws InterruptedException {
        AuthenticationActivity activity = open();
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.signIn).performClick();
        for (int i = 0; i < 300 && !until.test(activity); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void signingInStoresTheSessionRestartsTheSocketAndFinishes() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            AuthenticationActivity activity = signIn("alice", "wonder-land", Activity::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("alice", Preference.INSTANCE.getUsername(activity));
            assertNotNull(Preference.INSTANCE.getAccessToken(activity));
            String lastService = null;
            for (Intent service; (service = shadowOf(activity).getNextStartedService()) != null; ) {
                lastService = service.getAction();
            }
            assertEquals("restartSocket", lastService);
        }
    }

    @Test
    public void withABackupInTheCloudSignInOffersToRestoreIt() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Calls.putBackup("alice", "phone.json", "{\"channels\":[],\"messages\":[]}");

            String offer = RuntimeEnvironment.getApplication().getString(R.string.you_have_backup);
            AuthenticationActivity activity = signIn("alice", "wonder-land",
                    a -> a.findViewById(net.talrolor.calldoctors.R.id.description) != null);
            assertEquals(offer, ((TextView) activity.findViewById(net.talrolor.calldoctors.R.id.description)).getText().toString());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void aWrongPasswordIsToldAndKeepsTheFormOpen() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            AuthenticationActivity activity = signIn("alice", "not-her-password",
                    a -> ShadowDialog.getLatestDialog() != null);
            Dialog alert = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.invalid_username_or_password),
                    ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            assertFalse(activity.isFinishing());
            assertNull(Preference.INSTANCE.getAccessToken(activity));
        }
    }

    @Test
    public void anEmptyUsernameIsRefusedWithoutARequest() {
        AuthenticationActivity activity = open();
        ((EditText) activity.findViewById(R.id.password)).setText("secret1");
        activity.findViewById(R.id.signIn).performClick();

        assertEquals(activity.getString(R.string.username_is_required),
                ((TextInputLayout) activity.findViewById(R.id.usernameLayout)).getError().toString());
        assertTrue(activity.findViewById(R.id.signIn).isEnabled());
        assertTrue(activity.findViewById(R.id.username).isEnabled());
    }

    @Test
    public void typingClearsTheUsernameErrorAndAnEmptyPasswordIsRefused() {
        AuthenticationActivity activity = open();
        activity.findViewById(R.id.signIn).performClick();
        ((EditText) activity.findViewById(R.id.username)).setText("alice");
        assertNull(((TextInputLayout) activity.findViewById(R.id.usernameLayout)).getError());

        activity.findViewById(R.id.signIn).performClick();
        assertEquals(activity.getString(R.string.password_is_required),
                ((TextInputLayout) activity.findViewById(R.id.passwordLayout)).getError().toString());
        assertTrue(activity.findViewById(R.id.signIn).isEnabled());
    }
}
