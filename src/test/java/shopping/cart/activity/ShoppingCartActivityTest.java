/*
 * Drives the shopping cart end to end under Robolectric against the local stub servers, signed in
 * as the same user in every test. payOnThePage plays one checkout round trip: it clicks a payment
 * button, posts to the checkout page's /pay endpoint with OkHttp, passes the reply into the
 * WebView's "Android" bridge, returns to the cart, then reads and confirms the outcome dialog.
 * balance reads the withdraw screen so a test can see whether a payment moved any funds. The
 * servers decline payments until acceptPayments(true) is called, so each payment test checks the
 * refusal first and then the success on the same cart.
 */
package shopping.cart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.WithdrawActivity;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import core.main.MainActivity;
import net.talrolor.xmap.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import shopping.cart.activity.payment.PayPalActivity;
import shopping.cart.activity.payment.StripeActivity;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.SignedInDrawer;

/** The cart from the drawer, and funds in it paid through the Stripe and PayPal checkout pages,
 *  refused unless payments go through. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {

    /** Opens the checkout page from the cart and plays the page's Pay button, whose result the page hands the app
     *  through its bridge; returns the cart's dialog message. */
    private static String payOnThePage(ShoppingCartActivity cart, int button, Class<? extends Activity> page) throws Exception {
        // The click starts the checkout activity of the given class, and follow returns it so its
        // WebView can be reached.
        cart.findViewById(button).performClick();
        Activity checkout = SignedInDrawer.follow(cart, page);
        WebView view = checkout.findViewById(R.id.webview);
        // The page URL loads asynchronously, and the /pay request is built on that URL, so the
        // test must wait until the shadow reports one.
        assertTrue(MainScreen.waitUntil(() -> shadowOf(view).getLastLoadedUrl() != null));
        String result;
        // An empty POST to the loaded URL plus "/pay" takes the place of pressing the page's Pay
        // button, and the raw reply body becomes the result handed to the bridge.
        Request pay = new Request.Builder().url(shadowOf(view).getLastLoadedUrl() + "/pay")
                .post(RequestBody.create(null, new byte[0])).build();
        try (Response response = new OkHttpClient().newCall(pay).execute()) {
            result = response.body().string();
        }
        // Reflection calls paymentResult(String) on the object the activity registered under the
        // name "Android", the same entry point the page's script uses.
        Object bridge = shadowOf(view).getJavascriptInterface("Android");
        bridge.getClass().getMethod("paymentResult", String.class).invoke(bridge, result);
        // Going back to the cart lets it show the outcome dialog; nextMessage reads its text, and
        // the positive click plus idling the main looper let the dialog's handler finish before
        // the caller goes on.
        SignedInDrawer.back(cart, checkout);
        String message = SignedInDrawer.nextMessage(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }

    /**
     * Opens the withdraw screen from the drawer header and waits for the balance text to start
     * with "$", because the balance arrives after the screen is shown; the result looks like
     * "$0.0" or "$20.0".
     */
    private static String balance(MainActivity main) throws Exception {
        SignedInDrawer.tapHeader(main, R.id.withdrawFunds);
        WithdrawActivity withdraw = SignedInDrawer.follow(main, WithdrawActivity.class);
        assertTrue(MainScreen.waitUntil(() -> SignedInDrawer.text(withdraw, R.id.balance).startsWith("$")));
        return SignedInDrawer.text(withdraw, R.id.balance);
    }

    @Test
    public void theCartIsEmptyUntilFundsAreAddedAndDeletingThemEmptiesItAgain() throws Exception {
        // The servers are opened in try-with-resources so they are closed when the test ends, even
        // after a failed assertion.
        try (LocalServers servers = LocalServers.start()) {
            MainActivity main = SignedInDrawer.open("alice", "wonder-land");
            SignedInDrawer.choose(main, R.id.shopping_cart);
            ShoppingCartActivity empty = SignedInDrawer.follow(main, ShoppingCartActivity.class);
            String emptyText = empty.getString(R.string.shopping_cart_empty);
            // The empty state is the shared text view showing shopping_cart_empty while the
            // content view is GONE.
            assertTrue(MainScreen.waitUntil(() -> SignedInDrawer.text(empty, mlib.R.id.text).equals(emptyText)));
            assertEquals(View.GONE, empty.findViewById(mlib.R.id.content).getVisibility());

            // Adding "15" gives the cart one row, and that row's clear button brings the empty
            // text back.
            ShoppingCartActivity cart = SignedInDrawer.addFunds(main, "15");
            RecyclerView rows = cart.findViewById(bundle.R.id.recycler);
            assertTrue(MainScreen.waitUntil(() -> rows.getChildCount() == 1));
            rows.getChildAt(0).findViewById(R.id.clear).performClick();
            assertTrue(MainScreen.waitUntil(() -> SignedInDrawer.text(cart, mlib.R.id.text).equals(emptyText)));
            // The list's adapter works out its change in the background, after the empty text shows.
            assertTrue(MainScreen.waitUntil(() -> rows.getAdapter().getItemCount() == 0));
        }
    }

    @Test
    public void aStripePaymentIsRefusedUntilPaymentsGoThrough() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity main = SignedInDrawer.open("alice", "wonder-land");
            ShoppingCartActivity cart = SignedInDrawer.addFunds(main, "20");

            assertEquals("Failed checkout via Stripe, reason: The payment was declined.",
                    payOnThePage(cart, R.id.stripe_button, StripeActivity.class));
            // After the declined Stripe payment the total is still "$20.0" and the balance still
            // "$0.0", so nothing was charged.
            assertTrue(MainScreen.waitUntil(() -> SignedInDrawer.text(cart, R.id.total).equals("$20.0")));
            assertEquals("$0.0", balance(main));

            // From here on the servers accept payments: the second attempt on the same cart
            // succeeds, the cart finishes, and the balance rises by the 20 added.
            servers.acceptPayments(true);
            assertEquals("Your payment has been processed successfully.",
                    payOnThePage(cart, R.id.stripe_button, StripeActivity.class));
            assertTrue(cart.isFinishing());
            assertEquals("$20.0", balance(main));
        }
    }

    @Test
    public void aPayPalPaymentIsRefusedUntilPaymentsGoThrough() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity main = SignedInDrawer.open("alice", "wonder-land");
            ShoppingCartActivity cart = SignedInDrawer.addFunds(main, "30");

            // The PayPal flow mirrors Stripe's but checks only the balance after each attempt:
            // "$0.0" after the refusal and "$30.0" after the success.
            assertEquals("Failed checkout via Paypal, reason: The payment was declined.",
                    payOnThePage(cart, R.id.paypal_button, PayPalActivity.class));
            assertEquals("$0.0", balance(main));

            servers.acceptPayments(true);
            assertEquals("Your payment has been processed successfully.",
                    payOnThePage(cart, R.id.paypal_button, PayPalActivity.class));
            assertEquals("$30.0", balance(main));
        }
    }
}
