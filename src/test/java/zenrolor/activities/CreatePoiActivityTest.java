/*
 * Drives the point-of-interest creation flow under Robolectric against local stub servers, reusing
 * the business-creation test's helpers. Each test opens the activity from the main screen's FAB
 * and works on the view of the pager's first page. One test picks a type, leaves the name blank,
 * and checks that the required-field error keeps the flow on page 0. The other names the point,
 * passes step one, moves to the last step and saves, expecting the name on the main screen.
 */
package zenrolor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zenrolor.activities.CreateBusinessActivityTest.currentPage;
import static zenrolor.activities.CreateBusinessActivityTest.error;
import static zenrolor.activities.CreateBusinessActivityTest.fromFab;
import static zenrolor.activities.CreateBusinessActivityTest.next;
import static zenrolor.activities.CreateBusinessActivityTest.nextToTheLastStep;
import static zenrolor.activities.CreateBusinessActivityTest.saveAndOpen;
import static zenrolor.activities.CreateBusinessActivityTest.page;
import static zenrolor.activities.CreateBusinessActivityTest.passFirstStep;
import static zenrolor.activities.CreateBusinessActivityTest.pickType;
import static zenrolor.activities.CreateBusinessActivityTest.type;

import android.view.View;
import core.main.MainActivity;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.SignedInDrawer;

/** Creating a point of interest from the main screen's FAB: a typed point without a name stays on the first
 *  step; a named one is saved from its photo step and shown on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CreatePoiActivityTest {

    @Test
    public void anEmptyNameIsRequired() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            CreatePoiActivity activity = fromFab(MainScreen.open(MainScreen.launcher()), R.id.create_poi, CreatePoiActivity.class);
            // base is the first page's view, and the type picker and name field are looked up
            // inside it rather than in the whole activity.
            View base = page(activity, 0);
            // A type is picked first, so the name is the only field left empty when next() runs.
            pickType(activity, base, "museum");
            next(activity);
            assertEquals(activity.getString(R.string.required_field), error(base, R.id.txt_input_layout_name));
            // currentPage is still 0, so next() was refused and the flow did not advance.
            assertEquals(0, currentPage(activity));
        }
    }

    @Test
    public void aPointOfInterestIsSavedAndShown() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            servers.setPlan("alice", "professional", 10);
            MainActivity main = CreateBusinessActivityTest.aliceSignedIn();
            CreatePoiActivity activity = fromFab(main, R.id.create_poi, CreatePoiActivity.class);
            View base = page(activity, 0);
            pickType(activity, base, "park");
            type(base, R.id.et_name, "Retiro Park");
            // The name is typed into the same first-page view before step one is passed.
            passFirstStep(activity);
            // Moves on to the last step, the photo step, where the save starts.
            nextToTheLastStep(activity, 3);
            // The saved name must appear in the text saveAndOpen returns from the main screen.
            assertTrue(saveAndOpen(main, activity, "Retiro Park").contains("Retiro Park"));
        }
    }
}
