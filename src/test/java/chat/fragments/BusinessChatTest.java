/*
 * Tests the group chat that belongs to a place, with alice in the app and bob as a peer on the
 * realtime server. Bob first joins the place's channel, and alice is signed in with the message
 * service running. The main screen is then opened from a shared link to the place, and the chat
 * button on the place's sheet opens the chat. The test checks both directions: a message bob
 * pushes shows up in alice's list, and alice's reply reaches bob. Services, the root database and
 * reseller data are reset after each test.
 */
package chat.fragments;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import core.main.MainActivity;
import java.util.UUID;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import services.MessageService;
import stubs.server.Calls;
import stubs.server.LocalServers;
import stubs.server.Realtime;
import utils.AppState;
import utils.MainScreen;
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragment;

/** Group chat about a place: the place's sheet opens its chat, which shows what Bob writes there and carries
 *  Alice's message to him. */
@RunWith(RobolectricTestRunner.class)
public class BusinessChatTest {

    @After
    public void close() throws Exception {
        // Stops the services started with runServices before the databases and data they use are
        // forgotten.
        MainScreen.stopServices();
        AppState.forgetRootDatabase();
        AppState.forgetResellerData();
    }

    @Test
    public void thePlacesChatShowsWhatBobWritesAndCarriesTheReply() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Realtime.Peer bob = servers.realtime().connect("bob", "bobs-phone");
            // Bob joins the place's channel with an access token that the servers issue for his
            // password.
            bob.push("poi:prado", "phx_join", Calls.json("token", Calls.passwordGrant("bob", "builder-42").get("access_token").getAsString()));
            MainScreen.signedIn("alice", "wonder-land");
            MainScreen.runServices(MessageService.class);
            MainActivity activity = MainScreen.open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/x/prado"),
                    RuntimeEnvironment.getApplication(), MainActivity.class));
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, XPointDetailsBottomFragment.class) != null
                    && MainScreen.find(activity, XPointDetailsBottomFragment.class).getView() != null));
            // Lets the details sheet finish settling before its chat button is clicked.
            MainScreen.settle(500);
            MainScreen.find(activity, XPointDetailsBottomFragment.class).requireView().findViewById(R.id.btn_chat).performClick();

            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, BusinessChatBottomSheetFragment.class) != null
                    && MainScreen.find(activity, BusinessChatBottomSheetFragment.class).getView() != null));
            View chat = MainScreen.find(activity, BusinessChatBottomSheetFragment.class).requireView();
            // Waits until alice has caught up on the channel, so that bob's message is not pushed
            // before she is listening.
            assertTrue(MainScreen.waitUntil(() -> servers.realtime().caughtUp("poi:prado", "alice")));
            MainScreen.settle(1000);
            // The message is addressed to the place, not to alice, which is what makes it a group
            // message.
            bob.push("poi:prado", "message", Calls.json("id", UUID.randomUUID().toString(), "text", "is it open today?", "to", "prado"));
            assertTrue(MainScreen.waitUntil(() ->
                    PrivateChatTest.texts(chat.<RecyclerView>findViewById(R.id.recyclerView)).contains("is it open today?")));
            ((EditText) chat.findViewById(R.id.input)).setText("until eight");
            chat.findViewById(R.id.sent).performClick();
            // Alice's messages are sent with a sender of the form "alice/" followed by a device,
            // so only the prefix is matched.
            assertTrue(MainScreen.waitUntil(() -> bob.received("message").stream().anyMatch((JsonObject m) ->
                    m.get("text").getAsString().equals("until eight") && m.get("from").getAsString().startsWith("alice/"))));
        }
    }
}
