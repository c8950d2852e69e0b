package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import activities.TempActivity;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import java.util.ArrayList;
import java.util.List;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 82, the Google Maps link picker: a pasted link gives its coordinates, anything else an error. */
@RunWith(RobolectricTestRunner.class)
public class AlertDialogGoogleLinkTest {

    private final List<Object[]> answers = new ArrayList<>();

    private AlertDialog open() {
        TempActivity activity = Robolectric.buildActivity(TempActivity.class).setup().get();
        AlertDialog dialog = new AlertDialogGoogleLink(activity).create((latitude, longitude, error) -> {
            answers.add(new Object[] {latitude, longitude, error});
            return kotlin.Unit.INSTANCE;
        });
        dialog.show();
        return dialog;
    }

    private Object[] paste(String link) {
        AlertDialog dialog = open();
        ((TextView) dialog.findViewById(R.id.text_input_coordinate)).setText(link);
        dialog.findViewById(R.id.btnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return answers.get(answers.size() - 1);
    }

    @Test
    public void aPastedMapsLinkGivesItsLatitudeAndLongitude() {
        Object[] answer = paste("https://www.google.com/maps/place/Puerta+del+Sol/@40.4168,-3.7038,17z/data=!3m1!4b1");
        assertEquals(40.4168, (Double) answer[0], 1e-9);
        assertEquals(-3.7038, (Double) answer[1], 1e-9);
        assertNull(answer[2]);
    }

    @Test
    public void linksWithoutNumericCoordinatesAndZoomGiveTheError() {
        for (String link : new String[] {"", "https://www.google.com/maps/place/Puerta+del+Sol",
                "https://www.google.com/maps/@40.4168,-3.7038", "https://www.google.com/maps/@40.4168,-3.7038z",
                "https://www.google.com/maps/@north,west,6z"}) {
            Object[] answer = paste(link);
            assertEquals(link, "Failed to parse link!", answer[2]);
            assertEquals(0.0, (Double) answer[0], 0.0);
            assertEquals(0.0, (Double) answer[1], 0.0);
        }

        AlertDialog dialog = open();
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(5, answers.size());
    }
}
