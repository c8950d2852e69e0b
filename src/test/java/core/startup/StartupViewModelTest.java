package core.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import activities.OutOfDateVersionActivity;
import android.content.Intent;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.LocalServers;

/** Job 2, the forced-update check: an up-to-date build goes on; a newer release leads to the update screen and its store page. */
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
}
