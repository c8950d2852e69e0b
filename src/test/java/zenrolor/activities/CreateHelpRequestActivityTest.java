package zenrolor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.textfield.TextInputLayout;
import com.mapbox.mapboxsdk.geometry.LatLng;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 24, a help request's first step: title, type, details and coordinates are checked before step two. */
@RunWith(RobolectricTestRunner.class)
public class CreateHelpRequestActivityTest {

    private static Activity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateHelpRequestActivity.class)
                .putExtra(CreateXPointActivityBase.keyCoordinates, new LatLng(40.4155, -3.7074));
        Activity activity = Robolectric.buildActivity(CreateHelpRequestActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void next(Activity activity) {
        activity.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String snackbar(View view) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = snackbar(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    private static CharSequence error(Activity activity, int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getError();
    }

    private static int page(Activity activity) {
        return ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem();
    }

    @Test
    public void aTwoCharacterTitleIsRefused() {
        Activity activity = start();
        type(activity, R.id.et_title, "ab");
        next(activity);
        assertEquals(activity.getString(R.string.min_numbers_of_characters, "3"), error(activity, R.id.txt_input_layout_title).toString());
        assertEquals(0, page(activity));
    }

    @Test
    public void typeDetailsAndCoordinatesAreCheckedInTurnBeforeStepTwo() {
        Activity activity = start();
        type(activity, R.id.et_title, "Need a ride");
        next(activity);
        assertEquals(activity.getString(R.string.select_help_request_type), snackbar(activity.getWindow().getDecorView()));

        activity.findViewById(R.id.btn_select_type).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("key_result", "medical"));
        assertEquals("Medical help", ((TextView) activity.findViewById(R.id.txt_selected_type)).getText().toString());

        type(activity, R.id.et_details, "ok");
        next(activity);
        assertEquals(activity.getString(R.string.min_numbers_of_characters, "3"), error(activity, R.id.txt_input_layout_details).toString());

        type(activity, R.id.et_details, "To the hospital");
        type(activity, R.id.et_latitude, "north");
        next(activity);
        assertEquals(activity.getString(R.string.wrong_number_format), error(activity, R.id.layout_latitude).toString());
        type(activity, R.id.et_latitude, "90.5");
        next(activity);
        assertEquals(activity.getString(R.string.value_should_be_in_range, "-90.0", "90.0"), error(activity, R.id.layout_latitude).toString());
        assertEquals(0, page(activity));

        type(activity, R.id.et_latitude, "90");
        next(activity);
        assertNull(error(activity, R.id.layout_latitude));
        assertEquals(1, page(activity));
    }
}
