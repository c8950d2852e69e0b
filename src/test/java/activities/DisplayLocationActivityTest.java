package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import entities.data.map.CustomFeature;
import entities.data.map.CustomGeometry;
import entities.data.map.CustomProperty;
import entities.data.map.GeocodeResponse;
import fragments.DisplayLocationFragment;
import java.util.Arrays;
import java.util.Collections;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import zenrolor.models.XPointAddress;

/** The address picker: places found by name are listed, kept across recreation, and a click returns one. */
@RunWith(RobolectricTestRunner.class)
public class DisplayLocationActivityTest {

    private static CustomFeature place(String label, String street, double lon, double lat) {
        return new CustomFeature("Feature", new CustomGeometry("Point", Arrays.asList(lon, lat)),
                new CustomProperty(null, label, "28013", street, label, "Madrid", "Madrid", "Spain", "ESP"));
    }

    private static DisplayLocationFragment fragmentOf(Activity activity) {
        return (DisplayLocationFragment) ((DisplayLocationActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.display_location_container);
    }

    @Test
    public void aClickedPlaceIsReturnedWithItsCoordinatesAndAddressParts() {
        ActivityController<DisplayLocationActivity> controller =
                Robolectric.buildActivity(DisplayLocationActivity.class).setup();
        fragmentOf(controller.get()).showLocations(new GeocodeResponse("FeatureCollection", Arrays.asList(
                place("Town Hall", "Plaza Mayor 1", -3.7074, 40.4155),
                place("Royal Palace", "Calle de Bailén", -3.7143, 40.4180))));

        Activity activity = controller.recreate().get();
        LinearLayout list = activity.findViewById(R.id.location_list);
        assertEquals(2, list.getChildCount());
        assertEquals("Royal Palace", ((TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(1).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(40.4180, result.getDoubleExtra("keyLocationCoordinatesLatitude", 0.0), 1e-9);
        assertEquals(-3.7143, result.getDoubleExtra("keyLocationCoordinatesLongitude", 0.0), 1e-9);
        XPointAddress address = result.getParcelableExtra("key_address_parts");
        assertEquals(new XPointAddress("Calle de Bailén", "Madrid", "Madrid", "28013", "Spain"), address);
    }

    @Test
    public void noPlaceFoundShowsTheEmptyNotice() {
        Activity activity = Robolectric.buildActivity(DisplayLocationActivity.class).setup().get();
        fragmentOf(activity).showLocations(new GeocodeResponse("FeatureCollection", Collections.emptyList()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_locations).getVisibility());
    }
}
