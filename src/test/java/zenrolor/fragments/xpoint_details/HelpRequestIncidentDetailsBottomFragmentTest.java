/*
 * Checks the help-request details sheet under Robolectric with local stub servers, signed in as
 * the request's owner. The sheet is reached through a search, and the test polls until the sheet
 * has a view with its delete control shown. It then checks the title, the description and the
 * shared text. Finally it checks that the request survives a cancelled delete but not a confirmed
 * one, judged by what the search suggests for "sofa".
 */
package zenrolor.fragments.xpoint_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import core.main.MainActivity;
import java.util.Collections;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import search.SuggestionFragment;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.SearchBar;

/** Help request details: a help request found by search shows its details and share link; its owner deletes
 *  it, which cancelling the question does not. */
@RunWith(RobolectricTestRunner.class)
public class HelpRequestIncidentDetailsBottomFragmentTest {

    @Test
    public void theOwnerSharesAndDeletesAHelpRequestButCancellingKeepsIt() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedIn("bob", "builder-42");
            MainActivity activity = SearchBar.openOverMadrid();
            SearchBar.find(activity, "sofa", "Help moving a sofa");
            // The lambda finds the fragment again on each poll, because early on it may not be
            // added or may have no view yet.
            assertTrue(MainScreen.waitUntil(() -> {
                HelpRequestIncidentDetailsBottomFragment sheet = MainScreen.find(activity, HelpRequestIncidentDetailsBottomFragment.class);
                return sheet != null && sheet.getView() != null && sheet.requireView().findViewById(R.id.container_delete).isShown();
            }));
            View sheet = MainScreen.find(activity, HelpRequestIncidentDetailsBottomFragment.class).requireView();
            assertEquals("Help moving a sofa", ((TextView) sheet.findViewById(R.id.txt_title)).getText().toString());
            assertTrue(MainScreen.shownTexts(sheet).contains("Need a hand and a van for one sofa."));

            while (shadowOf(activity).getNextStartedActivity() != null) continue;
            // Earlier started activities were drained just above, so the next started intent is
            // the one this tap fires.
            sheet.findViewById(R.id.img_share).performClick();
            // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does, so the
            // text is read from the inner one.
            Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            // Only the end of the shared text is checked: the request's link.
            assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://share.example/x/movinghelp"));

            sheet.findViewById(R.id.container_delete).performClick();
            // The neutral answer cancels, so the request must still be the only suggestion for
            // "sofa".
            SearchBar.answer(DialogInterface.BUTTON_NEUTRAL);
            SuggestionFragment suggestions = SearchBar.open(activity);
            assertEquals(Collections.singletonList("Help moving a sofa"), SearchBar.type(suggestions, "sofa"));
            // Closes the suggestions so that the sheet's delete control can be tapped again.
            suggestions.requireView().findViewById(R.id.homeAsUpIndicator).performClick();

            sheet.findViewById(R.id.container_delete).performClick();
            // The delete is answered with the positive button twice, once for each question it
            // asks, before the request goes.
            SearchBar.answer(DialogInterface.BUTTON_POSITIVE);
            SearchBar.answer(DialogInterface.BUTTON_POSITIVE);
            suggestions = SearchBar.open(activity);
            // After the delete, the search suggests nothing for "sofa".
            assertEquals(Collections.emptyList(), SearchBar.type(suggestions, "sofa"));
        }
    }
}
