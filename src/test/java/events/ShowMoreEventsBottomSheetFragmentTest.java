/*
 * Opens the main screen from a shared place link while local stub servers run. It waits for the
 * place's details sheet to show its more-events button, taps it, and then waits until the events
 * sheet that opens lists a known event title. Each wait polls through MainScreen.waitUntil,
 * because the sheets fill in after network calls.
 */
package events;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import core.main.MainActivity;
import events.show_more_events.ShowMoreEventsBottomSheetFragment;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.LocalServers;
import utils.MainScreen;
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragment;

/** More events of a place: a place's sheet, opened from a shared link, lists the place's events. */
@RunWith(RobolectricTestRunner.class)
public class ShowMoreEventsBottomSheetFragmentTest {

    @Test
    public void aPlacesSheetListsItsEvents() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // The view intent names MainActivity explicitly, so the link reaches it without intent
            // resolution.
            MainActivity main = MainScreen.open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/x/cornerbakery"))
                    .setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
            // Each condition guards the next, because the sheet may not exist yet, or may exist
            // without a view.
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, XPointDetailsBottomFragment.class) != null
                    && MainScreen.find(main, XPointDetailsBottomFragment.class).getView() != null
                    && MainScreen.find(main, XPointDetailsBottomFragment.class).getView().findViewById(R.id.btn_more_events).isShown()));
            View more = MainScreen.find(main, XPointDetailsBottomFragment.class).getView().findViewById(R.id.btn_more_events);
            more.performClick();
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, ShowMoreEventsBottomSheetFragment.class) != null
                    && MainScreen.find(main, ShowMoreEventsBottomSheetFragment.class).getView() != null
                    && MainScreen.shownTexts(MainScreen.find(main, ShowMoreEventsBottomSheetFragment.class).getView()).contains("Jazz Night")));
        }
    }
}
