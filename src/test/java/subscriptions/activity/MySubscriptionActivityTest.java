package subscriptions.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import core.MyArea;
import java.util.function.BooleanSupplier;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.Preference;

/** Jobs 70 and 72, my plan and cancelling it, against the API stand-in, where no plan is free. */
@RunWith(RobolectricTestRunner.class)
public class MySubscriptionActivityTest {

    private static void signIn(String username, String password) throws Exception {
        String token = Calls.passwordGrant(username, password).get("access_token").getAsString();
        Preference.INSTANCE.setAccessToken(RuntimeEnvironment.getApplication(), token);
        MyArea.Companion.setAccessToken(token);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String status(MySubscriptionActivity activity) {
        return ((TextView) activity.findViewById(R.id.textStatus)).getText().toString();
    }

    @Test
    public void anActivePlanIsShownAndCancelled() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            servers.setPlan("alice", "professional", 10);
            signIn("alice", "wonder-land");
            MySubscriptionActivity activity = Robolectric.buildActivity(MySubscriptionActivity.class).setup().get();
            waitFor(() -> status(activity).equals("Active"));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonUpgrade).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonDowngrade).getVisibility());

            activity.findViewById(R.id.buttonCancel).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> status(activity).equals("Cancelled"));
            assertEquals("Cancelled", status(activity));
            assertEquals(View.GONE, activity.findViewById(R.id.buttonCancel).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonReactivate).getVisibility());
        }
    }

    @Test
    public void withoutAPlanEveryPlanIsOfferedToActivateAndNoneIsGivenFree() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            signIn("bob", "builder-42");
            MySubscriptionActivity activity = Robolectric.buildActivity(MySubscriptionActivity.class).setup().get();
            waitFor(() -> activity.findViewById(R.id.buttonActivate).getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(R.string.plan_no_active_plan_label),
                    ((TextView) activity.findViewById(R.id.name)).getText().toString());
            activity.findViewById(R.id.buttonActivate).performClick();
            Intent plans = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlansActivity.class.getName(), plans.getComponent().getClassName());

            // The starter plan, which the app shows as free until the server's prices arrive, is refused.
            PlansActivity list = Robolectric.buildActivity(PlansActivity.class, plans).setup().get();
            RecyclerView offered = list.findViewById(R.id.recyclerView);
            waitFor(() -> offered.getChildCount() > 0);
            offered.getChildAt(0).findViewById(R.id.buttonSelect).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals("this plan is not free",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            assertFalse(list.isFinishing());
        }
    }
}
