package utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import core.main.MainActivity;
import net.talrolor.xmap.R;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import shopping.cart.activity.ShoppingCartActivity;
import shopping.cart.fragments.AddFundsDialog;

/** The main screen with a stored session, and its drawer's header buttons and items, the way the wallet's jobs
 *  begin; the screens they open are followed as the system would start them. */
public final class SignedInDrawer {

    private SignedInDrawer() {
    }

    /** Signs the user in on the local servers, stores the session as the app does, and opens the main screen. */
    public static MainActivity open(String username, String password) throws Exception {
        MainScreen.signedIn(username, password);
        return MainScreen.open(MainScreen.launcher());
    }

    /** Taps a button of the drawer's header (addFunds, withdrawFunds). */
    public static void tapHeader(MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.navigationView)).getHeaderView(0).findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Adds the amount to the cart from the header's addFunds, and returns the cart that opens with it. */
    public static ShoppingCartActivity addFunds(MainActivity main, String amount) throws InterruptedException {
        tapHeader(main, R.id.addFunds);
        AddFundsDialog add = (AddFundsDialog) main.getSupportFragmentManager().findFragmentByTag("add_funds_dialog");
        ((EditText) add.requireView().findViewById(R.id.input)).setText(amount);
        add.requireView().findViewById(R.id.continue_button).performClick();
        ShoppingCartActivity cart = follow(main, ShoppingCartActivity.class);
        assertTrue(MainScreen.waitUntil(() -> text(cart, R.id.total).equals("$" + Double.parseDouble(amount))));
        return cart;
    }

    /** Chooses a drawer item as the drawer hands it to the activity. */
    public static void choose(MainActivity activity, int itemId) {
        MainScreen.drawer(activity, itemId);
        ShadowLooper.idleMainLooper();
    }

    /** Waits until {@code from} starts an activity of the type, and sets that activity up with its intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        assertTrue(type.getSimpleName() + " is started", MainScreen.waitUntil(() -> {
            for (Intent next; started[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) started[0] = next;
            }
            return started[0] != null;
        }));
        T activity = Robolectric.buildActivity(type, started[0]).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Hands the result that {@code finished} set back to the activity that started it for a result. */
    public static void back(Activity to, Activity finished) {
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the latest dialog, once one other than {@code before} shows. */
    public static String nextMessage(Dialog before) throws InterruptedException {
        assertTrue(MainScreen.waitUntil(() -> ShadowDialog.getLatestDialog() != before));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
