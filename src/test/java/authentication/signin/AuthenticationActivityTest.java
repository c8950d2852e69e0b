package authentication.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import com.google.android.material.textfield.TextInputLayout;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 4, sign in with username and password: both fields are required before any request. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {

    private static AuthenticationActivity signIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class)
                .setAction(AuthenticationActivity.actionSignInWithUsername);
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void anEmptyUsernameIsRefusedWithoutARequest() {
        AuthenticationActivity activity = signIn();
        ((EditText) activity.findViewById(R.id.password)).setText("secret1");
        activity.findViewById(R.id.signIn).performClick();

        assertEquals(activity.getString(R.string.username_is_required),
                ((TextInputLayout) activity.findViewById(R.id.usernameLayout)).getError().toString());
        assertTrue(activity.findViewById(R.id.signIn).isEnabled());
        assertTrue(activity.findViewById(R.id.username).isEnabled());
    }

    @Test
    public void typingClearsTheUsernameErrorAndAnEmptyPasswordIsRefused() {
        AuthenticationActivity activity = signIn();
        activity.findViewById(R.id.signIn).performClick();
        ((EditText) activity.findViewById(R.id.username)).setText("alice");
        assertNull(((TextInputLayout) activity.findViewById(R.id.usernameLayout)).getError());

        activity.findViewById(R.id.signIn).performClick();
        assertEquals(activity.getString(R.string.password_is_required),
                ((TextInputLayout) activity.findViewById(R.id.passwordLayout)).getError().toString());
        assertTrue(activity.findViewById(R.id.signIn).isEnabled());
    }
}
