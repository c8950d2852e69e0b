/*
 * Exercises the rates-and-reviews fragment under Robolectric against local stub servers. openRates
 * finds a place through the search bar, opens its details sheet, taps its rates button, and polls
 * until the fragment's list title is shown. view and text then read widgets of that fragment or of
 * one row. The first test takes a signed-in user's own review through edit, delete and re-post.
 * The second replies to another review and upvotes it. The third runs signed out, reads the list,
 * and checks that rating is refused.
 */
package zenrolor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import core.main.MainActivity;
import fragments.AuthorizationRequiredBottomSheetFragment;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.SearchBar;
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragment;
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragmentTest;

/** Rate and review: a place's reviews from its sheet; the user's own review posted, edited and deleted; the
 *  owner's reply and upvotes; signed out, rating asks to sign in. */
@RunWith(RobolectricTestRunner.class)
public class RatesFragmentTest {

    private static RatesFragment openRates(MainActivity activity, String text, String title) throws Exception {
        XPointDetailsBottomFragment sheet = XPointDetailsBottomFragmentTest.openPlace(activity, text, title);
        sheet.requireView().findViewById(R.id.btn_rates).performClick();
        // The wait covers the fragment existing, having a view, and showing its list title;
        // requireView would throw if it returned while the view was still null.
        assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, RatesFragment.class) != null
                && MainScreen.find(activity, RatesFragment.class).getView() != null
                && MainScreen.find(activity, RatesFragment.class).requireView().findViewById(R.id.list_title).isShown()));
        return MainScreen.find(activity, RatesFragment.class);
    }

    private static View view(RatesFragment rates, int id) {
        return rates.requireView().findViewById(id);
    }

    /**
     * Reads the text of a child of any view, so it serves the fragment's own-review block and list
     * rows alike.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theUserPostsEditsAndDeletesTheirReview() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedIn("alice", "wonder-land");
            MainActivity activity = SearchBar.openOverMadrid();
            RatesFragment rates = openRates(activity, "prado", "Prado Museum");
            // mine is the user's own review block, kept for the whole test; the later waits read
            // its visibility as it is hidden and shown again.
            View mine = view(rates, R.id.my_constraint);
            assertTrue(mine.isShown());
            assertEquals("The Goyas alone are worth the trip.", text(mine, R.id.my_message));
            assertEquals("Upvote (1)", text(mine, R.id.my_upvoteTv));
            // The message is the assertion's reason: the list of others' reviews is empty for this
            // place.
            assertTrue("no one else reviewed it", view(rates, R.id.list_empty).isShown());

            // Editing brings back the rating bar and the review box; the new rating and text are
            // set straight on those widgets before sending.
            view(rates, R.id.my_edit).performClick();
            ((RatingBar) view(rates, R.id.rating_bar)).setRating(3);
            ((TextView) view(rates, R.id.review_edit)).setText("Too crowded this time.");
            view(rates, R.id.send_button).performClick();
            // Sending goes through the stub server, so the test polls until the own block shows
            // the edited text.
            assertTrue(MainScreen.waitUntil(() -> mine.isShown() && text(mine, R.id.my_message).equals("Too crowded this time.")));
            // The own block's rating bar reflects the 3 stars set while editing; the third
            // argument is the float tolerance, so the match must be exact.
            assertEquals(3, ((RatingBar) view(rates, R.id.my_rating)).getRating(), 0);

            view(rates, R.id.my_delete).performClick();
            // Answering the delete question with the negative button removes the review here: the
            // block then hides and the empty rating bar is shown.
            SearchBar.answer(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(MainScreen.waitUntil(() -> !mine.isShown() && view(rates, R.id.rating_bar).isShown()));

            ((RatingBar) view(rates, R.id.rating_bar)).setRating(5);
            // Setting a rating on the empty bar reveals the review text layout, which the re-post
            // then fills.
            assertTrue(view(rates, R.id.review_layout).isShown());
            ((TextView) view(rates, R.id.review_edit)).setText("Worth a second visit.");
            view(rates, R.id.send_button).performClick();
            assertTrue(MainScreen.waitUntil(() -> mine.isShown() && text(mine, R.id.my_message).equals("Worth a second visit.")));
            // The re-posted review counts as a new one, so its upvote label reads 0 again.
            assertEquals("Upvote (0)", text(mine, R.id.my_upvoteTv));
        }
    }

    @Test
    public void theOwnerRepliesToAReviewButNotWithAnEmptyReplyAndUpvotesIt() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedIn("alice", "wonder-land");
            MainActivity activity = SearchBar.openOverMadrid();
            RatesFragment rates = openRates(activity, "bakery", "Corner Bakery");
            RecyclerView list = (RecyclerView) view(rates, R.id.last_ratings_recycle);
            // This place has one review by someone else, so the list settles at a single row.
            assertTrue(MainScreen.waitUntil(() -> list.getChildCount() == 1));
            View row = list.getChildAt(0);
            // The message id comes from mlib's R, not the app's, since the row's layout uses it.
            assertEquals("Good croissants, slow on Sundays.", text(row, mlib.R.id.message));

            row.findViewById(R.id.replyBtn).performClick();
            // Sending while the reply box is still empty must raise the empty-reply message, which
            // is searched among all texts shown in the window.
            row.findViewById(R.id.sendButton).performClick();
            assertTrue(MainScreen.waitUntil(() -> MainScreen.shownTexts(activity.getWindow().getDecorView())
                    .contains(rates.getString(R.string.reply_empty_error))));

            ((TextView) row.findViewById(R.id.replyEditEt)).setText("Sundays are busy, sorry!");
            row.findViewById(R.id.sendButton).performClick();
            assertTrue(MainScreen.waitUntil(() -> row.findViewById(R.id.replyMessage).isShown()));
            assertEquals("Sundays are busy, sorry!", text(row, R.id.replyMessage));

            row.findViewById(R.id.upvoteTv).performClick();
            // The upvote is checked by the row's label reaching "Upvote (1)" after the tap.
            assertTrue(MainScreen.waitUntil(() -> text(row, R.id.upvoteTv).equals("Upvote (1)")));
        }
    }

    @Test
    public void signedOutTheReviewsShowAndRatingAsksToSignIn() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // There is no signedIn call here, so the whole test runs signed out.
            MainActivity activity = SearchBar.openOverMadrid();
            RatesFragment rates = openRates(activity, "prado", "Prado Museum");
            RecyclerView list = (RecyclerView) view(rates, R.id.last_ratings_recycle);
            assertTrue(MainScreen.waitUntil(() -> list.getChildCount() == 1));
            assertEquals("The Goyas alone are worth the trip.", text(list.getChildAt(0), mlib.R.id.message));

            ((RatingBar) view(rates, R.id.rating_bar)).setRating(4);
            // Rating while signed out opens the sign-in sheet instead of starting a review.
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, AuthorizationRequiredBottomSheetFragment.class) != null));
            // The bar is reset to 0, so the refused rating is not kept.
            assertEquals(0, ((RatingBar) view(rates, R.id.rating_bar)).getRating(), 0);
        }
    }
}
