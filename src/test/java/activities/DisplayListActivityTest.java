/*
 * Gets the wizard to its address step through CreateBusinessActivityTest, then follows the country
 * button into DisplayListActivity. It checks the filtering and the choice handed back, using
 * SignedInDrawer.back to return the picker's result to the wizard.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zenrolor.activities.CreateBusinessActivityTest.page;

import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.SignedInDrawer;
import zenrolor.activities.CreateBusinessActivity;
import zenrolor.activities.CreateBusinessActivityTest;

/** The list picker, as the business wizard's address step opens it for the country: the typed text narrows
 *  the full list of countries, and the tapped country is handed back to the step. */
@RunWith(RobolectricTestRunner.class)
public class DisplayListActivityTest {

    @Test
    public void theCountryPickedFromTheNarrowedListIsTheStepsCountry() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            CreateBusinessActivity wizard = CreateBusinessActivityTest.atTheAddressStep();
            page(wizard, 1).findViewById(R.id.btn_select_country).performClick();
            DisplayListActivity picker = SignedInDrawer.follow(wizard, DisplayListActivity.class);
            RecyclerView list = picker.findViewById(R.id.recyclerView);
            // Unfiltered, the list holds 249 countries.
            assertEquals(249, list.getAdapter().getItemCount());

            ((EditText) picker.findViewById(net.talrolor.calldoctors.R.id.edit_search)).setText("nether");
            // Lets the filtering triggered by the text change run before the count is read.
            ShadowLooper.idleMainLooper();
            // The text nether matches a single country.
            assertEquals(1, list.getAdapter().getItemCount());
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The tap ends the picker with its result.
            assertTrue(picker.isFinishing());

            SignedInDrawer.back(wizard, picker);
            assertEquals("Netherlands", ((TextView) page(wizard, 1).findViewById(R.id.txt_selected_country)).getText().toString());
        }
    }
}
