/*
 * Picks the drawer's invite item on a signed-in main screen and waits for a share chooser. The
 * first test reads the shared link and takes the code after its prefix. It then asks the stub
 * server whose invitation that code is. The second test sends the app to the background as soon as
 * the invite dialog exists and still expects the chooser.
 */
package fragments.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.google.android.material.navigation.NavigationView;
import core.main.MainActivity;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.MainScreen;

/** Invite by link: the drawer's invitation is made on the server and its link handed to the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendDialogTest {

    @Test
    public void theDrawersInvitationIsSharedAsALinkToItsCode() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedInWithUserData("alice", "wonder-land");
            MainActivity activity = MainScreen.open(MainScreen.launcher());
            NavigationView drawer = activity.findViewById(R.id.navigationView);
            // The drawer's handler is called directly with the menu item, instead of opening the
            // drawer and clicking it.
            activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.inviteFriendEvent));

            // The main screen's own starts (its permission request) come first.
            Intent[] chooser = new Intent[1];
            // Each poll pops one started activity, so other starts are skipped until the chooser
            // appears; the one-element array carries the chooser out of the lambda.
            assertTrue(MainScreen.waitUntil(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null
                    && Intent.ACTION_CHOOSER.equals(chooser[0].getAction())));
            String link = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(link, link.startsWith("https://app.example/invite/"));
            String code = link.substring("https://app.example/invite/".length());
            // The API is called with no token, and the invitation's "from" user must be the user
            // who made it.
            assertEquals("alice", Calls.api(null, "v1/invite/get", "{\"code\":\"" + code + "\"}")
                    .getAsJsonObject().getAsJsonObject("from").get("username").getAsString());
        }
    }

    @Test
    public void anInvitationMadeWhileTheAppGoesToTheBackgroundIsStillShared() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedInWithUserData("alice", "wonder-land");
            MainActivity activity = MainScreen.open(MainScreen.launcher());
            NavigationView drawer = activity.findViewById(R.id.navigationView);
            activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.inviteFriendEvent));
            while (MainScreen.find(activity, InviteFriendDialog.class) == null) shadowOf(Looper.getMainLooper()).runOneTask();
            // The dialog was found by running main-looper tasks one at a time, so the app leaves
            // the foreground right after the dialog appears and before other queued tasks run.
            MainScreen.toBackground(activity);

            assertTrue(MainScreen.waitUntil(() -> {
                Intent next = shadowOf(activity).getNextStartedActivity();
                return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
            }));
        }
    }
}
