package core.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import activities.OutOfDateVersionActivity;
import android.app.Application;
import android.content.Intent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.Preference;

/**
 * Jobs 2 and 3: the forced-update check (an up-to-date build goes on; a newer release leads to the update screen and
 * its store page), and the session's token refresh against the identity stand-in, which registers the push token.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupViewModelTest {

    private static Intent check(StartupViewModel startup) throws InterruptedException {
        Intent[] update = new Intent[1];
        startup.checkForNewVersion(intent -> {
            update[0] = intent;
            return null;
        });
        for (int i = 0; i < 60 && update[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return update[0];
    }

    @Test
    public void aNewerReleaseOpensTheUpdateScreenWhoseButtonOpensTheStorePage() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            StartupViewModel startup = new StartupViewModel(RuntimeEnvironment.getApplication());
            assertNull(check(startup));

            servers.release("1.3.0", 50);
            Intent update = check(startup);
            assertEquals(OutOfDateVersionActivity.class.getName(), update.getComponent().getClassName());
            assertEquals("1.3.0", update.getStringExtra("keyVersion"));

            OutOfDateVersionActivity screen = Robolectric.buildActivity(OutOfDateVersionActivity.class, update).setup().get();
            screen.findViewById(R.id.goToPlayMarket).performClick();
            Intent store = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(update.getStringExtra("keyUrl"), store.getDataString());
        }
    }

    @Test
    public void theStoredRefreshTokenIsTradedForNewTokens() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Application app = RuntimeEnvironment.getApplication();
            JsonObject tokens = Calls.passwordGrant("alice", "wonder-land");
            String refresh = tokens.get("refresh_token").getAsString();
            Preference.INSTANCE.setTokenEndPoint(app, "https://id.service.example/identity/connect/token");
            Preference.INSTANCE.setAccessToken(app, tokens.get("access_token").getAsString());
            Preference.INSTANCE.setRefreshToken(app, refresh);

            new StartupViewModel(app).refreshToken();
            for (int i = 0; i < 100 && refresh.equals(Preference.INSTANCE.getRefreshToken(app)); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertNotEquals(refresh, Preference.INSTANCE.getRefreshToken(app));
            assertNotEquals(tokens.get("access_token").getAsString(), Preference.INSTANCE.getAccessToken(app));

            // The fresh session registers this install's push token with the message service.
            String pushToken = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
            Intent registration = null;
            for (int i = 0; i < 100 && registration == null; i++) {
                Intent started = shadowOf(app).getNextStartedService();
                if (started != null && "registerFCMToken".equals(started.getAction())) registration = started;
                else if (started == null) Thread.sleep(50);
            }
            assertEquals(pushToken, registration.getStringExtra("token"));
        }
    }
}
