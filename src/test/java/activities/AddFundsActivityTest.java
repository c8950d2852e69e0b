/*
 * Checks AddFundsActivity's input rules by reading the error each TextInputLayout shows after
 * continue or the PayPal button is tapped. FIELDS and VALID are index-aligned, so a loop over i
 * fills every card field with a passing value. The last test reaches the screen from a call in the
 * call log, as a user would, and uses LocalServers.acceptPayments to switch the card result from
 * refused to accepted.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.textfield.TextInputLayout;
import core.main.MainActivity;
import entities.data.common.Call;
import entities.data.common.User;
import fragments.tabs.CommunicationFragment;
import fragments.tabs.calls.TabCallsFragment;
import java.util.concurrent.CompletableFuture;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.LocalServers;
import utils.AppState;
import utils.DBManager;
import utils.MainScreen;
import utils.SignedInDrawer;

/** Legacy add-funds screen, from the call log's low-balance dialog: the amount must lie in 10..1000 and every
 *  card field is checked before paying; the card is refused until the test lets payments through. */
@RunWith(RobolectricTestRunner.class)
public class AddFundsActivityTest {

    /**
     * Each row is {EditText id, TextInputLayout id}. Row i must line up with VALID[i], so a new
     * field needs an entry at the same index in both arrays.
     */
    private static final int[][] FIELDS = {
            {R.id.addfunds_cardnum_edit, R.id.addfunds_cardnum_layout}, {R.id.addfunds_name, R.id.addfunds_name_il},
            {R.id.addfunds_year, R.id.addfunds_year_il}, {R.id.addfunds_month, R.id.addfunds_month_il},
            {R.id.addfunds_cvv, R.id.addfunds_cvv_il}, {R.id.addfunds_email, R.id.addfunds_email_il},
            {R.id.addfunds_phone, R.id.addfunds_phone_il}, {R.id.addfunds_address, R.id.addfunds_address_il},
            {R.id.addfunds_city, R.id.addfunds_city_il}, {R.id.addfunds_region, R.id.addfunds_region_il},
            {R.id.addfunds_country, R.id.addfunds_country_il}, {R.id.addfunds_zip, R.id.addfunds_zip_il}};
    /**
     * VALID[i] passes the check of FIELDS[i]; for example, year 29 and month 07. A 16-digit card
     * number and a 3-digit CVV are accepted.
     */
    private static final String[] VALID = {"4242424242424242", "Ann Lee", "29", "07", "123", "ann@mail.example",
            "5550100", "1 Main St", "Springfield", "IL", "United States", "62701"};

    @After
    public void forgetRootDatabase() throws Exception {
        AppState.forgetRootDatabase();
    }

    private static AddFundsActivity open() {
        AddFundsActivity activity = Robolectric.buildActivity(AddFundsActivity.class).setup().get();
        // Runs what setup posted to the main looper, so the views have settled before any typing.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void set(AddFundsActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String error(AddFundsActivity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        // Null means no error is shown, which the tests read as the field passing.
        return error == null ? null : error.toString();
    }

    @Test
    public void anAmountOfFiveIsRefused() {
        AddFundsActivity activity = open();
        // Every card field is valid here, so the only error can come from the amount of 5.
        for (int i = 0; i < FIELDS.length; i++) set(activity, FIELDS[i][0], VALID[i]);
        set(activity, R.id.addfunds_amount_edit, "5");
        activity.findViewById(R.id.continue_button).performClick();

        assertEquals("Amount must be between $10 and $1000", error(activity, R.id.addfunds_amount_edit_il));
        for (int[] field : FIELDS) assertNull(error(activity, field[1]));
        // Continue stays enabled after a refusal. The payment test below waits for this enabled
        // state after each attempt.
        assertTrue(activity.findViewById(R.id.continue_button).isEnabled());

        // An amount with cents is no whole number of dollars: refused the same way.
        set(activity, R.id.addfunds_amount_edit, "12.5");
        activity.findViewById(R.id.continue_button).performClick();
        assertEquals("Amount must be between $10 and $1000", error(activity, R.id.addfunds_amount_edit_il));
    }

    @Test
    public void everyWrongFieldIsMarkedAtOnceAndTheRangeIsInclusive() {
        // 1000 is the top of the range and must pass, while the card number has 15 digits and the
        // CVV has 2.
        AddFundsActivity activity = open();
        set(activity, R.id.addfunds_amount_edit, "1000");
        set(activity, R.id.addfunds_cardnum_edit, "424242424242424");
        set(activity, R.id.addfunds_cvv, "12");
        activity.findViewById(R.id.continue_button).performClick();

        String empty = activity.getString(R.string.addfunds_error_empty);
        // There is no amount error, so the range includes 1000.
        assertNull(error(activity, R.id.addfunds_amount_edit_il));
        // Every layout shows the same empty-field text. This includes the card number and CVV,
        // which hold too-short values rather than nothing. All of these errors are set by a single
        // tap.
        for (int[] field : FIELDS) assertEquals(empty, error(activity, field[1]));

        set(activity, R.id.addfunds_amount_edit, "1001");
        activity.findViewById(R.id.continue_button).performClick();
        // 1001 is one past the top and is refused.
        assertEquals("Amount must be between $10 and $1000", error(activity, R.id.addfunds_amount_edit_il));
        set(activity, R.id.addfunds_amount_edit, "");
        activity.findViewById(R.id.continue_button).performClick();
        // An empty amount gets the empty-field text, not the range message.
        assertEquals(empty, error(activity, R.id.addfunds_amount_edit_il));
    }

    @Test
    public void payPalOpensItsPageOnlyForAnAmountInRange() {
        AddFundsActivity activity = open();
        set(activity, R.id.addfunds_amount_edit, "5");
        activity.findViewById(R.id.paypal_btn).performClick();

        assertEquals("Amount must be between $10 and $1000", error(activity, R.id.addfunds_amount_edit_il));
        // With the refused amount, the web view stays hidden and the card fields stay showing.
        assertEquals(View.GONE, activity.findViewById(R.id.paypal_wv).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardFieldsLl).getVisibility());

        set(activity, R.id.addfunds_amount_edit, "25");
        activity.findViewById(R.id.paypal_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.paypal_wv).getVisibility());
        // The loaded URL ends with a percent-encoded nexturl,
        // /myprofile/uploadfunds/paypal?amount=25, so the typed amount is carried into that
        // parameter.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.paypal_wv)).getLastLoadedUrl()
                .endsWith("&nexturl=%2Fmyprofile%2Fuploadfunds%2Fpaypal%3Famount%3D25"));
    }

    /** From the call log, a call back that the balance does not cover offers to add funds on this screen. */
    @Test
    public void theCardIsRefusedUntilPaymentsGoThroughAndThenTheBalanceShows() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            User dave = new User();
            dave.setUsername("dave");
            dave.setPrice(2);
            Call call = new Call("c1", 10L, false, false, 1_000L, "dave", dave);
            // The insert runs on another thread, and get() waits for it to finish. Room by default
            // refuses database work on the main thread, which the test runs on. The call is stored
            // before the log is opened.
            CompletableFuture.runAsync(() -> DBManager.Root.INSTANCE.getInstance(RuntimeEnvironment.getApplication())
                    .getCallDao().insertSync(call)).get();
            MainActivity main = SignedInDrawer.open("alice", "wonder-land");
            // On the communication screen, tab2 is the call log.
            MainScreen.find(main, CommunicationFragment.class).requireView().findViewById(R.id.tab2).performClick();
            RecyclerView calls = MainScreen.find(main, TabCallsFragment.class).requireView().findViewById(R.id.recyclerView);
            // Polls until the stored call appears as a row.
            assertTrue(MainScreen.waitUntil(() -> calls.getChildCount() > 0));
            calls.getChildAt(0).performClick();
            // Lets the tap's dialog be shown before the latest dialog is read.
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AddFundsActivity activity = SignedInDrawer.follow(main, AddFundsActivity.class);

            for (int i = 0; i < FIELDS.length; i++) set(activity, FIELDS[i][0], VALID[i]);
            set(activity, R.id.addfunds_amount_edit, "25");
            View next = activity.findViewById(R.id.continue_button);
            // First attempt, with payments refused. Waiting for continue to be enabled again means
            // waiting for the refusal to come back; after that, the success panel must still be
            // hidden.
            next.performClick();
            assertTrue(MainScreen.waitUntil(next::isEnabled));
            assertEquals(View.GONE, activity.findViewById(R.id.paySuccessLl).getVisibility());

            // From here on, the local servers accept the same card.
            servers.acceptPayments(true);
            next.performClick();
            assertTrue(MainScreen.waitUntil(() -> activity.findViewById(R.id.paySuccessLl).getVisibility() == View.VISIBLE));
            // The 25 paid shows as $25.0, a decimal with one place.
            assertEquals("$25.0", ((TextView) activity.findViewById(R.id.addfunds_balance)).getText().toString());
        }
    }
}
