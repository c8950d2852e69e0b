package posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputLayout;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 40, creating a post: a title and a description are required before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class PostsActivityTest {

    private static Activity newPost() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostsActivity.class)
                .putExtra(PostsActivity.ACTION, PostsActivity.NEW_POST);
        return Robolectric.buildActivity(PostsActivity.class, intent).setup().get();
    }

    private static String snackbar(View view) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = snackbar(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    private static CharSequence error(Activity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    private static void save(Activity activity) {
        activity.findViewById(net.talrolor.calldoctors.R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anEmptyTitleAndDescriptionAreFlaggedAndNothingIsSent() {
        Activity activity = newPost();
        save(activity);

        String empty = activity.getString(R.string.addfunds_error_empty);
        assertEquals(empty, error(activity, R.id.txt_input_layout_title).toString());
        assertEquals(empty, error(activity, R.id.txt_input_layout_details).toString());
        assertEquals(activity.getString(R.string.addfunds_continue_error), snackbar(activity.getWindow().getDecorView()));
        assertTrue(activity.findViewById(net.talrolor.calldoctors.R.id.save_button).isEnabled());
    }

    @Test
    public void aBlankTitleIsEmptyAndLeavingTheFieldFlagsIt() {
        Activity activity = newPost();
        TextView title = activity.findViewById(R.id.txt_title);
        TextView details = activity.findViewById(R.id.et_details);
        title.requestFocus();
        details.requestFocus();
        assertEquals(activity.getString(R.string.addfunds_error_empty), error(activity, R.id.txt_input_layout_title).toString());
        title.requestFocus();
        assertNull(error(activity, R.id.txt_input_layout_title));

        title.setText("   ");
        details.setText("Fresh bread every morning");
        save(activity);
        assertEquals(activity.getString(R.string.addfunds_error_empty), error(activity, R.id.txt_input_layout_title).toString());
        assertNull(error(activity, R.id.txt_input_layout_details));
    }
}
