/*
 * Tests signing out from the drawer of a signed-in main screen against the local servers.
 * signedInMainScreen() waits until the app has registered a push token for alice, and confirm()
 * opens the sign-out dialog. Each test then presses one of the dialog's buttons and watches the
 * session, the stored access token, the drawer's items and the push tokens the servers hold. The
 * tests share the app's root database, so it is forgotten after each one.
 */
package authentication.signout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import backup.BackupActivity;
import core.MyArea;
import core.main.MainActivity;
import entities.data.common.RecentMessage;
import java.util.concurrent.Executors;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import stubs.server.LocalServers;
import utils.AppState;
import utils.DBManager;
import utils.MainScreen;
import utils.Preference;

/** Sign out from the drawer: OK clears the session and the device's push token at the servers, and the drawer
 *  shows signed out; Cancel keeps the session; with a chat, a backup is offered first. */
@RunWith(RobolectricTestRunner.class)
public class SignOutConfirmDialogTest {

    /**
     * Drops the root database after each test, so a chat inserted by one test cannot make a later
     * test offer a backup.
     */
    @After
    public void closeTheChats() throws Exception {
        AppState.forgetRootDatabase();
    }

    /** Signed in, the main screen once its start has registered the push token. */
    private static MainActivity signedInMainScreen(LocalServers servers) throws Exception {
        MainScreen.signedIn("alice", "wonder-land");
        MainActivity main = MainScreen.open(MainScreen.launcher());
        // Waiting for the token first is what gives the later empty-token checks meaning.
        // Otherwise a token that was never registered would look like one that had been removed.
        assertTrue(MainScreen.waitUntil(() -> !servers.signalling().pushTokens("alice").isEmpty()));
        return main;
    }

    /** Drawer ▸ sign out: the confirm dialog. */
    private static AlertDialog confirm(MainActivity main) throws Exception {
        MainScreen.drawer(main, R.id.signOut);
        // Gives the dialog fragment time to be shown before its dialog and buttons are read.
        MainScreen.settle(100);
        return (AlertDialog) MainScreen.find(main, SignOutConfirmDialog.class).getDialog();
    }

    @Test
    public void signingOutClearsTheSessionAndThePushTokenAndTheDrawerShowsSignedOut() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity main = signedInMainScreen(servers);
            confirm(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // The sign-in item belongs to another module's resources, and it replaces the sign-out
            // item once the session is gone.
            assertTrue(MainScreen.waitUntil(() -> MainScreen.drawerShows(main, net.talrolor.calldoctors.R.id.signIn)));
            assertFalse(MainScreen.drawerShows(main, R.id.signOut));
            assertFalse(MyArea.Companion.isAuthenticated());
            assertNull(Preference.INSTANCE.getAccessToken(main));
            // The token is removed at the servers asynchronously, after the local state has
            // already changed, so this is polled too.
            assertTrue(MainScreen.waitUntil(() -> servers.signalling().pushTokens("alice").isEmpty()));
        }
    }

    @Test
    public void cancelKeepsTheSession() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity main = signedInMainScreen(servers);
            AlertDialog dialog = confirm(main);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Gives any asynchronous work time to run, so the checks below would see a sign-out
            // that Cancel had wrongly started.
            MainScreen.settle(500);

            assertFalse(dialog.isShowing());
            assertTrue(MyArea.Companion.isAuthenticated());
            assertTrue(MainScreen.drawerShows(main, R.id.signOut));
            assertFalse(servers.signalling().pushTokens("alice").isEmpty());
        }
    }

    @Test
    public void aSignOutThatEndsWhileTheAppIsInTheBackgroundStillSignsOut() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity main = signedInMainScreen(servers);
            confirm(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            while (MainScreen.find(main, SignOutProgressDialog.class) == null) shadowOf(Looper.getMainLooper()).runOneTask();
            ActivityController<?> controller = MainScreen.toBackground(main);

            // The session ends even while the screen is stopped. The drawer only shows the change
            // after the screen is started and resumed again.
            assertTrue(MainScreen.waitUntil(() -> !MyArea.Companion.isAuthenticated()));
            MainScreen.settle(300);
            controller.start().resume();
            assertTrue(MainScreen.waitUntil(() -> MainScreen.drawerShows(main, net.talrolor.calldoctors.R.id.signIn)));
        }
    }

    @Test
    public void withAChatSignOutOffersABackupFirstAndSignsOutAfterIt() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity main = signedInMainScreen(servers);
            // Stores one recent chat off the main thread, with get() waiting until it is written,
            // so the sign-out sees a chat and offers a backup first.
            Executors.newSingleThreadExecutor().submit(() -> DBManager.Root.INSTANCE.getInstance(main).getRecentMessageDao()
                    .insertSync(new RecentMessage("bob", 900L, 0, true, "Bob", null, null))).get();
            confirm(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, CreateBackupConfirmDialog.class) != null));
            ((AlertDialog) MainScreen.find(main, CreateBackupConfirmDialog.class).getDialog())
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // Takes the intent the main screen started for result with request code 1005, and runs
            // the backup screen from that same intent.
            ShadowActivity.IntentForResult backup = MainScreen.startedFor(main, 1005);
            BackupActivity activity = Robolectric.buildActivity(BackupActivity.class, backup.intent).setup().get();
            String created = activity.getString(R.string.backup_was_successfully_created);
            assertTrue(MainScreen.waitUntil(() -> activity.findViewById(net.talrolor.calldoctors.R.id.description) != null
                    && created.contentEquals(((TextView) activity.findViewById(net.talrolor.calldoctors.R.id.description)).getText())));
            // The user stays signed in while the backup runs; the sign-out only continues once the
            // result comes back to the main screen.
            assertTrue(MyArea.Companion.isAuthenticated());

            // Hands the backup screen's own result code back to the main screen, which is what
            // makes the sign-out finish.
            shadowOf(main).receiveResult(backup.intent, shadowOf(activity).getResultCode(), null);
            assertTrue(MainScreen.waitUntil(() -> MainScreen.drawerShows(main, net.talrolor.calldoctors.R.id.signIn)));
        }
    }
}
