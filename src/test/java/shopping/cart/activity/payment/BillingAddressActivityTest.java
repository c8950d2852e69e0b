package shopping.cart.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.DisplayListActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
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
import shopping.cart.data.CreditCardData;
import shopping.cart.repository.ShoppingCartRepository;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.Preference;

/** Job 66, pay with a new card: Submit on the billing address is on only with a valid e-mail and every field filled;
 *  the card is kept, and paying with it or with the saved card is refused, as every payment is in tests. */
@RunWith(RobolectricTestRunner.class)
public class BillingAddressActivityTest {

    private static BillingAddressActivity open() {
        CreditCardData card = new CreditCardData("Ann Lee", "4242424242424242", "07", "29", "123", "Ann", "Lee",
                "", "", "", "", "", "", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingAddressActivity.class).putExtra("card", card);
        BillingAddressActivity activity = Robolectric.buildActivity(BillingAddressActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void fillAllButCountry(Activity activity, String email) {
        set(activity, R.id.inputEmail, email);
        set(activity, R.id.inputStreet, "1 Main St");
        set(activity, R.id.inputCity, "Toronto");
        set(activity, R.id.inputState, "ON");
        set(activity, R.id.inputZip, "M5V 2T6");
        set(activity, R.id.inputPhone, "5550100");
    }

    @Test
    public void aBadEmailKeepsSubmitOff() {
        BillingAddressActivity activity = open();
        fillAllButCountry(activity, "ann@mail");
        set(activity, R.id.inputCountry, "Canada");
        assertFalse(activity.findViewById(R.id.buttonSubmit).isEnabled());

        set(activity, R.id.inputEmail, "ann@mail.example");
        assertTrue(activity.findViewById(R.id.buttonSubmit).isEnabled());
    }

    @Test
    public void theCountryComesFromThePickerAndABlankFieldTurnsSubmitOff() {
        BillingAddressActivity activity = open();
        fillAllButCountry(activity, "ann@mail.example");
        assertFalse(activity.findViewById(R.id.buttonSubmit).isEnabled());

        activity.findViewById(R.id.inputCountry).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayListActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getStringArrayListExtra("key_data_source_v1").contains("Canada"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("key_result", "Canada"));
        assertEquals("Canada", ((EditText) activity.findViewById(R.id.inputCountry)).getText().toString());
        assertTrue(activity.findViewById(R.id.buttonSubmit).isEnabled());

        set(activity, R.id.inputPhone, "  ");
        assertFalse(activity.findViewById(R.id.buttonSubmit).isEnabled());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The message of the latest dialog once it shows one other than {@code before}. */
    private static String nextMessage(Dialog before) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aRefusedPaymentKeepsTheCardAndTheSavedCardIsRefusedToo() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            String token = Calls.passwordGrant("alice", "wonder-land").get("access_token").getAsString();
            Preference.INSTANCE.setAccessToken(RuntimeEnvironment.getApplication(), token);
            MyArea.Companion.setAccessToken(token);
            ShoppingCartRepository.Companion.addUploadFundsItem(20.0).blockingGet();

            BillingAddressActivity billing = open();
            fillAllButCountry(billing, "ann@mail.example");
            set(billing, R.id.inputCountry, "Canada");
            billing.findViewById(R.id.buttonSubmit).performClick();
            assertEquals("Failed with error: The payment was declined.", nextMessage(null));
            ShadowDialog.getLatestDialog().dismiss();

            CreditCardActivity saved = Robolectric.buildActivity(CreditCardActivity.class).setup().get();
            RecyclerView cards = saved.findViewById(R.id.recycler);
            waitFor(() -> cards.getChildCount() > 0);
            assertEquals("**** **** **** 4242", ((TextView) cards.getChildAt(0).findViewById(mlib.R.id.title)).getText().toString());
            saved.findViewById(R.id.buttonSubmit).performClick();
            ShadowLooper.idleMainLooper();
            Dialog cvv = ShadowDialog.getLatestDialog();
            firstEditText(cvv.getWindow().getDecorView()).setText("123");
            ((android.app.AlertDialog) cvv).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("Failed with error: The payment was declined.", nextMessage(cvv));
        }
    }
}
