/*
 * Tests alice's MeOnMap profile sheet. myProfile opens the sheet through
 * MeOnMapCreateProfileTest.openMeOnMap and waits for a MeMapMainProfileFragment with a view that
 * is not the instance passed as before. One test turns off visibility on the map and checks that a
 * newly opened sheet keeps it off. Another taps edit without a plan and expects a dialog. The last
 * gives alice a professional plan, follows edit into MeOnMapEditProfile, changes the description
 * and saves, expecting the profile's steps back.
 */
package eltavex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import core.main.MainActivity;
import eltavex.activities.MeOnMapEditProfile;
import eltavex.fragments.profile.MeMapMainProfileFragment;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.SignedInDrawer;

/** Managing my MeOnMap profile from its sheet: hidden from the map, and editing it only with a plan. */
@RunWith(RobolectricTestRunner.class)
public class MeMapMainProfileFragmentTest {

    /** The FAB's create_eltavex: the sheet finds the user's profile and shows it (another than the one before). */
    static MeMapMainProfileFragment myProfile(MainActivity main, MeMapMainProfileFragment before) throws InterruptedException {
        MeOnMapCreateProfileTest.openMeOnMap(main);
        // The identity check against before makes a second call wait for a new fragment instead of
        // returning the one already attached.
        assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, MeMapMainProfileFragment.class) != null
                && MainScreen.find(main, MeMapMainProfileFragment.class) != before
                && MainScreen.find(main, MeMapMainProfileFragment.class).getView() != null));
        return MainScreen.find(main, MeMapMainProfileFragment.class);
    }

    @Test
    public void myProfileHiddenFromTheMapStaysHiddenWhenTheSheetOpensAgain() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedIn("alice", "wonder-land");
            MainActivity main = MainScreen.open(MainScreen.launcher());
            MeMapMainProfileFragment profile = myProfile(main, null);
            SwitchMaterial visible = profile.getView().findViewById(R.id.switch_visible_on_map);
            // The switch is on once the profile has loaded; waiting prevents clicking it before
            // its state is set.
            assertTrue(MainScreen.waitUntil(visible::isChecked));
            visible.performClick();
            // Gives the change 1000 ms to take effect before the switch is read.
            MainScreen.settle(1000);
            assertFalse(visible.isChecked());

            // Passing the old sheet forces a new fragment, so its off state must come from what
            // was stored, not from the old view.
            MeMapMainProfileFragment again = myProfile(main, profile);
            MainScreen.settle(1000);
            assertFalse(((SwitchMaterial) again.getView().findViewById(R.id.switch_visible_on_map)).isChecked());
        }
    }

    @Test
    public void editingWithoutAPlanOffersThePlans() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedIn("alice", "wonder-land");
            MainActivity main = MainScreen.open(MainScreen.launcher());
            View edit = myProfile(main, null).getView().findViewById(R.id.edit);
            assertTrue(MainScreen.waitUntil(edit::isShown));
            edit.performClick();
            // Only checks that the latest dialog exists and is showing; its contents are not
            // inspected.
            assertTrue(MainScreen.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        }
    }

    /** With a plan the edit opens the profile's steps; a changed description is saved and the steps show again
     *  (the server answers a saved step with an empty body). */
    @Test
    public void aChangedDescriptionIsSavedWithAPlan() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // Gives alice the "professional" plan, which is what lets edit open the profile's
            // steps in this test.
            servers.setPlan("alice", "professional", 10);
            // Signs alice in through CreateBusinessActivityTest's helper, which returns the opened
            // main activity.
            MainActivity main = zenrolor.activities.CreateBusinessActivityTest.aliceSignedIn();
            View edit = myProfile(main, null).getView().findViewById(R.id.edit);
            assertTrue(MainScreen.waitUntil(edit::isShown));
            edit.performClick();
            // SignedInDrawer.follow yields the MeOnMapEditProfile activity that the edit click
            // started.
            MeOnMapEditProfile profile = SignedInDrawer.follow(main, MeOnMapEditProfile.class);
            assertTrue(MainScreen.waitUntil(() -> profile.findViewById(R.id.meonmap_basic_cardview) != null));
            profile.findViewById(R.id.meonmap_basic_cardview).performClick();
            assertTrue(MainScreen.waitUntil(() -> profile.findViewById(R.id.txt_description) != null));
            ((TextView) profile.findViewById(R.id.txt_description)).setText("Translator: English, Spanish and French.");
            View save = profile.findViewById(R.id.next_button);
            // Save stays disabled until the form accepts the new text, so this waits before
            // clicking it.
            assertTrue(MainScreen.waitUntil(save::isEnabled));
            save.performClick();
            // The basic card appearing again means the step was saved and the steps list is back.
            assertTrue(MainScreen.waitUntil(() -> profile.findViewById(R.id.meonmap_basic_cardview) != null));
        }
    }
}
