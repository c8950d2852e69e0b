package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Add a connection (job 49): an empty name is refused, a typed one is handed back trimmed. */
@RunWith(RobolectricTestRunner.class)
public class AddContactActivityTest {

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void anEmptyNameIsRefusedAndATypedOneIsReturnedTrimmed() {
        AddContactActivity activity = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.search);
        View add = activity.findViewById(mlib.R.id.add);

        search.setText("   ");
        add.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.unable_to_add_empty_contact)));
        assertFalse(activity.isFinishing());

        search.setText(" bob ");
        add.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("bob", shadowOf(activity).getResultIntent().getStringExtra(AddContactActivity.keyUsername));
    }
}
