/*
 * Builds SCActivity directly from an intent and exercises the bundle URL dialog opened from its
 * settings menu item. open() sets Data's bundle URL first, and the dialog shows it as its starting
 * text. An empty entry submitted with the keyboard's done action is refused, and nothing is stored
 * or started. A new URL submitted with the positive button is saved in Preferences and starts
 * SyncActivity with that URL, the title and xMap false, and the screen finishes.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.textfield.TextInputLayout;
import entries.Data;
import entries.Preferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** An open xSite's bundle URL setting: an empty URL is refused, a new one is stored and synced. Only a site
 *  opened outside the map (keyXMap false) has the setting, and no screen of the app opens one so: it starts here. */
@RunWith(RobolectricTestRunner.class)
public class SCActivityTest {

    /**
     * Data's bundle URL is set before setup() so the screen's dialog finds it already in place.
     */
    private static SCActivity open(boolean fromXMap) {
        Data.INSTANCE.setBundleUrl("https://xsites.example/sites/shop");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SCActivity.class)
                .putExtra("keyTitle", "Shop")
                .putExtra("keyXMap", fromXMap);
        return Robolectric.buildActivity(SCActivity.class, intent).setup().get();
    }

    @Test
    public void anEmptyBundleUrlIsRefusedAndANewOneIsStoredAndSynced() {
        SCActivity activity = open(false);
        shadowOf(activity).clickMenuItem(bundle.R.id.settings);
        // Idling the main looper lets the dialog opened from the menu be shown before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView input = dialog.findViewById(bundle.R.id.textInput);
        assertEquals("https://xsites.example/sites/shop", input.getText().toString());

        input.setText("");
        // The keyboard's done action also submits; with empty text it sets required_field as the
        // layout's error.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(activity.getString(bundle.R.string.required_field),
                ((TextInputLayout) dialog.findViewById(bundle.R.id.textInputLayout)).getError().toString());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A null stored URL shows the refused entry wrote nothing, given no URL was stored before
        // the test.
        assertNull(Preferences.INSTANCE.getBundleUrl(activity));

        input.setText("https://xsites.example/sites/cafe");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive click's saving and activity start are run by idling the looper before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://xsites.example/sites/cafe", Preferences.INSTANCE.getBundleUrl(activity));
        Intent sync = shadowOf(activity).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), sync.getComponent().getClassName());
        assertEquals("https://xsites.example/sites/cafe", sync.getStringExtra(SyncActivity.extraBundleUrl));
        assertEquals("Shop", sync.getStringExtra(SyncActivity.extraTitle));
        // The default passed is true, so a false result proves the extra was sent as false rather
        // than left out.
        assertFalse(sync.getBooleanExtra(SyncActivity.extraXMap, true));
        assertTrue(activity.isFinishing());
    }
}
