package fragments.tabs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.AddContactActivity;

import android.app.Application;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import utils.AppState;

/** Connections (jobs 48-49): the list's add button and what comes back from the search. */
@RunWith(RobolectricTestRunner.class)
public class TabContactsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetRootDatabase() throws Exception {
        AppState.forgetRootDatabase();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private boolean refusedAfterTheSearchReturns(String username) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TabContactsFragment()).commitNow();
        activity.findViewById(R.id.image_add_connection).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddContactActivity.class.getName(), search.getComponent().getClassName());
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra(AddContactActivity.keyUsername, username));
        ShadowLooper.idleMainLooper();
        return shows(activity.getWindow().getDecorView(), app.getString(R.string.can_not_add_contact));
    }

    @Test
    public void addConnectionOpensTheSearchAndANamelessOrSignedOutResultIsNotAdded() {
        assertTrue(refusedAfterTheSearchReturns(""));
        assertTrue(refusedAfterTheSearchReturns("bob"));
    }
}
