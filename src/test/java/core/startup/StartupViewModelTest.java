/*
 * Covers two things MainActivity does at startup. With release 1.3.0 published on the server, it
 * starts OutOfDateVersionActivity for request code 1003 with the version and a URL. That screen's
 * button opens the URL, and a cancelled result makes the main activity finish. Signed in as alice,
 * startup must replace the stored refresh token, load the user, and register the Firebase push
 * token with the server. It must also start a service with action "registerFCMToken" that carries
 * the same token.
 */
package core.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.OutOfDateVersionActivity;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.google.firebase.iid.FirebaseInstanceId;
import core.main.MainActivity;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.Preference;

/**
 * As the main screen's start runs them once it is ready: the forced-update check (a newer release leads to
 * the update screen and its store page, and leaving that screen closes the app), and the session's upkeep (the token
 * refresh, the user's data, the push token registered with the message service and the signalling stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class StartupViewModelTest {

    @Test
    public void aNewerReleaseOpensTheUpdateScreenAndLeavingItClosesTheApp() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // Published before launch so the startup version check already sees the newer release.
            servers.release("1.3.0", 50);
            MainActivity main = MainScreen.open(MainScreen.launcher());
            // Finds the activity started for result with request code 1003; the result below is
            // matched to that same intent.
            ShadowActivity.IntentForResult update = MainScreen.startedFor(main, 1003);
            assertEquals(OutOfDateVersionActivity.class.getName(), update.intent.getComponent().getClassName());
            assertEquals("1.3.0", update.intent.getStringExtra("keyVersion"));

            // Robolectric records started activities without launching them, so the update screen
            // is built by hand from the recorded intent.
            OutOfDateVersionActivity screen = Robolectric.buildActivity(OutOfDateVersionActivity.class, update.intent)
                    .setup().get();
            screen.findViewById(R.id.goToPlayMarket).performClick();
            Intent store = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The store page opened is exactly the keyUrl extra the main activity put in the
            // intent.
            assertEquals(update.intent.getStringExtra("keyUrl"), store.getDataString());

            // A RESULT_CANCELED for that request stands for the user leaving the update screen,
            // after which the main activity must be finishing.
            shadowOf(main).receiveResult(update.intent, Activity.RESULT_CANCELED, null);
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void theStoredSessionIsRenewedAndThePushTokenRegistered() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Application app = RuntimeEnvironment.getApplication();
            MainScreen.signedIn("alice", "wonder-land");
            // Captured before launch, so the assertNotEquals below shows that startup stored a new
            // refresh token.
            String refresh = Preference.INSTANCE.getRefreshToken(app);
            MainActivity main = MainScreen.open(MainScreen.launcher());

            String pushToken = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
            // The server keeps alice's push tokens as a map; the device's token must appear among
            // its values.
            assertTrue(MainScreen.waitUntil(() -> servers.signalling().pushTokens("alice").containsValue(pushToken)));
            assertNotEquals(refresh, Preference.INSTANCE.getRefreshToken(app));
            assertTrue(MainScreen.waitUntil(() -> Preference.INSTANCE.getUser(app) != null));
            assertEquals("alice", Preference.INSTANCE.getUser(app).getUsername());
            Intent registration = null;
            // Drains every service start recorded on the application and keeps the last one with
            // action "registerFCMToken"; if there is none, registration stays null and the next
            // line fails.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if ("registerFCMToken".equals(started.getAction())) registration = started;
            }
            assertEquals(pushToken, registration.getStringExtra("token"));
        }
    }
}
