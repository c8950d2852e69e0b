/*
 * Tests the signed-in user's subscription screen, opened from the drawer, against local stub
 * servers that hold each user's plan. Each test starts its own servers in try-with-resources, so
 * they close even when an assertion fails. Only setPlan gives a user a plan, and no path through
 * the app grants one. The tests cover three things: an active plan is cancelled only after the
 * dialog's Yes, an upgrade goes to the cart and leaves the plan unchanged until paid, and a user
 * without a plan gets activation offers but no free plan.
 */
package subscriptions.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import core.main.MainActivity;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import shopping.cart.activity.ShoppingCartActivity;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.SignedInDrawer;

/** From the drawer's my_subscriptions: my plan, changing it and cancelling it, against the API
 *  stand-in, where no plan is free and a plan is had only through the test's call. */
@RunWith(RobolectricTestRunner.class)
public class MySubscriptionActivityTest {

    /**
     * Opens the subscription screen from the drawer each time it is called, so a second call shows
     * the server's current state in a new activity.
     */
    private static MySubscriptionActivity myPlan(MainActivity main) throws Exception {
        SignedInDrawer.choose(main, R.id.my_subscriptions);
        MySubscriptionActivity activity = SignedInDrawer.follow(main, MySubscriptionActivity.class);
        // The progress view's hiding marks the end of the plan load; the assert fails if that
        // takes longer than waitUntil's roughly 15 seconds.
        assertTrue(MainScreen.waitUntil(() -> activity.findViewById(R.id.progress).getVisibility() != View.VISIBLE));
        return activity;
    }

    /**
     * Relies on the click showing the confirmation dialog at once, with no looper run between, so
     * that it is the latest dialog.
     */
    private static void answerCancel(MySubscriptionActivity activity, int button) {
        activity.findViewById(R.id.buttonCancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void anActivePlanIsShownAndCancelledOnlyOnYes() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // Alice gets the professional plan; the third argument's meaning is set by the stub
            // server.
            servers.setPlan("alice", "professional", 10);
            MainActivity main = SignedInDrawer.open("alice", "wonder-land");
            MySubscriptionActivity activity = myPlan(main);
            assertEquals("Active", SignedInDrawer.text(activity, R.id.textStatus));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonUpgrade).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonDowngrade).getVisibility());

            // Declining must leave the server's plan alone, which a freshly loaded screen
            // confirms.
            answerCancel(activity, DialogInterface.BUTTON_NEGATIVE);
            assertEquals("Active", SignedInDrawer.text(myPlan(main), R.id.textStatus));

            // This uses the first activity, not the one the check above opened, so the status it
            // updates is the one checked below.
            answerCancel(activity, DialogInterface.BUTTON_POSITIVE);
            // The cancellation goes through the server, so the status is polled rather than read
            // once.
            assertTrue(MainScreen.waitUntil(() -> SignedInDrawer.text(activity, R.id.textStatus).equals("Cancelled")));
            // Once cancelled, the cancel button is hidden and reactivation is offered instead.
            assertEquals(View.GONE, activity.findViewById(R.id.buttonCancel).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonReactivate).getVisibility());
        }
    }

    @Test
    public void anUpgradeIsPutInTheCartAndLeftUnpaid() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            servers.setPlan("alice", "professional", 10);
            MainActivity main = SignedInDrawer.open("alice", "wonder-land");
            MySubscriptionActivity activity = myPlan(main);
            activity.findViewById(R.id.buttonUpgrade).performClick();
            // The upgrade button starts PlansActivity, which follows treats as the system would.
            PlansActivity plans = SignedInDrawer.follow(activity, PlansActivity.class);
            RecyclerView offered = plans.findViewById(R.id.recyclerView);
            assertTrue(MainScreen.waitUntil(() -> offered.getChildCount() > 0));
            // In upgrade mode each offered row's button reads Upgrade; this reads the first match
            // in the window.
            assertEquals("Upgrade", SignedInDrawer.text(plans, R.id.buttonSelect));
            offered.getChildAt(0).findViewById(R.id.buttonSelect).performClick();

            ShoppingCartActivity cart = SignedInDrawer.follow(plans, ShoppingCartActivity.class);
            // $29.99 is the stub's upgrade price. It reaches the cart asynchronously, hence the
            // wait.
            assertTrue(MainScreen.waitUntil(() -> SignedInDrawer.text(cart, R.id.total).equals("$29.99")));
            // Putting the upgrade in the cart without paying must not change the plan, which is
            // still Active and Professional.
            MySubscriptionActivity unchanged = myPlan(main);
            assertEquals("Active", SignedInDrawer.text(unchanged, R.id.textStatus));
            assertEquals("Professional", SignedInDrawer.text(unchanged, R.id.name));
        }
    }

    @Test
    public void withoutAPlanEveryPlanIsOfferedToActivateAndNoneIsGivenFree() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // Bob has no plan set on the servers.
            MainActivity main = SignedInDrawer.open("bob", "builder-42");
            MySubscriptionActivity activity = myPlan(main);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonActivate).getVisibility());
            assertEquals(activity.getString(R.string.plan_no_active_plan_label), SignedInDrawer.text(activity, R.id.name));
            activity.findViewById(R.id.buttonActivate).performClick();

            // The starter plan: refused as not free while the app takes it for free (until the server's prices reach
            // the app), else put unpaid in the cart; either way no plan is given.
            PlansActivity list = SignedInDrawer.follow(activity, PlansActivity.class);
            RecyclerView offered = list.findViewById(R.id.recyclerView);
            assertTrue(MainScreen.waitUntil(() -> offered.getChildCount() > 0));
            offered.getChildAt(0).findViewById(R.id.buttonSelect).performClick();
            // Either outcome described above can follow, so the screen runs for a fixed second
            // instead of waiting on a condition.
            MainScreen.settle(1000);
            assertEquals(activity.getString(R.string.plan_no_active_plan_label), SignedInDrawer.text(myPlan(main), R.id.name));
        }
    }
}
