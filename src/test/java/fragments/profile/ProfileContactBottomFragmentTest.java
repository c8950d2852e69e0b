/*
 * Opens a profile link for another user on a signed-in main screen and waits for the profile sheet
 * to load that user's name. It then taps add contact and add friend, checking the local contact
 * flags and the server's friend-request list along the way. A message service is started by hand.
 * Once the realtime stub sees it join the user's channel, the other user accepts through the API,
 * and the sheet must switch to the friends state. The second test opens a link to the signed-in
 * user's own profile and expects a notice and no sheet.
 */
package fragments.profile;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonElement;
import core.main.MainActivity;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import services.MessageService;
import org.robolectric.RuntimeEnvironment;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.AppState;
import utils.MainScreen;

/** Someone's profile: a /u/ link opens the profile sheet, which adds the user as a contact and sends a
 *  friend request, whose acceptance reaches the app live (a friend_request event); a link to one's own profile says
 *  so instead. */
@RunWith(RobolectricTestRunner.class)
public class ProfileContactBottomFragmentTest {

    @After
    public void forgetRootDatabase() throws Exception {
        // Clears the app's stored root database after each test, so contacts saved by one test do
        // not show up in the next.
        AppState.forgetRootDatabase();
    }

    private static Intent link(String username) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://profiles.example/u/" + username))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    @Test
    public void aProfileLinkAddsTheContactAndSendsAFriendRequest() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedInWithUserData("alice", "wonder-land");
            // Signs the other user in directly against the stub server to get a token for reading
            // and accepting their friend requests.
            String bob = Calls.passwordGrant("bob", "builder-42").get("access_token").getAsString();
            MainActivity activity = MainScreen.open(link("bob"));
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, ProfileContactBottomFragment.class) != null));
            ProfileContactBottomFragment profile = MainScreen.find(activity, ProfileContactBottomFragment.class);
            TextView name = profile.getView().findViewById(R.id.profile_name);
            assertTrue(MainScreen.waitUntil(() -> "Bob Stone".equals(name.getText().toString())));

            profile.getView().findViewById(R.id.add_contact).performClick();
            assertTrue(MainScreen.waitUntil(() -> MainScreen.contact("bob") != null));
            // Lets pending work settle before the friend button is tapped.
            MainScreen.settle(500);
            profile.getView().findViewById(R.id.add_favorite).performClick();
            assertTrue(MainScreen.waitUntil(() -> {
                try {
                    JsonElement requests = Calls.api(bob, "v1/invite/friendrequests", "{}");
                    return requests.getAsJsonObject().getAsJsonArray("pageData").size() == 1;
                } catch (java.io.IOException e) {
                    // The lambda cannot throw a checked exception, so a failed call fails the test
                    // instead.
                    throw new AssertionError(e);
                }
            }));
            assertTrue(MainScreen.waitUntil(() -> MainScreen.contact("bob").getInvited()));
            TextView addFriend = profile.getView().findViewById(R.id.add_favorite);
            // The friend button's text changes to the invited label once the request has gone out.
            assertTrue(MainScreen.waitUntil(() -> activity.getString(R.string.friend_is_invited).equals(addFriend.getText().toString())));

            // Bob accepts on his phone; the message service that the main screen starts hears of it live.
            ServiceController<MessageService> service = Robolectric.buildService(MessageService.class,
                    new Intent(activity, MessageService.class).setAction("startSocket")).create().startCommand(0, 1);
            try {
                // If the acceptance came before the service joined the user's channel, the
                // friend_request event could go out before anything is listening.
                assertTrue(MainScreen.waitUntil(() -> servers.realtime().joined("user:alice")));
                String code = Calls.api(bob, "v1/invite/friendrequests", "{}").getAsJsonObject().getAsJsonArray("pageData")
                        .get(0).getAsJsonObject().get("code").getAsString();
                Calls.api(bob, "v1/invite/acceptfriend", "{\"code\":\"" + code + "\"}");
                assertTrue(MainScreen.waitUntil(() -> MainScreen.contact("bob").getFavorite()));
                TextView removeFriend = profile.getView().findViewById(R.id.remove_friend);
                assertTrue(MainScreen.waitUntil(() -> removeFriend.getVisibility() == View.VISIBLE
                        && activity.getString(R.string.you_are_friends).equals(removeFriend.getText().toString())));
            } finally {
                // The service is destroyed even when an assertion fails, so it does not outlive
                // the test.
                service.destroy();
            }
        }
    }

    @Test
    public void aLinkToOnesOwnProfileSaysSo() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedInWithUserData("alice", "wonder-land");
            MainActivity activity = MainScreen.open(link("alice"));
            assertTrue(MainScreen.waitUntil(() -> MainScreen.shownTexts(activity.getWindow().getDecorView())
                    .contains(activity.getString(R.string.you_have_opened_a_link_to_yourself_profile))));
            // Only the notice appears; a link to one's own profile adds no profile sheet.
            assertTrue(MainScreen.find(activity, ProfileContactBottomFragment.class) == null);
        }
    }
}
