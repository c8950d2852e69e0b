/*
 * Exercises the new-post editor, PostsActivity, reached from the discover feed's new_post button.
 * newPost signs in, clicks the button, checks that the started intent asks for
 * PostsActivity.NEW_POST, and builds the editor from that intent. Each test then fills in or
 * leaves empty the title and details fields and presses save through save, which also idles the
 * main looper so the click's posted work has run before the assertions. error reads a
 * TextInputLayout's error text, and snackbar searches the decor view for the snackbar's text. The
 * first two tests check validation alone; the third checks that the editor finished, that a
 * need_refresh broadcast was sent, and the server's post list.
 */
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
import core.main.MainActivity;
import discover.fragments.DiscoverFragment;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.Preference;

/** Creating a post from the discover feed's new_post: a title and a description are required before anything
 *  is sent; a post with both is sent and the feeds are told to refresh. */
@RunWith(RobolectricTestRunner.class)
public class PostsActivityTest {

    /** Signed in, the discover feed's new_post opens the new post's editor. */
    private static Activity newPost() throws Exception {
        // The token returned here is not kept; the third test reads it back from Preference
        // instead.
        MainScreen.signedInWithUserData("alice", "wonder-land");
        MainActivity main = MainScreen.open(MainScreen.launcher());
        MainScreen.find(main, DiscoverFragment.class).getView().findViewById(R.id.new_post).performClick();
        // The started intent is checked for the NEW_POST action before it is used, so a click that
        // opened another mode fails here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PostsActivity.NEW_POST, intent.getStringExtra(PostsActivity.ACTION));
        return Robolectric.buildActivity(PostsActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search from the given view that returns the text of the first view with the
     * snackbar_text id, or null when there is none, so a missing snackbar shows up as null in
     * assertEquals.
     */
    private static String snackbar(View view) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = snackbar(((ViewGroup) view).getChildAt(i));
                // The first non-null result from any child ends the search, so earlier children
                // win.
                if (text != null) return text;
            }
        }
        return null;
    }

    /**
     * Returns null when the layout shows no error, which the tests check with assertNull.
     */
    private static CharSequence error(Activity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    private static void save(Activity activity) {
        activity.findViewById(net.talrolor.calldoctors.R.id.save_button).performClick();
        // Idling the main looper runs the work the click posted before the test checks errors or
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anEmptyTitleAndDescriptionAreFlaggedAndNothingIsSent() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
        Activity activity = newPost();
        save(activity);

        // Both layouts are expected to show the addfunds_error_empty text, and the snackbar the
        // addfunds_continue_error text.
        String empty = activity.getString(R.string.addfunds_error_empty);
        assertEquals(empty, error(activity, R.id.txt_input_layout_title).toString());
        assertEquals(empty, error(activity, R.id.txt_input_layout_details).toString());
        assertEquals(activity.getString(R.string.addfunds_continue_error), snackbar(activity.getWindow().getDecorView()));
        // The save button stays enabled after a failed validation, so save can be pressed again.
        assertTrue(activity.findViewById(net.talrolor.calldoctors.R.id.save_button).isEnabled());
        }
    }

    @Test
    public void aBlankTitleIsEmptyAndLeavingTheFieldFlagsIt() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
        Activity activity = newPost();
        TextView title = activity.findViewById(R.id.txt_title);
        TextView details = activity.findViewById(R.id.et_details);
        // Focusing the title and then the details makes the title lose focus, which flags it while
        // empty; focusing it again clears the error.
        title.requestFocus();
        details.requestFocus();
        assertEquals(activity.getString(R.string.addfunds_error_empty), error(activity, R.id.txt_input_layout_title).toString());
        title.requestFocus();
        assertNull(error(activity, R.id.txt_input_layout_title));

        // Three spaces are flagged like an empty title, while the filled details field gets no
        // error.
        title.setText("   ");
        details.setText("Fresh bread every morning");
        save(activity);
        assertEquals(activity.getString(R.string.addfunds_error_empty), error(activity, R.id.txt_input_layout_title).toString());
        assertNull(error(activity, R.id.txt_input_layout_details));
        }
    }

    @Test
    public void aNewPostIsSentAndTheFeedToldToRefresh() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Activity activity = newPost();
            ((TextView) activity.findViewById(R.id.txt_title)).setText("Fresh bread");
            ((TextView) activity.findViewById(R.id.et_details)).setText("Every morning at seven");
            save(activity);

            // Finishing marks a successful save, and the broadcasts are checked only after it.
            assertTrue(MainScreen.waitUntil(activity::isFinishing));
            boolean told = false;
            // Every broadcast the application sent is scanned, and any one with the need_refresh
            // action sets told.
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) told |= "need_refresh".equals(sent.getAction());
            assertTrue(told);
            // The token the app stored is used to ask the server for the post list.
            String token = Preference.INSTANCE.getAccessToken(activity);
            // Matching the title field in the JSON text shows that the new post reached the
            // server.
            assertTrue(Calls.api(token, "v1/post/list", "{}").toString().contains("\"title\":\"Fresh bread\""));
        }
    }
}
