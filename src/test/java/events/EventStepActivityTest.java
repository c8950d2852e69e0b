/*
 * Creates events through EventStepActivity under Robolectric. openFromTheFab presses the FAB's
 * create entry, accepts the location tooltip, checks the started intent and builds the activity,
 * registering a fragment callback before setup. page and currentPage read the ViewPager's pages,
 * and pick answers a list screen with a value. The full test fills page one, including a cropped
 * icon, keeps the start time on page two and adds a description on page three. It then confirms
 * the dialog and checks RESULT_OK and the new event in My events. The second test leaves the name
 * empty and expects the required-field error.
 */
package events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.textfield.TextInputLayout;
import core.main.MainActivity;
import events.create_event_v2.EventStepTwo;
import fragments.cropper.CropperRootFragment;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.LocalServers;
import utils.MainScreen;

/** Creating an event from the main screen's FAB: place, name, type and icon, date and time, then the event. */
@RunWith(RobolectricTestRunner.class)
public class EventStepActivityTest {

    /**
     * The tag has the form android:switcher:<pager id>:<position>, which FragmentPagerAdapter
     * gives its pages. The page must already exist, or findFragmentByTag returns null and getView
     * throws.
     */
    static View page(EventStepActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.container);
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView();
    }

    static int currentPage(EventStepActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem();
    }

    /** Picks the value in the list that the button opens, as the list screen answers. */
    static void pick(EventStepActivity activity, View button, String value) throws InterruptedException {
        // A one-element array lets the lambda store the intent, since a lambda can only capture
        // effectively final locals.
        Intent[] list = new Intent[1];
        assertTrue(MainScreen.waitUntil(() -> {
            // The button is clicked again on each poll until a start is recorded, so a click made
            // before the button is ready is not lost.
            button.performClick();
            return (list[0] = shadowOf(activity).getNextStartedActivity()) != null;
        }));
        // receiveResult hands the activity a RESULT_OK carrying key_result, as the list screen
        // would on a choice.
        shadowOf(activity).receiveResult(list[0], Activity.RESULT_OK, new Intent().putExtra("key_result", value));
    }

    /** The FAB's create_event, the address tooltip accepted: the event steps at the map's centre. */
    static EventStepActivity openFromTheFab(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.create_something).performClick();
        main.findViewById(net.talrolor.calldoctors.R.id.create_event).performClick();
        assertTrue(MainScreen.waitUntil(() -> main.findViewById(R.id.btn_accept_location) != null));
        main.findViewById(R.id.btn_accept_location).performClick();
        // Accepting the tooltip starts the steps activity; Robolectric only records the intent.
        Intent steps = shadowOf(main).getNextStartedActivity();
        assertEquals(EventStepActivity.class.getName(), steps.getComponent().getClassName());
        ActivityController<EventStepActivity> controller = Robolectric.buildActivity(EventStepActivity.class, steps);
        // Under Robolectric the duration spinner notifies again a selection set to the position it already has, which
        // a device's spinner doesn't, so its echo through the view model never ends; the test drops that echo (the
        // view model's duration shown back in the spinner, which only an edited event's duration needs).
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager manager, Fragment step, View view, Bundle state) {
                // removeObservers drops every observer bound to the activity as owner on this
                // duration LiveData.
                if (step instanceof EventStepTwo) ((EventStepTwo) step).getViewModel().getDuration().removeObservers(step.requireActivity());
            }
        }, false);
        // setup() runs create, start and resume, so page one exists for page() when this returns.
        return controller.setup().get();
    }

    @Test
    public void anEventAtANewPlaceIsCreatedFromTheFab() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            servers.setPlan("alice", "professional", 10);
            MainScreen.signedIn("alice", "wonder-land");
            MainActivity main = MainScreen.open(MainScreen.launcher());
            EventStepActivity steps = openFromTheFab(main);

            View one = page(steps, 0);
            ((TextView) one.findViewById(R.id.et_id)).setText("plaza-stage");
            ((TextView) one.findViewById(R.id.event_location_name)).setText("Plaza stage");
            // pick leaves its value with the activity through the result, before the name is
            // typed.
            pick(steps, one.findViewById(R.id.btn_select_x_point_type), "park");
            ((TextView) one.findViewById(R.id.businessName)).setText("Jazz on the plaza");
            pick(steps, one.findViewById(R.id.btn_select_event_type), "concert");
            one.findViewById(R.id.img_icon).performClick();
            // A real 32×32 PNG is written to the cache directory with javax.imageio, so the crop
            // result points to an existing file.
            File icon = new File(steps.getCacheDir(), "icon.png");
            ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", icon);
            // The cropper hands back the cropped picture.
            assertTrue(MainScreen.waitUntil(() -> steps.getSupportFragmentManager().findFragmentByTag("tag_cropper") != null));
            ((CropperRootFragment) steps.getSupportFragmentManager().findFragmentByTag("tag_cropper")).onCropSuccess(Uri.fromFile(icon));
            // The delete icon appearing shows the cropped icon was taken into the form.
            assertTrue(MainScreen.waitUntil(() -> one.findViewById(R.id.img_delete_icon).getVisibility() == View.VISIBLE));
            // Lets page one's entries settle before next is pressed.
            MainScreen.settle(1200);
            steps.findViewById(R.id.next_button).performClick();
            // Moving to page 1 shows page one passed validation.
            assertEquals(1, currentPage(steps));

            // The start is the day after the position's local time, as the server tells it.
            View two = page(steps, 1);
            // The pattern accepts whole hours only: "19:00" matches, "19:30" or "9:00" do not.
            assertTrue(MainScreen.waitUntil(() -> ((TextView) two.findViewById(R.id.textSelectedStartTime)).getText().toString().matches("\\d\\d:00")));
            steps.findViewById(R.id.next_button).performClick();
            assertEquals(2, currentPage(steps));

            ((TextView) page(steps, 2).findViewById(R.id.descriptionField)).setText("An evening of jazz on the plaza.");
            steps.findViewById(R.id.next_button).performClick();
            // The expected message is built from the same string resources, with the event string
            // as its argument.
            String created = steps.getString(R.string.info_msg_24_hours, steps.getString(R.string.event));
            assertTrue(MainScreen.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                    && MainScreen.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(created)));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(MainScreen.waitUntil(steps::isFinishing));
            // The shadow exposes the code passed to setResult.
            assertEquals(Activity.RESULT_OK, shadowOf(steps).getResultCode());

            // The new event is the user's, at its new place.
            EventsMainFragment events = EventsMainFragmentTest.myEvents(main);
            assertTrue(MainScreen.waitUntil(() -> MainScreen.shownTexts(events.getView()).contains("Jazz on the plaza")));
            assertTrue(MainScreen.shownTexts(events.getView()).contains("At Plaza stage"));
        }
    }

    @Test
    public void anEmptyEventNameIsRequired() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // No sign-in here: the error is read right after the click, with no wait, so the
            // required check must run synchronously in the click.
            MainActivity main = MainScreen.open(MainScreen.launcher());
            EventStepActivity steps = openFromTheFab(main);
            View one = page(steps, 0);
            ((TextView) one.findViewById(R.id.event_location_name)).setText("Plaza stage");
            pick(steps, one.findViewById(R.id.btn_select_x_point_type), "park");
            steps.findViewById(R.id.next_button).performClick();
            // getError returns a CharSequence, so String.valueOf turns it into text for
            // comparison, or into "null" if no error was set.
            assertEquals(steps.getString(R.string.required_field),
                    String.valueOf(((TextInputLayout) one.findViewById(R.id.businessNameLayout)).getError()));
            // The failed check keeps the pager on page 0.
            assertEquals(0, currentPage(steps));
        }
    }
}
