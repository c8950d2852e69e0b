package authentication.signout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 9, sign out: the confirm dialog's Cancel keeps the session, only OK starts signing out. */
@RunWith(RobolectricTestRunner.class)
public class SignOutConfirmDialogTest {

    public static class Host extends AppCompatActivity implements SignOutListener {
        int confirmed;
        @Override public void onSignOutConfirmed() { confirmed++; }
        @Override public void signOutSuccess() { }
        @Override public void signOutError(Throwable error) { }
        @Override public void signOutOnUnsavedDataAvailable() { }
        @Override public void signOutWithBackup() { }
        @Override public void signOutWithoutBackup() { }
    }

    private static AlertDialog show(Host host) {
        SignOutConfirmDialog dialog = new SignOutConfirmDialog();
        dialog.show(host.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void cancelKeepsTheSessionAndOkStartsSigningOut() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        AlertDialog dialog = show(host);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(0, host.confirmed);

        show(host).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, host.confirmed);
    }
}
