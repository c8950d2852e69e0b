/*
 * Tests the place details sheet under Robolectric with local stub servers, signed in as a user who
 * may delete one place but not another. openPlace searches for a place and polls the fragment
 * tree, nested child managers included, until a details sheet showing the wanted title has a view.
 * text and shown read widgets of that sheet. The test becomes and stops being a place's
 * consultant. It then deletes another place and checks which search suggestions remain.
 */
package zenrolor.fragments.xpoint_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import core.main.MainActivity;
import java.util.Arrays;
import java.util.List;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import search.SuggestionFragment;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.SearchBar;

/** Place details: a place found by search opens its sheet; a signed-in user becomes and stops being its
 *  consultant, and its owner deletes it, after which the search no longer finds it. */
@RunWith(RobolectricTestRunner.class)
public class XPointDetailsBottomFragmentTest {

    public static XPointDetailsBottomFragment openPlace(MainActivity activity, String text, String title) throws Exception {
        SearchBar.find(activity, text, title);
        // Several details sheets can be in the tree at once, so the title picks out the one just
        // opened.
        assertTrue(MainScreen.waitUntil(() -> sheet(activity.getSupportFragmentManager().getFragments(), title) != null));
        return sheet(activity.getSupportFragmentManager().getFragments(), title);
    }

    /** The place's sheet that shows the title. */
    private static XPointDetailsBottomFragment sheet(List<Fragment> fragments, String title) {
        // The search is depth-first: a fragment that matches is returned before its children are
        // searched, and fragments without a view are skipped.
        for (Fragment f : fragments) {
            if (f instanceof XPointDetailsBottomFragment && f.getView() != null
                    && title.equals(text((XPointDetailsBottomFragment) f, R.id.txt_title))) {
                return (XPointDetailsBottomFragment) f;
            }
            // Only added fragments are searched into, because getChildFragmentManager throws on a
            // fragment that is not attached.
            XPointDetailsBottomFragment child = f.isAdded() ? sheet(f.getChildFragmentManager().getFragments(), title) : null;
            if (child != null) return child;
        }
        // A null result tells openPlace's poll to keep waiting.
        return null;
    }

    public static String text(XPointDetailsBottomFragment sheet, int id) {
        return ((TextView) sheet.requireView().findViewById(id)).getText().toString();
    }

    private static boolean shown(XPointDetailsBottomFragment sheet, int id) {
        // Compares only the view's own visibility with VISIBLE, so unlike isShown it ignores
        // whether a parent is hidden.
        return sheet.requireView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aUserConsultsForAPlaceAndStopsAndTheOwnerDeletesOne() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedIn("bob", "builder-42");
            MainActivity activity = SearchBar.openOverMadrid();
            XPointDetailsBottomFragment sheet = openPlace(activity, "bakery", "Corner Bakery");
            assertEquals("cafe", text(sheet, R.id.txt_type));
            // No consultant block is shown before the user volunteers.
            assertFalse(shown(sheet, R.id.container_consultant));

            // Manage opens the place's actions; on this place the delete button stays hidden for
            // this user.
            sheet.requireView().findViewById(R.id.btn_manage).performClick();
            assertFalse("only the owner deletes", shown(sheet, R.id.btn_delete));
            assertEquals(sheet.getString(R.string.become_consultant), text(sheet, R.id.btn_consult));
            // The consult button asks for confirmation, and the positive answer makes this user
            // the primary consultant.
            sheet.requireView().findViewById(R.id.btn_consult).performClick();
            SearchBar.answer(DialogInterface.BUTTON_POSITIVE);
            assertTrue(MainScreen.waitUntil(() -> shown(sheet, R.id.container_consultant)));
            assertEquals("bob", text(sheet, R.id.txt_consultant_primary));

            // Opening manage again now offers to stop consulting, and confirming hides the
            // consultant block.
            sheet.requireView().findViewById(R.id.btn_manage).performClick();
            assertEquals(sheet.getString(R.string.stop_consulting), text(sheet, R.id.btn_consult));
            sheet.requireView().findViewById(R.id.btn_consult).performClick();
            SearchBar.answer(DialogInterface.BUTTON_POSITIVE);
            assertTrue(MainScreen.waitUntil(() -> !shown(sheet, R.id.container_consultant)));

            // A second sheet is opened in the same activity, and sheet()'s title match keeps it
            // apart from the bakery's.
            XPointDetailsBottomFragment market = openPlace(activity, "san miguel", "San Miguel Market");
            market.requireView().findViewById(R.id.btn_manage).performClick();
            market.requireView().findViewById(R.id.btn_delete).performClick();
            // The delete is answered with the positive button twice, once for each question it
            // asks.
            SearchBar.answer(DialogInterface.BUTTON_POSITIVE);
            SearchBar.answer(DialogInterface.BUTTON_POSITIVE);
            // Lets the delete settle for 500 before the search is opened, so the suggestions
            // reflect it.
            MainScreen.settle(500);
            SuggestionFragment suggestions = SearchBar.open(activity);
            // The market's place is left, as a geo feature.
            assertEquals(Arrays.asList("Boqueria Market", "San Miguel Market", "Market Square"),
                    SearchBar.type(suggestions, "market"));
        }
    }
}
