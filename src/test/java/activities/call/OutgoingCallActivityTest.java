/*
 * Places a call from a profile sheet opened by a profile link, and plays the callee's side over
 * the signalling server that LocalServers runs. The callee gets a token and registers a device
 * push token, and the caller signs in and grants camera and microphone. The test waits for the
 * push to the callee, then joins as the callee with Calls.CallParty to accept and answer the media
 * offer. Once connected, the chat button opens the chat and ending the call is checked in the call
 * log. The @After method clears state the call leaves behind so the next test does not inherit it.
 */
package activities.call;

import static org.junit.Assert.assertEquals;
import static stubs.server.Calls.json;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import chat.activities.ChatActivity;
import com.google.gson.JsonObject;
import core.main.MainActivity;
import entities.data.common.Call;
import fragments.profile.ProfileContactBottomFragment;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.AppState;
import utils.DBManager;
import utils.MainScreen;

/** Outgoing call from Bob's profile sheet, Bob's device played on the signal socket; its chat button opens
 *  the chat with him. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void notBusy() throws Exception {
        // The busy flag lives on CallActivity's companion and the cached databases on AppState;
        // both are reset after each test.
        CallActivity.Companion.setBusy(false);
        AppState.forgetRootDatabase();
        AppState.forgetResellerData();
    }

    /** The call log, as Room holds it. */
    public static List<Call> calls(Application app) {
        // loadAll runs on a pool thread through supplyAsync, off the test's thread, and join waits
        // for its result.
        return CompletableFuture.supplyAsync(() -> DBManager.Root.INSTANCE.getInstance(app).getCallDao().loadAll()).join();
    }

    @Test
    public void aCallFromBobsProfileConnectsThroughTheSignalSocketAndIsLoggedWhenEnded() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // The callee's token comes from a password grant and is used to register the callee's
            // device with the signalling server, so a call to it produces a push.
            String bobsToken = Calls.passwordGrant("bob", "builder-42").get("access_token").getAsString();
            Calls.signalling("register/token", json("deviceId", "bobs-phone", "token", "bobs-push", "accessToken", bobsToken));
            MainScreen.signedIn("alice", "wonder-land");
            // Camera and microphone are granted up front so the call does not stop to ask for
            // permission.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            MainActivity main = MainScreen.open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://profiles.example/u/bob"), app, MainActivity.class));
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, ProfileContactBottomFragment.class) != null));
            MainScreen.find(main, ProfileContactBottomFragment.class).requireView()
                    .findViewById(net.talrolor.calldoctors.R.id.profile_call_button).performClick();

            // The call screen is built from the intent the main activity started, since
            // Robolectric records started activities without running them.
            OutgoingCallActivity call = Robolectric.buildActivity(OutgoingCallActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            assertTrue(MainScreen.waitUntil(() -> !servers.signalling().pushes("bob").isEmpty()));
            // The push's sid names the call session, which the callee party joins with its own
            // token.
            Calls.CallParty bob = new Calls.CallParty(servers.signalling().pushes("bob").get(0).get("sid"), bobsToken);
            assertTrue(MainScreen.waitUntil(() -> bob.signal("connected") != null));
            bob.send(UUID.randomUUID().toString(), "signal", json("action", "accept"));
            assertTrue(MainScreen.waitUntil(() -> bob.signal("mediaOffer") != null));
            JsonObject offer = bob.signal("mediaOffer");
            String sdp = offer.getAsJsonObject("payload").get("sdp").getAsString();
            // The answer reuses the offer's SDP with a=setup:actpass changed to active, because an
            // SDP answer to actpass must choose a DTLS role.
            bob.send(offer.get("id").getAsString(), "result", json("sdp", sdp.replace("a=setup:actpass", "a=setup:active")));
            View chat = call.findViewById(R.id.chat);
            // The chat button is clicked only after it becomes enabled during the connected call.
            assertTrue(MainScreen.waitUntil(chat::isEnabled));
            chat.performClick();
            Intent chatScreen = shadowOf(call).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chatScreen.getComponent().getClassName());
            assertEquals("bob", chatScreen.getBundleExtra("bundle").getString("keyChatWith"));

            // The time taken before ending bounds the logged call date from below; the current
            // time after the log appears bounds it from above.
            long ended = System.currentTimeMillis();
            call.findViewById(R.id.endCall).performClick();
            assertTrue(MainScreen.waitUntil(() -> bob.signal("end") != null));
            assertTrue(call.isFinishing());
            assertTrue(MainScreen.waitUntil(() -> !calls(app).isEmpty()));
            assertEquals("bob", calls(app).get(0).getUsername());
            assertTrue(calls(app).get(0).isInitiator());
            assertTrue(calls(app).get(0).getDate() >= ended && calls(app).get(0).getDate() <= System.currentTimeMillis());
            // The callee party is closed inside the try, before the servers shut down.
            bob.close();
        }
    }
}
