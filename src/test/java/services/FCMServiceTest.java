package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.server.Calls.json;

import activities.call.CallActivity;
import activities.call.IncomingCallActivity;
import activities.call.OutgoingCallActivityTest;
import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import core.main.MainActivity;
import entities.data.common.Call;
import fragments.tabs.CommunicationFragment;
import fragments.tabs.calls.TabCallsFragment;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.AppState;
import utils.MainScreen;

/** Incoming call (job 45): Bob's call reaches Alice's device as a push, which the push service hands to the app;
 *  a missed call's notification; a charge during the call (job 46). */
@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void notBusy() throws Exception {
        CallActivity.Companion.setBusy(false);
        IncomingCallActivity.Companion.setInProcess(false);
        MainScreen.stopServices();
        AppState.forgetRootDatabase();
        AppState.forgetResellerData();
    }

    /** Alice's main screen registers her device's push token; Bob's device proposes a call, and its push, as the
     *  signalling stand-in sent it to her token, is handed to the app's push service. Returns Bob's side. */
    private Calls.CallParty bobCalls(LocalServers servers, String bobsToken) throws Exception {
        JsonObject cid = Calls.signalling("call/propose", json("type", "video", "accessToken", bobsToken, "receiver", "alice",
                "supportCharging", "true"));
        Calls.CallParty bob = new Calls.CallParty(cid.get("sid").getAsString(), bobsToken);
        List<Map<String, String>> pushes = servers.signalling().pushes("alice");
        Bundle data = new Bundle();
        pushes.get(pushes.size() - 1).forEach(data::putString);
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(data));
        return bob;
    }

    private MainActivity main;

    private String signIn(LocalServers servers) throws Exception {
        MainScreen.signedIn("alice", "wonder-land");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainScreen.runServices(SignallingService.class);
        MainActivity main = this.main = MainScreen.open(MainScreen.launcher());
        assertTrue(MainScreen.waitUntil(() -> !servers.signalling().pushTokens("alice").isEmpty()));
        while (shadowOf(main).getNextStartedActivity() != null) continue;
        // The call comes in over the lock screen.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        return Calls.passwordGrant("bob", "builder-42").get("access_token").getAsString();
    }

    /** Alice accepts on the ringing notification; Bob, told so, offers his media and gets her answer: connected. */
    private static IncomingCallActivity acceptedAndConnected(Notification ringing, Calls.CallParty bob) throws Exception {
        Intent accept = shadowOf(ringing.actions[0].actionIntent).getSavedIntent();
        IncomingCallActivity call = Robolectric.buildActivity(IncomingCallActivity.class, accept).setup().get();

        assertTrue(MainScreen.waitUntil(() -> bob.signal("accept") != null));
        String offerId = UUID.randomUUID().toString();
        bob.send(offerId, "signal", json("action", "mediaOffer", "sdp", "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=setup:actpass\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\na=setup:actpass\r\n"));
        assertTrue(MainScreen.waitUntil(() -> bob.frames.stream().anyMatch(f -> f.get("id").getAsString().equals(offerId)
                && f.get("type").getAsString().equals("result") && f.getAsJsonObject("payload").get("sdp").getAsString().contains("m=video"))));
        assertTrue(MainScreen.waitUntil(() -> call.findViewById(R.id.chat).isEnabled()));
        return call;
    }

    @Test
    public void bobsCallAcceptedOnItsNotificationConnectsAndEndsWhenHeHangsUp() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Calls.CallParty bob = bobCalls(servers, signIn(servers));
            Notification ringing = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(IncomingCallActivity.notificationIncomingCallId);
            assertEquals("bob", ringing.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(app.getString(R.string.accept), ringing.actions[0].title.toString());
            IncomingCallActivity call = acceptedAndConnected(ringing, bob);

            bob.send(UUID.randomUUID().toString(), "signal", json("action", "end"));
            assertTrue(MainScreen.waitUntil(call::isFinishing));
            assertTrue(MainScreen.waitUntil(() -> !OutgoingCallActivityTest.calls(app).isEmpty()));
            Call logged = OutgoingCallActivityTest.calls(app).get(0);
            assertEquals("bob", logged.getUsername());
            assertFalse(logged.isInitiator());
            bob.close();
        }
    }

    @Test
    public void aSecondCallWhileOneRingsIsAnsweredBusyAndTheCallersEndClosesTheFirst() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            String bobsToken = signIn(servers);
            Calls.CallParty first = bobCalls(servers, bobsToken);
            IncomingCallActivity ringing = Robolectric.buildActivity(IncomingCallActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();

            Calls.CallParty second = bobCalls(servers, bobsToken);
            assertTrue(MainScreen.waitUntil(() -> second.signal("busy") != null));
            assertFalse(ringing.isFinishing());

            Calls.signalling("call/end", json("sid", servers.signalling().pushes("alice").get(0).get("sid"), "accessToken", bobsToken));
            Bundle end = new Bundle();
            servers.signalling().pushes("alice").get(2).forEach(end::putString);
            assertEquals("end", end.getString("action"));
            Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(end));
            assertTrue(MainScreen.waitUntil(ringing::isFinishing));
            first.close();
            second.close();
        }
    }

    /** Job 46: with an active plan, Alice charges Bob during his call; his side confirms and the charge shows. */
    @Test
    public void aChargeDuringTheCallStartsOnceTheCallerConfirmsIt() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            servers.setPlan("alice", "starter", 10);
            Calls.CallParty bob = bobCalls(servers, signIn(servers));
            IncomingCallActivity call = acceptedAndConnected(shadowOf((NotificationManager) app.getSystemService(
                    Context.NOTIFICATION_SERVICE)).getNotification(IncomingCallActivity.notificationIncomingCallId), bob);
            View charge = call.findViewById(R.id.charge);
            assertTrue(MainScreen.waitUntil(charge::isEnabled));

            charge.performClick();
            assertTrue(MainScreen.waitUntil(() -> bob.frames.stream().anyMatch(f -> f.get("type").getAsString().equals("signal_start_charge"))));
            JsonObject start = bob.frames.stream().filter(f -> f.get("type").getAsString().equals("signal_start_charge")).findFirst().get();
            bob.send(start.get("id").getAsString(), "result", null);
            assertTrue(MainScreen.waitUntil(() -> charge.isSelected() && call.findViewById(R.id.chargeLayout).isShown()));
            assertEquals(app.getString(R.string.dollar, "+", "0.00"),
                    ((TextView) call.findViewById(net.talrolor.calldoctors.R.id.price)).getText().toString());
            bob.close();
        }
    }

    /** Job 45: a call nobody answers in 45 s leaves a missed-call notification, which opens the calls tab. */
    @Test
    public void anUnansweredCallLeavesAMissedCallNotificationThatOpensTheCallsTab() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Calls.CallParty bob = bobCalls(servers, signIn(servers));
            IncomingCallActivity ringing = Robolectric.buildActivity(IncomingCallActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
            assertTrue(MainScreen.waitUntil(ringing::isFinishing));

            Notification missed = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getAllNotifications().stream().filter(n -> app.getString(R.string.missed_call).equals(
                            n.extras.getString(Notification.EXTRA_TEXT))).findFirst().get();
            assertEquals("bob", missed.extras.getString(Notification.EXTRA_TITLE));
            ReflectionHelpers.callInstanceMethod(main, "onNewIntent",
                    ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(missed.contentIntent).getSavedIntent()));
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, TabCallsFragment.class).requireView().isShown()
                    && MainScreen.find(main, CommunicationFragment.class).requireView().findViewById(R.id.tab2).isSelected()));
            bob.close();
        }
    }
}
