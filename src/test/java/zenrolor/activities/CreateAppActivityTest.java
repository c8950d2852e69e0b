/*
 * Robolectric tests that drive the virtual-store wizard from the main screen's FAB menu, using the
 * business wizard test's static helpers for paging, typing, type picking and saving. storeStep
 * fills page 0 and moves on to page 4. pickApk writes a small file into the app's files directory
 * and hands it back as the file chooser's result. In the first test no user is signed in, so a
 * valid publisher website makes Next start the sign-in screen. The second test gives the signed-in
 * user a plan first, so saving goes through. Each test opens local stub servers in
 * try-with-resources, so they are closed even when an assertion fails.
 */
package zenrolor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrolor.activities.CreateBusinessActivityTest.error;
import static zenrolor.activities.CreateBusinessActivityTest.fromFab;
import static zenrolor.activities.CreateBusinessActivityTest.next;
import static zenrolor.activities.CreateBusinessActivityTest.nextToTheLastStep;
import static zenrolor.activities.CreateBusinessActivityTest.page;
import static zenrolor.activities.CreateBusinessActivityTest.passFirstStep;
import static zenrolor.activities.CreateBusinessActivityTest.pickType;
import static zenrolor.activities.CreateBusinessActivityTest.saveAndOpen;
import static zenrolor.activities.CreateBusinessActivityTest.type;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import authentication.signin.AuthenticationActivity;
import core.main.MainActivity;
import java.io.File;
import java.nio.file.Files;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.LocalServers;
import utils.MainScreen;

/** Creating a virtual store from the main screen's FAB: its store step shows that no APK is chosen once a
 *  picked one is deleted, and refuses a bad website, and a signed-out user is sent to sign in; signed in, the store is saved with its APK. */
@RunWith(RobolectricTestRunner.class)
public class CreateAppActivityTest {

    /** Fills the base step of a virtual store and goes on to its store step. */
    private static View storeStep(CreateAppActivity activity, String name) throws Exception {
        // Page 0 is found by its ViewPager fragment tag, so its fragment must already be attached.
        View base = page(activity, 0);
        pickType(activity, base, "games");
        type(base, R.id.et_name, name);
        // passFirstStep keeps tapping Next until the pager reaches page 1, because the server's
        // answer on the ID arrives asynchronously.
        passFirstStep(activity);
        // Here 4 is the store step's index. nextToTheLastStep asserts that each Next moves exactly
        // one page.
        nextToTheLastStep(activity, 4);
        return page(activity, 4);
    }

    /** Picks an APK in the store step's file chooser, and returns the name that the step shows. */
    static String pickApk(Activity activity, View store) throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pixel-games.apk");
        // Only the file's name is checked later, so four bytes of content are enough.
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
        store.findViewById(R.id.btn_select_apk).performClick();
        // The button's click records the chooser intent on the shadow. Answering it with RESULT_OK
        // and the file's URI acts as the user's pick.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(apk)));
        // Running the looper lets the result's handling update the label before its text is read.
        ShadowLooper.idleMainLooper();
        // Pops every further started intent, so the callers' later getNextStartedActivity calls
        // see only intents started after the pick.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // The storage permission's request, which the system answers.
        }
        return ((TextView) store.findViewById(R.id.txt_selected_apk)).getText().toString();
    }

    @Test
    public void aBadPublisherWebsiteIsRefusedOnTheStoreStep() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            CreateAppActivity activity = fromFab(MainScreen.open(MainScreen.launcher()), R.id.create_virtual_store, CreateAppActivity.class);
            View store = storeStep(activity, "Pixel Games");
            assertEquals("pixel-games.apk", pickApk(activity, store));
            // Deleting the APK puts the label back to the no-application hint.
            store.findViewById(R.id.btn_delete_apk).performClick();
            assertEquals(activity.getString(R.string.hint_no_application_selected),
                    ((TextView) store.findViewById(R.id.txt_selected_apk)).getText().toString());
            // "pixel games" has a space and no scheme, so the website check refuses it.
            type(store, R.id.et_publisher_website, "pixel games");
            next(activity);
            assertEquals(activity.getString(R.string.validate_false_website), error(store, R.id.txt_input_layout_publisher_website));
            // A null here shows that Next started nothing while the error stands.
            assertNull(shadowOf(activity).getNextStartedActivity());

            type(store, R.id.et_publisher_website, "https://pixel.example");
            next(activity);
            assertNull(error(store, R.id.txt_input_layout_publisher_website));
            // With a valid website the error clears, and Next starts the authentication activity
            // instead of saving.
            assertEquals(AuthenticationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aVirtualStoreIsSavedWithItsApk() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // The plan is set before signing in, so the account that aliceSignedIn waits for
            // already carries it.
            servers.setPlan("alice", "professional", 10);
            MainActivity main = CreateBusinessActivityTest.aliceSignedIn();
            CreateAppActivity activity = fromFab(main, R.id.create_virtual_store, CreateAppActivity.class);
            View store = storeStep(activity, "Pixel Games");
            assertEquals("pixel-games.apk", pickApk(activity, store));
            // saveAndOpen returns every text on the main screen once the new store's title shows.
            assertTrue(saveAndOpen(main, activity, "Pixel Games").contains("Pixel Games"));
        }
    }
}
