package shopping.cart.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.DisplayListActivity;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import shopping.cart.data.CreditCardData;

/** Job 66, pay with a new card: Submit on the billing address is on only with a valid e-mail and every field filled. */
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
}
