/*
 * Runs one flow from a submitted search to a post's details. The search bar is opened over a fixed
 * map area, "bakery" is typed and submitted, and the results sheet's btn_posts_found button is
 * awaited and checked for a count of one. Clicking it starts PostsActivity, which is followed to
 * the running activity with SignedInDrawer.follow. The test then waits for its posts_recycle list
 * to lay out children, collects their shown texts, and clicks the first child until a
 * PostDetailsFragment is added to that activity's fragment manager.
 */
package posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.button.MaterialButton;
import core.main.MainActivity;
import fragments.FoundedXPointsBottomSheetFragment;
import java.util.ArrayList;
import java.util.List;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import search.SuggestionFragment;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.SearchBar;
import utils.SignedInDrawer;

/** Posts in a search: a search whose words are in a post of the shown area offers the posts found, which
 *  open in the posts' search, and a post there opens its details. */
@RunWith(RobolectricTestRunner.class)
public class PostsSearchFragmentTest {

    @Test
    public void aSearchOffersThePostsFoundAndAPostOpensItsDetails() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity activity = SearchBar.openOverMadrid();
            SuggestionFragment suggestions = SearchBar.open(activity);
            SearchBar.type(suggestions, "bakery");
            SearchBar.submit(suggestions);
            // The sheet is awaited until both it and its view exist, because the button is looked
            // up in that view next.
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, FoundedXPointsBottomSheetFragment.class) != null
                    && MainScreen.find(activity, FoundedXPointsBottomSheetFragment.class).getView() != null));
            MaterialButton found = MainScreen.find(activity, FoundedXPointsBottomSheetFragment.class).requireView()
                    .findViewById(R.id.btn_posts_found);
            // The button is awaited until it is shown, and then its label must read exactly 1
            // Post(s) found.
            assertTrue(MainScreen.waitUntil(found::isShown));
            assertEquals("1 Post(s) found", found.getText().toString());
            found.performClick();

            PostsActivity search = SignedInDrawer.follow(activity, PostsActivity.class);
            RecyclerView posts = search.findViewById(R.id.posts_recycle);
            // Both the adapter and at least one laid-out child are required, because the rows are
            // read through getChildAt.
            assertTrue(MainScreen.waitUntil(() -> posts.getAdapter() != null && posts.getChildCount() > 0));
            List<String> titles = new ArrayList<>();
            // The texts of every laid-out child are gathered, so the match does not depend on
            // which row holds the post.
            for (int i = 0; i < posts.getChildCount(); i++) titles.addAll(MainScreen.shownTexts(posts.getChildAt(i)));
            assertTrue(titles.toString(), titles.contains("New bakery hours"));
            // The first laid-out row is clicked, and the wait then looks for a PostDetailsFragment
            // among the activity's fragments.
            posts.getChildAt(0).performClick();
            assertTrue(MainScreen.waitUntil(() -> search.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof PostDetailsFragment)));
        }
    }
}
