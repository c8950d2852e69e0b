/*
 * Signs in and opens a place's details sheet over Madrid through shared helpers, then opens its
 * contacts sheet with the contacts button. The contacts list is checked row by row. The first
 * row's picture and then the row itself are tapped to see which screen each one opens.
 */
package fragments.business_contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import core.main.MainActivity;
import entities.data.common.User;
import fragments.profile.ProfileContactBottomFragment;
import java.util.Arrays;
import media.activities.ImagePreviewActivity;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.SearchBar;
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragment;
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragmentTest;

/** Contact people of a place: the place's sheet lists its contacts with their roles, the signed-in user's own
 *  row marked; a contact's picture opens the image preview, the row their profile sheet. */
@RunWith(RobolectricTestRunner.class)
public class BusinessContactsBottomSheetFragmentTest {

    @Test
    public void aPlacesContactsShowTheirRolesAndOpenTheirPictureAndProfile() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedIn("bob", "builder-42");
            MainActivity activity = SearchBar.openOverMadrid();
            XPointDetailsBottomFragment sheet = XPointDetailsBottomFragmentTest.openPlace(activity, "bakery", "Corner Bakery");
            sheet.requireView().findViewById(R.id.btn_contacts).performClick();
            // The sheet must exist and have its view before the list can be looked up.
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, BusinessContactsBottomSheetFragment.class) != null
                    && MainScreen.find(activity, BusinessContactsBottomSheetFragment.class).getView() != null));
            RecyclerView list = MainScreen.find(activity, BusinessContactsBottomSheetFragment.class).requireView()
                    .findViewById(R.id.recyclerView);
            // Rows arrive only after the contacts load, so the count is polled; the two rows come
            // from the stub server's data for this place.
            assertTrue(MainScreen.waitUntil(() -> list.getChildCount() == 2));
            View alice = list.getChildAt(0);
            assertTrue(MainScreen.shownTexts(alice).containsAll(Arrays.asList("alice", "Owner")));
            // The second row belongs to the signed-in user, so besides the name and role it
            // carries the app's "you" label.
            assertTrue(MainScreen.shownTexts(list.getChildAt(1)).containsAll(Arrays.asList("bob", "Head baker",
                    activity.getString(R.string.you))));

            while (shadowOf(activity).getNextStartedActivity() != null) continue;
            // Started activities were drained just before this, so the next one recorded is the
            // one this tap starts.
            alice.findViewById(R.id.logo).performClick();
            Intent preview = shadowOf(activity).getNextStartedActivity();
            assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());

            alice.performClick();
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, ProfileContactBottomFragment.class) != null));
            // The profile sheet receives the tapped contact as a parcelable under the "user"
            // argument key.
            User user = MainScreen.find(activity, ProfileContactBottomFragment.class).requireArguments().getParcelable("user");
            assertEquals("alice", user.getUsername());
        }
    }
}
