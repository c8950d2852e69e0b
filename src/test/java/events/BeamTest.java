/*
 * Runs the beam flow against a local server with MessageService running. It opens My events, taps
 * the first event, waits for its sheet's description and presses beam to open BeamFragment. It
 * then moves the map to the event's place and makes the map report its region. Finally it presses
 * one beam button and checks three things: the other button is disabled, the beaming source gains
 * a feature for the event, and the button is enabled again after five seconds.
 */
package events;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import core.main.MainActivity;
import events.event_details.EventDetailsBottomSheetFragment;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import services.MessageService;
import stubs.server.LocalServers;
import stubs.shadows.ShadowGeoJsonSource;
import utils.MainScreen;
import zenrolor.fragments.beam.BeamFragment;

/** Beaming an event: the event's sheet opens the beam page, whose beam goes to the devices that show the
 *  event, this one too, where it beams on the map; the beam buttons stay off for five seconds. */
@RunWith(RobolectricTestRunner.class)
public class BeamTest {

    @After
    public void close() {
        MainScreen.stopServices();
    }

    @Test
    public void aBeamFromTheEventsSheetBeamsOnTheMapsThatShowItAndRestsTheButtonsFiveSeconds() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedIn("alice", "wonder-land");
            MainScreen.runServices(MessageService.class);
            MainActivity main = MainScreen.open(MainScreen.launcher());
            RecyclerView list = EventsMainFragmentTest.myEvents(main).getView().findViewById(R.id.recyclerView);
            assertTrue(MainScreen.waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null));
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, EventDetailsBottomSheetFragment.class) != null
                    && MainScreen.shownTexts(MainScreen.find(main, EventDetailsBottomSheetFragment.class).getView()).contains("Live jazz at the bakery.")));
            MainScreen.find(main, EventDetailsBottomSheetFragment.class).getView().findViewById(R.id.beam).performClick();
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, BeamFragment.class) != null
                    && MainScreen.find(main, BeamFragment.class).getView() != null));
            // Alice moves the map to the bakery, where the event is: the map reports the region it shows.
            MainScreen.map(main).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.4162, -3.7065), 15));
            // The region report is triggered by calling the map fragment's onMoveEnd directly,
            // through reflection, right after the camera move.
            ReflectionHelpers.callInstanceMethod(MainScreen.mapFragment(main), "onMoveEnd");
            // Gives the reported region time to take effect before the beam is sent.
            MainScreen.settle(2500);

            View beam = MainScreen.find(main, BeamFragment.class).getView();
            beam.findViewById(R.id.beam2).performClick();
            // Pressing beam2 also disables beam1, so the buttons share one rest period.
            assertFalse(beam.findViewById(R.id.beam1).isEnabled());
            // The test's shadow of the map's GeoJSON source exposes the features set on it, so the
            // beam can be seen on the map.
            ShadowGeoJsonSource beams = Shadow.extract(MainScreen.map(main).getStyle().getSource("id_source_beaming"));
            assertTrue(MainScreen.waitUntil(() -> beams.features.stream().anyMatch(f -> "jazznight".equals(f.getStringProperty("appnetid")))));
            // After five seconds the rest period is over and the buttons are enabled again.
            MainScreen.settle(5000);
            assertTrue(beam.findViewById(R.id.beam1).isEnabled());
        }
    }
}
