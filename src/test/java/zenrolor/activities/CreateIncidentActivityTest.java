/*
 * Drives the incident-report activity under Robolectric against local stub servers, using step
 * helpers shared with the business and help-request tests. One test types a too-short title and
 * checks that step one refuses it. The other signs in, fills step one and saves, then checks the
 * report shows on the main screen.
 */
package zenrolor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zenrolor.activities.CreateBusinessActivityTest.fromFab;
import static zenrolor.activities.CreateBusinessActivityTest.saveAndOpen;
import static zenrolor.activities.CreateHelpRequestActivityTest.next;
import static zenrolor.activities.CreateHelpRequestActivityTest.page;
import static zenrolor.activities.CreateHelpRequestActivityTest.stepOne;
import static zenrolor.activities.CreateHelpRequestActivityTest.type;

import android.app.Activity;
import com.google.android.material.textfield.TextInputLayout;
import core.main.MainActivity;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.SignedInDrawer;

/** Reporting an incident from the main screen's FAB: the first step refuses a title shorter than three
 *  characters; both steps done, the report is saved and the main screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class CreateIncidentActivityTest {

    @Test
    public void aTwoCharacterTitleKeepsTheReportOnStepOne() throws Exception {
        // The servers are closed when the block ends, even when an assertion fails first.
        try (LocalServers servers = LocalServers.start()) {
            // Opened from the main screen without signing in, since this test stops at step one's
            // check.
            Activity activity = fromFab(MainScreen.open(MainScreen.launcher()), R.id.create_incident, CreateIncidentActivity.class);
            type(activity, R.id.et_title, "ab");
            next(activity);
            // Two characters is below the three-character minimum, so the title's layout must
            // carry the minimum-length message with "3" filled in.
            assertEquals(activity.getString(R.string.min_numbers_of_characters, "3"),
                    ((TextInputLayout) activity.findViewById(R.id.txt_input_layout_title)).getError().toString());
            // A page of 0 shows that next() did not move the report past step one.
            assertEquals(0, page(activity));
        }
    }

    @Test
    public void anIncidentIsSavedAndShown() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // The plan is set on the stub server before the signed-in main screen is opened.
            servers.setPlan("alice", "professional", 10);
            MainActivity main = CreateBusinessActivityTest.aliceSignedIn();
            Activity activity = fromFab(main, R.id.create_incident, CreateIncidentActivity.class);
            stepOne(activity, "Fallen tree", "road_block");
            // The saved title must appear in the text saveAndOpen returns.
            assertTrue(saveAndOpen(main, activity, "Fallen tree").contains("Fallen tree"));
        }
    }
}
