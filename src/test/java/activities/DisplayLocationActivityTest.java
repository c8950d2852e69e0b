/*
 * From the wizard's address step, opens DisplayLocationActivity through the address help link and
 * searches by name. It checks how results and the empty case are shown. It then returns the chosen
 * place to the wizard with SignedInDrawer.back and reads the address fields it filled.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zenrolor.activities.CreateBusinessActivityTest.page;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.SignedInDrawer;
import zenrolor.activities.CreateBusinessActivity;
import zenrolor.activities.CreateBusinessActivityTest;

/** The address picker of the business wizard's address step: places found by name through the geocoder are
 *  listed, none found shows the notice, and a click hands the place's coordinates and address back to the step. */
@RunWith(RobolectricTestRunner.class)
public class DisplayLocationActivityTest {

    /**
     * Types the text and taps search; results arrive later, so callers poll.
     */
    private static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_location_name)).setText(text);
        activity.findViewById(R.id.btn_search_location).performClick();
    }

    /**
     * Reads a TextView's text on the given wizard page.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aPlaceFoundByNameFillsTheAddressStep() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            CreateBusinessActivity wizard = CreateBusinessActivityTest.atTheAddressStep();
            // The help link built from address_info_span_one opens the picker.
            CreateBusinessActivityTest.tapAddressHelp(wizard, R.string.address_info_span_one);
            DisplayLocationActivity picker = SignedInDrawer.follow(wizard, DisplayLocationActivity.class);

            search(picker, "atlantis");
            View none = picker.findViewById(R.id.txt_no_locations);
            // A name with no matches shows the no-locations notice.
            assertTrue(MainScreen.waitUntil(() -> none.getVisibility() == View.VISIBLE));
            search(picker, "town hall");
            LinearLayout list = picker.findViewById(R.id.location_list);
            // A second search replaces the results: the list now holds two children and the notice
            // is hidden again.
            assertTrue(MainScreen.waitUntil(() -> list.getChildCount() == 2));
            assertEquals(View.GONE, none.getVisibility());
            // The second child, index 1, reads as name, city and country.
            assertEquals("Town Hall, Barcelona, Spain", ((TextView) list.getChildAt(1)).getText().toString());
            list.getChildAt(1).performClick();
            assertTrue(picker.isFinishing());

            SignedInDrawer.back(wizard, picker);
            View address = page(wizard, 1);
            // The clicked place's latitude, longitude and each address part land in their own
            // field on page 1 of the wizard.
            assertEquals("41.3826", text(address, R.id.et_latitude));
            assertEquals("2.1771", text(address, R.id.et_longitude));
            assertEquals("Plaça de Sant Jaume 1", text(address, R.id.et_street));
            assertEquals("Barcelona", text(address, R.id.et_city));
            assertEquals("Catalonia", text(address, R.id.et_state));
            assertEquals("Spain", text(address, R.id.txt_selected_country));
        }
    }
}
