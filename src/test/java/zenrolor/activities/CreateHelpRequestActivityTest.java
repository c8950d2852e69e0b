/*
 * Robolectric tests of the help-request wizard. Their local helpers find views through the
 * activity itself, not through a page, and fromFab, saveAndOpen, pickCoverVideo and details come
 * from the business test. stepOne fills title, type and details and moves on to page 1.
 * editFromSheet and saveEditedStep reopen a saved request from its sheet and save one tab. The
 * tests cover the first step's checks in turn, coordinates filled from a simulated GPS fix, and a
 * save, upload and edit round trip. Only the round-trip test opens local servers.
 */
package zenrolor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrolor.activities.CreateBusinessActivityTest.fromFab;
import static zenrolor.activities.CreateBusinessActivityTest.saveAndOpen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import org.robolectric.RuntimeEnvironment;
import services.CurrentLocationService;
import android.app.Dialog;
import androidx.fragment.app.FragmentActivity;
import zenrolor.models.XPointDetails;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.tabs.TabLayout;
import org.robolectric.shadows.ShadowDialog;
import zenrolor.fragments.xpoint_details.HelpRequestIncidentDetailsBottomFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.textfield.TextInputLayout;
import core.main.MainActivity;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.SignedInDrawer;

/** A help request from the main screen's FAB: its first step checks title, type, details and coordinates
 *  before step two; the second step saves it and uploads its cover video, and the main screen shows it; its owner
 *  then edits it from its sheet. */
@RunWith(RobolectricTestRunner.class)
public class CreateHelpRequestActivityTest {

    private static Activity start() throws Exception {
        // A fresh main screen each time, with the help-request item chosen from the FAB menu.
        return fromFab(MainScreen.open(MainScreen.launcher()), R.id.create_help_request, CreateHelpRequestActivity.class);
    }

    /** Types the first step of a help request or incident, with the type from its picker, and goes on to step two. */
    static void stepOne(Activity activity, String title, String type) {
        type(activity, R.id.et_title, title);
        // The click records the picker intent. Answering it under "key_result" sets the type.
        activity.findViewById(R.id.btn_select_type).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("key_result", type));
        type(activity, R.id.et_details, "Details for " + title);
        next(activity);
        // The pager must be on page 1, so a failed check fails the test here.
        assertEquals(1, page(activity));
    }

    /**
     * The first view with this id anywhere in the activity's tree is used.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void next(Activity activity) {
        activity.findViewById(R.id.next_button).performClick();
        // Idling runs what Next posted, so the page and the errors can be checked right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the snackbar's text. It returns the first found, or null when none
     * shows.
     */
    static String snackbar(View view) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = snackbar(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    /**
     * The raw error is returned. Callers that call toString expect it to be non-null.
     */
    private static CharSequence error(Activity activity, int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getError();
    }

    static int page(Activity activity) {
        return ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem();
    }

    @Test
    public void aHelpRequestIsSavedAndShown() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // A plan lets step two save instead of offering plans.
            servers.setPlan("alice", "professional", 10);
            MainActivity main = CreateBusinessActivityTest.aliceSignedIn();
            Activity activity = fromFab(main, R.id.create_help_request, CreateHelpRequestActivity.class);
            // The cover video is picked on page 0 before stepOne leaves it. Its delete icon has
            // another id than the business step's.
            CreateBusinessActivityTest.pickCoverVideo(activity, CreateBusinessActivityTest.page((FragmentActivity) activity, 0),
                    R.id.img_delete_cover_video);
            stepOne(activity, "Need a ride", "medical");
            assertTrue(saveAndOpen(main, activity, "Need a ride").contains("Need a ride"));
            // The saved request's id is read from the XPointDetails parcel that the wizard set as
            // its result under "key_x_point_details".
            String id = ((XPointDetails) shadowOf(activity).getResultIntent().getParcelableExtra("key_x_point_details")).getId();
            // The video URL ends in the id plus ".mp4", which shows that the cover was uploaded
            // after saving.
            assertTrue(CreateBusinessActivityTest.string(CreateBusinessActivityTest.details(id), "video_url").endsWith(id + ".mp4"));

            // The owner edits it from its sheet: the first step saves the new title, which the sheet then shows, and
            // the second step saves its photos.
            Activity edit = editFromSheet(main);
            type(edit, R.id.et_title, "Need a ride home");
            // Saving the first step finishes the edit wizard, which is awaited before going back.
            saveEditedStep(edit, 0);
            assertTrue(MainScreen.waitUntil(edit::isFinishing));
            SignedInDrawer.back(main, edit);
            assertTrue(MainScreen.waitUntil(() -> MainScreen.shownTexts(main.getWindow().getDecorView()).contains("Need a ride home")));
            Activity photos = editFromSheet(main);
            saveEditedStep(photos, 1);
            String saved = photos.getString(R.string.changes_successfully_saved, "2");
            // The save is asynchronous, so the snackbar is polled until it reads the saved-changes
            // message.
            assertTrue(MainScreen.waitUntil(() -> saved.equals(snackbar(photos.getWindow().getDecorView()))));
            // The message's time runs out, so that it holds back no message of a later form.
            MainScreen.settle(3000);
        }
    }

    private static Activity editFromSheet(MainActivity main) throws InterruptedException {
        // The sheet's edit container starts the wizard again, which is followed from the main
        // screen.
        MainScreen.find(main, HelpRequestIncidentDetailsBottomFragment.class).requireView().findViewById(R.id.container_edit).performClick();
        return SignedInDrawer.follow(main, CreateHelpRequestActivity.class);
    }

    /** Taps Save on the step's tab, and accepts saving it. */
    private static void saveEditedStep(Activity edit, int step) throws InterruptedException {
        ((TabLayout) edit.findViewById(R.id.tab_layout)).getTabAt(step).select();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog before = ShadowDialog.getLatestDialog();
        next(edit);
        // A new latest dialog is the save's confirmation. Callers do their own waiting for the
        // outcome.
        assertTrue(MainScreen.waitUntil(() -> ShadowDialog.getLatestDialog() != before));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void currentLocationFillsTheCoordinatesWithTheDevicesFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted before the service runs, so it can listen for fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The finally block stops the services, so later tests do not inherit them.
        MainScreen.runServices(CurrentLocationService.class);
        try {
            Activity activity = start();
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(52.3731);
            here.setLongitude(4.8926);
            here.setTime(System.currentTimeMillis());
            // The simulated fix reaches the running service through the shadow LocationManager.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
            activity.findViewById(R.id.use_current_location).performClick();
            // The fix arrives asynchronously, so the latitude is polled until it shows the exact
            // text.
            assertTrue(MainScreen.waitUntil(() -> "52.3731".equals(((TextView) activity.findViewById(R.id.et_latitude)).getText().toString())));
            assertEquals("4.8926", ((TextView) activity.findViewById(R.id.et_longitude)).getText().toString());
        } finally {
            MainScreen.stopServices();
        }
    }

    @Test
    public void aTwoCharacterTitleIsRefused() throws Exception {
        Activity activity = start();
        // Two characters, one short of the minimum of three.
        type(activity, R.id.et_title, "ab");
        next(activity);
        assertEquals(activity.getString(R.string.min_numbers_of_characters, "3"), error(activity, R.id.txt_input_layout_title).toString());
        assertEquals(0, page(activity));
    }

    @Test
    public void typeDetailsAndCoordinatesAreCheckedInTurnBeforeStepTwo() throws Exception {
        Activity activity = start();
        type(activity, R.id.et_title, "Need a ride");
        next(activity);
        // A valid title with no type yet gets the type snackbar, not a field error.
        assertEquals(activity.getString(R.string.select_help_request_type), snackbar(activity.getWindow().getDecorView()));

        activity.findViewById(R.id.btn_select_type).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("key_result", "medical"));
        // The picked key "medical" shows as its label in the selected-type view.
        assertEquals("Medical help", ((TextView) activity.findViewById(R.id.txt_selected_type)).getText().toString());

        // "ok" has two characters, so the details field gets the minimum-length error.
        type(activity, R.id.et_details, "ok");
        next(activity);
        assertEquals(activity.getString(R.string.min_numbers_of_characters, "3"), error(activity, R.id.txt_input_layout_details).toString());

        type(activity, R.id.et_details, "To the hospital");
        // A word is not a number, so the format error comes before any range check.
        type(activity, R.id.et_latitude, "north");
        next(activity);
        assertEquals(activity.getString(R.string.wrong_number_format), error(activity, R.id.layout_latitude).toString());
        // 90.5 is above the upper bound, so the range error shows and the pager stays on page 0.
        type(activity, R.id.et_latitude, "90.5");
        next(activity);
        assertEquals(activity.getString(R.string.value_should_be_in_range, "-90.0", "90.0"), error(activity, R.id.layout_latitude).toString());
        assertEquals(0, page(activity));

        // 90 itself is accepted, so the bound is inclusive, and the step then moves on to page 1.
        type(activity, R.id.et_latitude, "90");
        next(activity);
        assertNull(error(activity, R.id.layout_latitude));
        assertEquals(1, page(activity));
    }
}
