package activities.call;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import entities.data.common.User;
import java.util.concurrent.TimeUnit;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import utils.Preference;

/** Outgoing call (job 44): the local checks before any call is placed. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void notBusy() {
        CallActivity.Companion.setBusy(false);
    }

    private OutgoingCallActivity call(String username) {
        User user = new User();
        user.setUsername(username);
        Intent intent = new Intent(app, OutgoingCallActivity.class).putExtra(OutgoingCallActivity.keyUser, user);
        return Robolectric.buildActivity(OutgoingCallActivity.class, intent).setup().get();
    }

    @Test
    public void callingYourOwnUsernamePlacesNoCallAndCloses() {
        Preference.INSTANCE.setUsername(app, "alice");
        Preference.INSTANCE.setAccessToken(app, "token");

        OutgoingCallActivity activity = call("alice");
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.root));
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAnAccessTokenTheCallScreenClosesAtOnce() {
        Preference.INSTANCE.setUsername(app, "alice");

        assertTrue(call("bob").isFinishing());
    }
}
