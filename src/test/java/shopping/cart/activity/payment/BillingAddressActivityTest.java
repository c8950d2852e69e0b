/*
 * Tests the billing address form and paying the cart by card under Robolectric. open builds
 * BillingAddressActivity directly from an Intent that carries a CreditCardData extra, so the two
 * form tests need no servers; they fill EditTexts and expect Submit's enabled state to change as
 * soon as the text is set. The payment test runs against the local servers. With no saved card,
 * the card list finishes and a new-card screen leads to billing, where the payment is declined but
 * the card is kept. payWithSavedCard then pays with that saved card through a CVV dialog, first
 * declined and then, after acceptPayments(true), successful.
 */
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
import com.stripe.android.view.CardInputWidget;
import core.main.MainActivity;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import shopping.cart.activity.ShoppingCartActivity;
import shopping.cart.data.CreditCardData;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.SignedInDrawer;

/** Paying the cart with a new card and then with the saved card; Submit on the billing address is on
 *  only with a valid e-mail and every field filled. */
@RunWith(RobolectricTestRunner.class)
public class BillingAddressActivityTest {

    /**
     * The card is passed under the extra key "card" with name, number, month "07", year "29", CVV
     * "123", given and family name, followed by seven empty strings.
     */
    private static BillingAddressActivity open() {
        CreditCardData card = new CreditCardData("Ann Lee", "4242424242424242", "07", "29", "123", "Ann", "Lee",
                "", "", "", "", "", "", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingAddressActivity.class).putExtra("card", card);
        BillingAddressActivity activity = Robolectric.buildActivity(BillingAddressActivity.class, intent).setup().get();
        // Idling the main looper after setup lets work the activity posted run before the test
        // reads its views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Every field except country is filled, so whether Submit turns on depends only on the email
     * passed in and on how the caller then sets the country.
     */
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
        // A valid email with the country still blank keeps Submit off.
        fillAllButCountry(activity, "ann@mail.example");
        assertFalse(activity.findViewById(R.id.buttonSubmit).isEnabled());

        // Tapping country starts DisplayListActivity; its "key_data_source_v1" list must include
        // "Canada", and the string returned under "key_result" is written into the country field.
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

    /**
     * Depth-first search of the view tree that returns the first EditText it finds, or null; it
     * reaches the CVV field in the dialog without needing its id.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Pays the cart with the saved card selected on the card screen, giving the CVV; returns the dialog's message. */
    private static String payWithSavedCard(CreditCardActivity saved, String cvv) throws Exception {
        // Submit on the card screen opens a CVV dialog, and idling the looper makes sure it is
        // shown before getLatestDialog reads it.
        saved.findViewById(R.id.buttonSubmit).performClick();
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        View submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // A single space must leave the positive button disabled, so a blank CVV is refused; only
        // then is the real CVV entered and submitted.
        firstEditText(dialog.getWindow().getDecorView()).setText(" ");
        assertFalse(submit.isEnabled());
        firstEditText(dialog.getWindow().getDecorView()).setText(cvv);
        submit.performClick();
        return SignedInDrawer.nextMessage(dialog);
    }

    /** The cart's Pay, with no card saved, asks for a new card; its payment is refused, as every
     *  payment is in tests, but the card is kept, and the saved card pays once payments go through. */
    @Test
    public void aNewCardIsRefusedButKeptAndTheSavedCardPaysOncePaymentsGoThrough() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity main = SignedInDrawer.open("alice", "wonder-land");
            ShoppingCartActivity cart = SignedInDrawer.addFunds(main, "20");
            // With no card saved, Pay opens CreditCardActivity, which finishes on its own; after
            // going back to the cart, the new-card screen is the next activity.
            cart.findViewById(R.id.pay_button).performClick();
            CreditCardActivity noCard = SignedInDrawer.follow(cart, CreditCardActivity.class);
            assertTrue(MainScreen.waitUntil(noCard::isFinishing));
            SignedInDrawer.back(cart, noCard);

            NewCreditCardActivity newCard = SignedInDrawer.follow(cart, NewCreditCardActivity.class);
            CardInputWidget widget = newCard.findViewById(R.id.inputCard);
            // The card widget takes the expiry as month 7 and year 2030; with both names filled
            // in, Next opens billing.
            widget.setCardNumber("4242424242424242");
            widget.setExpiryDate(7, 2030);
            widget.setCvcCode("123");
            set(newCard, R.id.inputGivenName, "Ann");
            set(newCard, R.id.inputFamilyName, "Lee");
            newCard.findViewById(R.id.buttonNext).performClick();
            BillingAddressActivity billing = SignedInDrawer.follow(newCard, BillingAddressActivity.class);
            fillAllButCountry(billing, "ann@mail.example");
            set(billing, R.id.inputCountry, "Canada");
            // The dialog showing before Submit is passed to nextMessage, which then returns the
            // decline message.
            Dialog addFunds = ShadowDialog.getLatestDialog();
            billing.findViewById(R.id.buttonSubmit).performClick();
            assertEquals("Failed with error: The payment was declined.", SignedInDrawer.nextMessage(addFunds));
            ShadowDialog.getLatestDialog().dismiss();

            // A second Pay now finds a saved card listed as "**** **** **** 4242", which shows the
            // declined new card was kept.
            cart.findViewById(R.id.pay_button).performClick();
            CreditCardActivity saved = SignedInDrawer.follow(cart, CreditCardActivity.class);
            RecyclerView cards = saved.findViewById(R.id.recycler);
            assertTrue(MainScreen.waitUntil(() -> cards.getChildCount() > 0));
            assertEquals("**** **** **** 4242", ((TextView) cards.getChildAt(0).findViewById(mlib.R.id.title)).getText().toString());
            assertEquals("Failed with error: The payment was declined.", payWithSavedCard(saved, "123"));
            ShadowDialog.getLatestDialog().dismiss();

            // After acceptPayments(true) the same saved card goes through; confirming the dialog
            // and leaving the card screen leaves the cart finishing.
            servers.acceptPayments(true);
            assertEquals("Your payment has been processed successfully.", payWithSavedCard(saved, "123"));
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            SignedInDrawer.back(cart, saved);
            assertTrue(cart.isFinishing());
        }
    }
}
