/*
 * Tests the add-funds dialog opened from the signed-in drawer header, found through its fragment
 * tag "add_funds_dialog". The first test checks Continue's enabled state for several amounts and
 * that continuing opens the cart with that amount as its total. The second checks that the cart
 * still opens when the app goes to the background right after Continue.
 */
package shopping.cart.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import core.main.MainActivity;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import shopping.cart.activity.ShoppingCartActivity;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.SignedInDrawer;

/** Add funds to the cart from the drawer's header: Continue is on only for an amount of 10 or more, and the
 *  amount added opens the cart with it. */
@RunWith(RobolectricTestRunner.class)
public class AddFundsDialogTest {

    @Test
    public void anAmountOfAtLeastTenIsAddedToTheCart() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity main = SignedInDrawer.open("alice", "wonder-land");
            SignedInDrawer.tapHeader(main, R.id.addFunds);
            AddFundsDialog dialog = (AddFundsDialog) main.getSupportFragmentManager().findFragmentByTag("add_funds_dialog");
            EditText amount = dialog.requireView().findViewById(R.id.input);
            View next = dialog.requireView().findViewById(R.id.continue_button);
            assertFalse(next.isEnabled());

            // "9.5" is below ten and "1o" does not parse as a number, so both keep Continue off;
            // exactly "10" turns it on.
            amount.setText("9.5");
            assertFalse(next.isEnabled());
            amount.setText("1o");
            assertFalse(next.isEnabled());
            amount.setText("10");
            assertTrue(next.isEnabled());
            next.performClick();

            ShoppingCartActivity cart = SignedInDrawer.follow(main, ShoppingCartActivity.class);
            // The total loads after the cart opens, so the test waits until it reads "$10.0".
            assertTrue(MainScreen.waitUntil(() -> SignedInDrawer.text(cart, R.id.total).equals("$10.0")));
        }
    }

    @Test
    public void anAmountAddedWhileTheAppGoesToTheBackgroundStillOpensTheCart() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity main = SignedInDrawer.open("alice", "wonder-land");
            SignedInDrawer.tapHeader(main, R.id.addFunds);
            AddFundsDialog dialog = (AddFundsDialog) main.getSupportFragmentManager().findFragmentByTag("add_funds_dialog");
            ((EditText) dialog.requireView().findViewById(R.id.input)).setText("10");
            dialog.requireView().findViewById(R.id.continue_button).performClick();
            // The app goes to the background right after Continue, before the cart is followed,
            // and the cart must still open with the amount.
            MainScreen.toBackground(main);

            ShoppingCartActivity cart = SignedInDrawer.follow(main, ShoppingCartActivity.class);
            assertTrue(MainScreen.waitUntil(() -> SignedInDrawer.text(cart, R.id.total).equals("$10.0")));
        }
    }
}
