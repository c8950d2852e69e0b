package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.LocalServers;
import zenrolor.models.XPointAddress;

/** The address picker: places found by name through the geocoder are listed, kept across recreation, and a click returns one. */
@RunWith(RobolectricTestRunner.class)
public class DisplayLocationActivityTest {

    private static void search(Activity activity, String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.et_location_name)).setText(text);
        activity.findViewById(R.id.btn_search_location).performClick();
        LinearLayout list = activity.findViewById(R.id.location_list);
        View none = activity.findViewById(R.id.txt_no_locations);
        for (int i = 0; i < 200 && list.getChildCount() == 0 && none.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aPlaceFoundByNameIsReturnedWithItsCoordinatesAndAddressParts() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            ActivityController<DisplayLocationActivity> controller =
                    Robolectric.buildActivity(DisplayLocationActivity.class).setup();
            search(controller.get(), "town hall");

            Activity activity = controller.recreate().get();
            LinearLayout list = activity.findViewById(R.id.location_list);
            assertEquals(2, list.getChildCount());
            assertEquals("Town Hall, Barcelona, Spain", ((TextView) list.getChildAt(1)).getText().toString());
            list.getChildAt(1).performClick();

            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Intent result = shadowOf(activity).getResultIntent();
            assertEquals(41.3826, result.getDoubleExtra("keyLocationCoordinatesLatitude", 0.0), 1e-9);
            assertEquals(2.1771, result.getDoubleExtra("keyLocationCoordinatesLongitude", 0.0), 1e-9);
            assertEquals(new XPointAddress("Plaça de Sant Jaume 1", "Barcelona", "Catalonia", "08002", "Spain"),
                    result.getParcelableExtra("key_address_parts"));
        }
    }

    @Test
    public void noPlaceFoundShowsTheEmptyNotice() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Activity activity = Robolectric.buildActivity(DisplayLocationActivity.class).setup().get();
            search(activity, "atlantis");
            assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_locations).getVisibility());
        }
    }
}
