/*
 * myEvents opens the drawer's My events and waits for EventsMainFragment; BeamTest and
 * EventStepActivityTest use it too. One test checks that the user's event and its place line are
 * shown. The other opens the first event's sheet, checks the share chooser wraps a text with the
 * event's link, and confirms a delete. It then reopens My events and expects the empty-list
 * message.
 */
package events;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import core.main.MainActivity;
import events.event_details.EventDetailsBottomSheetFragment;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.LocalServers;
import utils.MainScreen;

/** The drawer's My events lists the user's events by when they are, and an event's sheet shares
 *  and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class EventsMainFragmentTest {

    static EventsMainFragment myEvents(MainActivity main) throws InterruptedException {
        // MainScreen.drawer selects the drawer item by id, after which the fragment is polled for.
        MainScreen.drawer(main, R.id.myEvents);
        assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, EventsMainFragment.class) != null));
        return MainScreen.find(main, EventsMainFragment.class);
    }

    @Test
    public void myEventsListsTheUsersUpcomingEventsAtTheirPlaces() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedIn("alice", "wonder-land");
            MainActivity main = MainScreen.open(MainScreen.launcher());
            EventsMainFragment events = myEvents(main);
            // The list loads from the stub server, so the first check polls. The place line is
            // then already present and is asserted once.
            assertTrue(MainScreen.waitUntil(() -> MainScreen.shownTexts(events.getView()).contains("Jazz Night")));
            assertTrue(MainScreen.shownTexts(events.getView()).contains("At Corner Bakery"));
        }
    }

    @Test
    public void anEventsSheetSharesItsLinkAndDeletesIt() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedIn("alice", "wonder-land");
            MainActivity main = MainScreen.open(MainScreen.launcher());
            EventsMainFragment events = myEvents(main);
            RecyclerView list = events.getView().findViewById(R.id.recyclerView);
            // Items bind asynchronously, so the first holder is polled for before it is clicked.
            assertTrue(MainScreen.waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null));
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, EventDetailsBottomSheetFragment.class) != null));
            EventDetailsBottomSheetFragment sheet = MainScreen.find(main, EventDetailsBottomSheetFragment.class);
            assertTrue(MainScreen.waitUntil(() -> MainScreen.shownTexts(sheet.getView()).contains("Live jazz at the bakery.")));

            sheet.getView().findViewById(R.id.share).performClick();
            // Share starts a chooser, whose EXTRA_INTENT carries the actual share intent.
            Intent chooser = shadowOf(main).getNextStartedActivity();
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // The shared text must contain the event's link, not necessarily only the link.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://share.example/e/jazznight"));

            // Delete first opens a confirmation dialog; its positive button confirms.
            sheet.getView().findViewById(net.talrolor.calldoctors.R.id.delete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The list is reopened only after the delete button turns disabled, the sign that the
            // sheet acted on the confirmation.
            assertTrue(MainScreen.waitUntil(() -> !sheet.getView().findViewById(net.talrolor.calldoctors.R.id.delete).isEnabled()));
            // myEvents is called again to get the fragment anew, rather than reuse the one found
            // before the delete.
            EventsMainFragment again = myEvents(main);
            // The expected text is the app's own no_events_yet string.
            assertTrue(MainScreen.waitUntil(() -> MainScreen.shownTexts(again.getView()).contains(main.getString(R.string.no_events_yet))));
        }
    }
}
