package shopping.cart.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 63, add funds to the cart: Continue is on only for an amount of 10 or more. */
@RunWith(RobolectricTestRunner.class)
public class AddFundsDialogTest {

    @Test
    public void continueNeedsAnAmountOfAtLeastTen() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AddFundsDialog dialog = new AddFundsDialog();
        dialog.show(activity.getSupportFragmentManager(), "add_funds_dialog");
        ShadowLooper.idleMainLooper();
        EditText amount = dialog.requireView().findViewById(R.id.input);
        View next = dialog.requireView().findViewById(R.id.continue_button);
        assertFalse(next.isEnabled());

        amount.setText("9.5");
        assertFalse(next.isEnabled());
        amount.setText("10");
        assertTrue(next.isEnabled());
        amount.setText("1o");
        assertFalse(next.isEnabled());
        amount.setText(" ");
        assertFalse(next.isEnabled());
    }
}
