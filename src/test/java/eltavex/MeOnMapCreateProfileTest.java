/*
 * Drives MeOnMap profile creation end to end under Robolectric, against local stub servers.
 * openMeOnMap presses the FAB and then its MeOnMap entry. startCreating waits for the
 * empty-profile sheet and presses its create button. It then checks the recorded intent and builds
 * MeOnMapCreateProfile from it by hand, because Robolectric records started activities but does
 * not launch them. next is the only way the tests advance a step. One test walks all three steps
 * and expects the sheet to show the new profile; the other expects a taken ID to be refused in a
 * dialog.
 */
package eltavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import core.main.MainActivity;
import eltavex.activities.MeOnMapCreateProfile;
import eltavex.fragments.MeOnMapServiceFragment;
import eltavex.fragments.create.MeOnMapStepThreeFragment;
import eltavex.fragments.create.MeOnMapStepTwoFragment;
import eltavex.fragments.profile.MeMapEmptyFragment;
import eltavex.fragments.profile.MeMapMainProfileFragment;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.Preference;

/** Creating my MeOnMap profile from the FAB: ID and service, area and contacts, photos, then the profile. */
@RunWith(RobolectricTestRunner.class)
public class MeOnMapCreateProfileTest {

    /** The FAB's create_eltavex: the MeOnMap sheet of the signed-in user. */
    static void openMeOnMap(MainActivity main) {
        // The order matters: the menu opened by create_something must come first, then its MeOnMap
        // entry is pressed.
        main.findViewById(R.id.create_something).performClick();
        main.findViewById(R.id.create_eltavex).performClick();
    }

    static MeOnMapCreateProfile startCreating(MainActivity main) throws InterruptedException {
        openMeOnMap(main);
        // The sheet attaches asynchronously, so it is polled for. With no profile for the user,
        // the empty variant is the one that appears.
        assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, MeMapEmptyFragment.class) != null));
        View button = MainScreen.find(main, MeMapEmptyFragment.class).getView().findViewById(R.id.meonmap_create_profile);
        // The button is clicked only once it is shown, so the click lands after the sheet has
        // finished loading.
        assertTrue(MainScreen.waitUntil(button::isShown));
        button.performClick();
        // Robolectric only records the start, so the intent is read back and its target is checked
        // before the activity is built from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MeOnMapCreateProfile.class.getName(), intent.getComponent().getClassName());
        // setup() drives the new activity through create, start and resume, so its first step is
        // live when this method returns.
        MeOnMapCreateProfile create = Robolectric.buildActivity(MeOnMapCreateProfile.class, intent).setup().get();
        // The first step binds its fields to the form on the next frame.
        MainScreen.settle(500);
        return create;
    }

    /** Next, once what was typed reached the form. */
    static void next(MeOnMapCreateProfile create) throws InterruptedException {
        MainScreen.settle(300);
        create.findViewById(R.id.next_button).performClick();
    }

    @Test
    public void aProfileIsCreatedAndTheSheetThenShowsIt() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // The plan is set on the stub server before sign-in, so the startup fetch of the
            // user's data includes it.
            servers.setPlan("bob", "professional", 10);
            MainScreen.signedIn("bob", "builder-42");
            MainActivity main = MainScreen.open(MainScreen.launcher());
            // The start fetches the user's data, with the plan.
            assertTrue(MainScreen.waitUntil(() -> Preference.INSTANCE.getUser() != null));
            MeOnMapCreateProfile create = startCreating(main);

            // The service picker replaces the form in container_activity. Its root view is the
            // RecyclerView itself, which is why getView is cast to it.
            create.findViewById(R.id.service_category).performClick();
            assertTrue(MainScreen.waitUntil(() -> create.getSupportFragmentManager().findFragmentById(R.id.container_activity) instanceof MeOnMapServiceFragment));
            RecyclerView services = (RecyclerView) create.getSupportFragmentManager().findFragmentById(R.id.container_activity).getView();
            assertTrue(MainScreen.waitUntil(() -> services.findViewHolderForAdapterPosition(0) != null));
            // Choosing the first service returns to the form, which is why txt_uniqueid is waited
            // for again before the ID is typed.
            services.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertTrue(MainScreen.waitUntil(() -> create.findViewById(R.id.txt_uniqueid) != null));
            MainScreen.settle(500);
            ((TextView) create.findViewById(R.id.txt_uniqueid)).setText("bob-builder");
            next(create);
            // Step fragments live in the child FragmentManager of the activity's first fragment.
            // Reaching step two shows the typed ID was accepted.
            assertTrue(MainScreen.waitUntil(() -> create.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                    .findFragmentById(R.id.container) instanceof MeOnMapStepTwoFragment));
            next(create);
            assertTrue(MainScreen.waitUntil(() -> create.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                    .findFragmentById(R.id.container) instanceof MeOnMapStepThreeFragment));
            next(create);
            // The activity finishing itself after the third step is the sign that creation
            // succeeded.
            assertTrue(MainScreen.waitUntil(create::isFinishing));

            // The MeOnMap sheet, opened again, now finds the profile and shows it.
            openMeOnMap(main);
            // Reopening the sheet must now give the full-profile fragment rather than the empty
            // one.
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, MeMapMainProfileFragment.class) != null));
        }
    }

    @Test
    public void aTakenIdIsRefusedWithTheTakenMessage() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedIn("bob", "builder-42");
            MainActivity main = MainScreen.open(MainScreen.launcher());
            MeOnMapCreateProfile create = startCreating(main);
            ((TextView) create.findViewById(R.id.txt_uniqueid)).setText("prado");
            next(create);
            // The message is looked for among all texts shown in the latest dialog's window,
            // polled until it appears.
            assertTrue(MainScreen.waitUntil(() -> ShadowDialog.getLatestDialog() != null && MainScreen.shownTexts(
                    ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("This ID is already taken, please enter other ID.")));
        }
    }
}
