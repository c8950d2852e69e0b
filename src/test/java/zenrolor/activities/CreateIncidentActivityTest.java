package zenrolor.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.textfield.TextInputLayout;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 25, reporting an incident: the first step refuses a title shorter than three characters. */
@RunWith(RobolectricTestRunner.class)
public class CreateIncidentActivityTest {

    @Test
    public void aTwoCharacterTitleKeepsTheReportOnStepOne() {
        Activity activity = Robolectric.buildActivity(CreateIncidentActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.et_title)).setText("ab");
        activity.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.min_numbers_of_characters, "3"),
                ((TextInputLayout) activity.findViewById(R.id.txt_input_layout_title)).getError().toString());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
    }
}
