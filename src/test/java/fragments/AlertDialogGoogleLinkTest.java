/*
 * Drives the coordinate dialog behind the address step's help link. open taps the help span and
 * returns the new dialog, and paste types a link into it and confirms. The test feeds several
 * malformed links, and each one must raise the parse-error snackbar and leave the latitude field
 * untouched. It then checks the close button and finally a full place link that carries an @
 * segment.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrolor.activities.CreateBusinessActivityTest.page;
import static zenrolor.activities.CreateBusinessActivityTest.snackbar;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import java.time.Duration;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.LocalServers;
import utils.MainScreen;
import zenrolor.activities.CreateBusinessActivity;
import zenrolor.activities.CreateBusinessActivityTest;

/** The Google Maps link picker of the business wizard's address step: a pasted link gives the step its
 *  coordinates and the address there, anything else the error. */
@RunWith(RobolectricTestRunner.class)
public class AlertDialogGoogleLinkTest {

    private static AlertDialog open(CreateBusinessActivity wizard) {
        // Keeping the previous dialog lets the assertion below prove that the tap opened a new one
        // rather than returning a stale dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        CreateBusinessActivityTest.tapAddressHelp(wizard, R.string.address_info_span_two);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void paste(CreateBusinessActivity wizard, String link) {
        AlertDialog dialog = open(wizard);
        ((TextView) dialog.findViewById(R.id.text_input_coordinate)).setText(link);
        dialog.findViewById(R.id.btnConfirm).performClick();
        // Runs the work that the confirm click posted, so the dismissal and any snackbar are in
        // place before the checks.
        ShadowLooper.idleMainLooper();
        // The dialog closes on confirm whether or not the link parses.
        assertFalse(dialog.isShowing());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aPastedMapsLinkSetsTheCoordinatesAndOtherLinksGiveTheError() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            CreateBusinessActivity wizard = CreateBusinessActivityTest.atTheAddressStep();
            View address = page(wizard, 1);
            String latitude = text(address, R.id.et_latitude);
            for (String link : new String[] {"", "https://www.google.com/maps/place/Puerta+del+Sol",
                    "https://www.google.com/maps/@40.4168,-3.7038", "https://www.google.com/maps/@40.4168,-3.7038z",
                    "https://www.google.com/maps/@north,west,6z"}) {
                // The last message times out first.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                // No snackbar may be left over from the previous round, or the wait below could
                // pass on the old error.
                assertNull(snackbar(wizard.getWindow().getDecorView()));
                paste(wizard, link);
                // The link serves as the failure message, so a failure names the input that gave
                // no error.
                assertTrue(link, MainScreen.waitUntil(() -> "Failed to parse link!".equals(snackbar(wizard.getWindow().getDecorView()))));
                assertEquals(latitude, text(address, R.id.et_latitude));
            }
            AlertDialog dialog = open(wizard);
            dialog.findViewById(R.id.btn_close).performClick();
            assertFalse(dialog.isShowing());

            // The coordinates come from the @ segment, and the zoom and data parts that follow it
            // do not reach the two fields.
            paste(wizard, "https://www.google.com/maps/place/Puerta+del+Sol/@40.4168,-3.7038,17z/data=!3m1!4b1");
            assertEquals("40.4168", text(address, R.id.et_latitude));
            assertEquals("-3.7038", text(address, R.id.et_longitude));
            // The step looks the address up there.
            assertTrue(MainScreen.waitUntil(() -> text(address, R.id.et_street).equals("Puerta del Sol")));
        }
    }
}
