package shopping.cart.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import activities.WithdrawActivity;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import core.MyArea;
import java.util.function.BooleanSupplier;
import net.talrolor.xmap.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import shopping.cart.activity.payment.StripeActivity;
import shopping.cart.fragments.AddFundsDialog;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.Preference;

/** Funds added to the cart and paid through the Stripe checkout page: refused unless payments go through. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the Stripe checkout from the cart and plays the page's Pay button; returns the dialog's message. */
    private static String payWithStripe(ShoppingCartActivity cart) throws Exception {
        cart.findViewById(R.id.stripe_button).performClick();
        Intent started = shadowOf(cart).getNextStartedActivityForResult().intent;
        StripeActivity stripe = Robolectric.buildActivity(StripeActivity.class, started).setup().get();
        WebView page = stripe.findViewById(R.id.webview);
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        String result;
        Request pay = new Request.Builder().url(shadowOf(page).getLastLoadedUrl() + "/pay")
                .post(RequestBody.create(null, new byte[0])).build();
        try (Response response = new OkHttpClient().newCall(pay).execute()) {
            result = response.body().string();
        }
        Object bridge = shadowOf(page).getJavascriptInterface("Android");
        bridge.getClass().getMethod("paymentResult", String.class).invoke(bridge, result);
        shadowOf(cart).receiveResult(started, shadowOf(stripe).getResultCode(), shadowOf(stripe).getResultIntent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }

    private static String balance() throws InterruptedException {
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        waitFor(() -> text(withdraw, R.id.balance).startsWith("$"));
        return text(withdraw, R.id.balance);
    }

    @Test
    public void aStripePaymentIsRefusedUntilPaymentsGoThrough() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            String token = Calls.passwordGrant("alice", "wonder-land").get("access_token").getAsString();
            Preference.INSTANCE.setAccessToken(RuntimeEnvironment.getApplication(), token);
            MyArea.Companion.setAccessToken(token);

            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            AddFundsDialog add = new AddFundsDialog();
            add.show(host.getSupportFragmentManager(), "add_funds_dialog");
            ShadowLooper.idleMainLooper();
            ((EditText) add.requireView().findViewById(R.id.input)).setText("20");
            add.requireView().findViewById(R.id.continue_button).performClick();
            waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
            ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            waitFor(() -> text(cart, R.id.total).equals("$20.0"));
            assertEquals("$20.0", text(cart, R.id.total));

            assertEquals("Failed checkout via Stripe, reason: The payment was declined.", payWithStripe(cart));
            waitFor(() -> text(cart, R.id.total).equals("$20.0"));
            assertEquals("$20.0", text(cart, R.id.total));
            assertEquals("$0.0", balance());

            servers.acceptPayments(true);
            assertEquals("Your payment has been processed successfully.", payWithStripe(cart));
            assertEquals("$20.0", balance());
        }
    }
}
