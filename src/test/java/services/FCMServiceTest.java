/*
 * Feeds incoming-call pushes into FCMService and follows the ringing, accepted, rejected, busy,
 * charged and missed paths. signIn signs in alice, grants camera and audio, runs the signalling
 * and message services, and opens the main screen until a push token is registered; it then drains
 * the started activities, locks the keyguard and returns bob's token. bobCalls proposes a call
 * over signalling as bob and replays the newest push for alice into FCMService.onMessageReceived.
 * The ringing screen is then built either from the activity the app started or from the
 * notification's accept action, and dropOn or acceptedAndConnected drive it. notBusy resets the
 * call flags, the services and the AppState data after each test.
 */
package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.server.Calls.json;

import activities.PaidCallInfoActivity;
import activities.call.CallActivity;
import activities.call.IncomingCallActivity;
import activities.call.MessagesTemplateActivity;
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
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import core.main.MainActivity;
import entities.data.common.Call;
import fragments.call.CallIncomingFragment;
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
import stubs.server.Realtime;
import utils.AppState;
import utils.MainScreen;

/** Incoming call: Bob's call reaches Alice's device as a push, which the push service hands to the app;
 *  rejected or answered with a message on the ringing screen; a missed call's notification; a charge during the call
 *  and its report. */
@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {
    /**
     * The Robolectric application, used for permissions, started activities, notifications and
     * broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The busy and in-process flags are static on companion objects and outlive a test, so they
     * are cleared after every test together with the services.
     */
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
        // The proposal is sent with bob's token, and the call id comes back under sid.
        JsonObject cid = Calls.signalling("call/propose", json("type", "video", "accessToken", bobsToken, "receiver", "alice",
                "supportCharging", "true"));
        // CallParty pairs the returned sid with bob's token for the signals, sends and close that
        // follow.
        Calls.CallParty bob = new Calls.CallParty(cid.get("sid").getAsString(), bobsToken);
        List<Map<String, String>> pushes = servers.signalling().pushes("alice");
        Bundle data = new Bundle();
        // Only the last push for alice is replayed, so each bobCalls delivers the push its own
        // proposal caused; every value goes in as a string, as RemoteMessage data does.
        pushes.get(pushes.size() - 1).forEach(data::putString);
        // A new FCMService is set up for each delivery instead of reusing one.
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(data));
        return bob;
    }

    /**
     * Set by signIn and used by the missed-call test to deliver the notification's intent to the
     * main screen.
     */
    private MainActivity main;

    private String signIn(LocalServers servers) throws Exception {
        MainScreen.signedIn("alice", "wonder-land");
        // Camera and microphone are granted up front because the proposed call is a video call.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainScreen.runServices(SignallingService.class, MessageService.class);
        // The screen is stored in the field as well as the local, so the lambda below captures the
        // local while later steps use the field.
        MainActivity main = this.main = MainScreen.open(MainScreen.launcher());
        // Waiting for a registered push token gives the signalling server a target before bob
        // proposes.
        assertTrue(MainScreen.waitUntil(() -> !servers.signalling().pushTokens("alice").isEmpty()));
        while (shadowOf(main).getNextStartedActivity() != null) continue;
        // The call comes in over the lock screen.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // The returned access token is bob's, and bobCalls uses it as the caller.
        return Calls.passwordGrant("bob", "builder-42").get("access_token").getAsString();
    }

    /** Alice accepts on the ringing notification; Bob, told so, offers his media and gets her answer: connected. */
    private static IncomingCallActivity acceptedAndConnected(Notification ringing, Calls.CallParty bob) throws Exception {
        // The first notification action is accept, as the accepted-call test checks by its title;
        // its saved intent becomes the call screen's intent.
        Intent accept = shadowOf(ringing.actions[0].actionIntent).getSavedIntent();
        IncomingCallActivity call = Robolectric.buildActivity(IncomingCallActivity.class, accept).setup().get();

        // Bob must have received an accept signal before he sends his offer.
        assertTrue(MainScreen.waitUntil(() -> bob.signal("accept") != null));
        String offerId = UUID.randomUUID().toString();
        // The SDP offers one audio line and one video line, and the answer is matched by this
        // offer's frame id.
        bob.send(offerId, "signal", json("action", "mediaOffer", "sdp", "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=setup:actpass\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\na=setup:actpass\r\n"));
        // A result frame with the same id whose sdp contains m=video shows that the answer
        // included video.
        assertTrue(MainScreen.waitUntil(() -> bob.frames.stream().anyMatch(f -> f.get("id").getAsString().equals(offerId)
                && f.get("type").getAsString().equals("result") && f.getAsJsonObject("payload").get("sdp").getAsString().contains("m=video"))));
        // The chat button becoming enabled is the connected state that callers rely on.
        assertTrue(MainScreen.waitUntil(() -> call.findViewById(R.id.chat).isEnabled()));
        return call;
    }

    /** Alice's drag of the ringing bell ends on one of the screen's areas: the drop that area's drag listener gets. */
    private static void dropOn(IncomingCallActivity call, int area) throws Exception {
        // The ringing fragment sits in the root container and is awaited before the cast.
        assertTrue(MainScreen.waitUntil(() -> call.getSupportFragmentManager().findFragmentById(R.id.root) != null));
        CallIncomingFragment ringing = (CallIncomingFragment) call.getSupportFragmentManager().findFragmentById(R.id.root);
        // DragEvent is built through its hidden obtain method and its mAction field set by
        // reflection, because no public call creates one.
        DragEvent drop = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain");
        ReflectionHelpers.setField(drop, "mAction", DragEvent.ACTION_DROP);
        // onDrag is called directly with the area's view as target, as if the bell were released
        // over it.
        ringing.onDrag(ringing.requireView().findViewById(area), drop);
    }

    private static boolean endedFor(LocalServers servers, String user) {
        // True once any push to the user carries the end action.
        return servers.signalling().pushes(user).stream().anyMatch(push -> "end".equals(push.get("action")));
    }

    @Test
    public void bobsCallRejectedOnTheRingingScreenEndsForHim() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // bobCalls runs after signIn, whose result is bob's token.
            Calls.CallParty bob = bobCalls(servers, signIn(servers));
            // The ringing screen is built from the activity the push handling started at the
            // application level.
            IncomingCallActivity call = Robolectric.buildActivity(IncomingCallActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            dropOn(call, R.id.rejectArea);
            // Rejecting must both close the screen and push an end to bob.
            assertTrue(MainScreen.waitUntil(() -> call.isFinishing() && endedFor(servers, "bob")));
            bob.close();
        }
    }

    @Test
    public void aReplyWithAMessageSendsBobTheChosenTemplateAndEndsHisCall() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // Bob's phone connects to the realtime server before the call so it can receive the
            // template message.
            Realtime.Peer bobsPhone = servers.realtime().connect("bob", "bobs-phone");
            Calls.CallParty bob = bobCalls(servers, signIn(servers));
            IncomingCallActivity call = Robolectric.buildActivity(IncomingCallActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            dropOn(call, R.id.messageArea);
            Intent[] templates = new Intent[1];
            // Dropping on the message area makes the call screen start MessagesTemplateActivity.
            assertTrue(MainScreen.waitUntil(() -> (templates[0] = shadowOf(call).getNextStartedActivity()) != null));
            assertEquals(MessagesTemplateActivity.class.getName(), templates[0].getComponent().getClassName());

            MessagesTemplateActivity template = Robolectric.buildActivity(MessagesTemplateActivity.class, templates[0]).setup().get();
            TextView chosen = template.findViewById(R.id.message2);
            chosen.performClick();
            assertTrue(MainScreen.waitUntil(template::isFinishing));
            // The template's result code and intent are passed to the call screen with
            // receiveResult, as its result for that request.
            shadowOf(call).receiveResult(templates[0], shadowOf(template).getResultCode(), shadowOf(template).getResultIntent());
            // The chosen template's text must reach bob's phone as a message.
            assertTrue(MainScreen.waitUntil(() -> bobsPhone.received("message").toString().contains(chosen.getText())));
            assertTrue(MainScreen.waitUntil(() -> call.isFinishing() && endedFor(servers, "bob")));
            bob.close();
        }
    }

    @Test
    public void bobsCallAcceptedOnItsNotificationConnectsAndEndsWhenHeHangsUp() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Calls.CallParty bob = bobCalls(servers, signIn(servers));
            // The ringing notification is found under IncomingCallActivity's fixed id; its title
            // is the caller and its first action is accept.
            Notification ringing = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(IncomingCallActivity.notificationIncomingCallId);
            assertEquals("bob", ringing.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(app.getString(R.string.accept), ringing.actions[0].title.toString());
            IncomingCallActivity call = acceptedAndConnected(ringing, bob);

            // An end signal from bob closes the call screen.
            bob.send(UUID.randomUUID().toString(), "signal", json("action", "end"));
            assertTrue(MainScreen.waitUntil(call::isFinishing));
            // The call log is read through OutgoingCallActivityTest.calls; its first entry must be
            // bob's call, with alice not the initiator.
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
            // Both calls use bob's token, so the same caller calls twice.
            String bobsToken = signIn(servers);
            Calls.CallParty first = bobCalls(servers, bobsToken);
            IncomingCallActivity ringing = Robolectric.buildActivity(IncomingCallActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();

            Calls.CallParty second = bobCalls(servers, bobsToken);
            // While the first call rings, the second proposal gets a busy signal and the ringing
            // screen stays open.
            assertTrue(MainScreen.waitUntil(() -> second.signal("busy") != null));
            assertFalse(ringing.isFinishing());

            // The first call is ended by the sid in alice's first push; her pushes are then the
            // first proposal, the second proposal and the end, so index 2 holds the end, which the
            // next lines check.
            Calls.signalling("call/end", json("sid", servers.signalling().pushes("alice").get(0).get("sid"), "accessToken", bobsToken));
            Bundle end = new Bundle();
            servers.signalling().pushes("alice").get(2).forEach(end::putString);
            assertEquals("end", end.getString("action"));
            // The end push is replayed into a new FCMService, like the proposals.
            Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(end));
            assertTrue(MainScreen.waitUntil(ringing::isFinishing));
            first.close();
            second.close();
        }
    }

    /** With an active plan, Alice charges Bob during his call at her MeOnMap price; his side confirms, the
     *  charge grows, and when he hangs up the report shows its duration, price and total. */
    @Test
    public void aChargeDuringTheCallStartsOnceTheCallerConfirmsItAndIsReportedAtTheEnd() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // alice is given the starter plan before the call.
            servers.setPlan("alice", "starter", 10);
            // Alice's MeOnMap profile asks 6.00 a minute, as her profile's edit sends it.
            Calls.api(Calls.passwordGrant("alice", "wonder-land").get("access_token").getAsString(),
                    "v1/meonmap/edit/step1_basicdetails", "{\"meonmap_callchat_priceperminute\": \"6.00\"}");
            Calls.CallParty bob = bobCalls(servers, signIn(servers));
            // The call is accepted from the ringing notification, as in the accepted-call test.
            IncomingCallActivity call = acceptedAndConnected(shadowOf((NotificationManager) app.getSystemService(
                    Context.NOTIFICATION_SERVICE)).getNotification(IncomingCallActivity.notificationIncomingCallId), bob);
            View charge = call.findViewById(R.id.charge);
            assertTrue(MainScreen.waitUntil(charge::isEnabled));

            charge.performClick();
            // Pressing charge sends bob a signal_start_charge frame, and the charge starts only
            // after he replies with a result carrying that frame's id.
            assertTrue(MainScreen.waitUntil(() -> bob.frames.stream().anyMatch(f -> f.get("type").getAsString().equals("signal_start_charge"))));
            JsonObject start = bob.frames.stream().filter(f -> f.get("type").getAsString().equals("signal_start_charge")).findFirst().get();
            bob.send(start.get("id").getAsString(), "result", null);
            TextView price = call.findViewById(net.talrolor.calldoctors.R.id.price);
            // Charging is on once the button is selected, the charge layout is shown and the price
            // is above +$0.00.
            assertTrue(MainScreen.waitUntil(() -> charge.isSelected() && call.findViewById(R.id.chargeLayout).isShown()
                    && price.getText().toString().startsWith("+$") && !price.getText().toString().equals("+$0.00")));

            bob.send(UUID.randomUUID().toString(), "signal", json("action", "end"));
            assertTrue(MainScreen.waitUntil(call::isFinishing));
            // Started intents are taken one by one until the PaidCallInfoActivity report comes up.
            Intent report;
            do report = shadowOf(call).getNextStartedActivity();
            while (!report.getComponent().getClassName().equals(PaidCallInfoActivity.class.getName()));
            PaidCallInfoActivity info = Robolectric.buildActivity(PaidCallInfoActivity.class, report).setup().get();
            // The report's info text splits into duration, cost per minute and total lines.
            String[] shown = ((TextView) info.findViewById(mlib.R.id.info)).getText().toString().split("\n");
            // The duration is checked only to stay under a minute, since the call lasts seconds.
            assertTrue(shown[0], shown[0].matches("Duration 00:00:\\d\\d"));
            // The 6.00 price set on alice's profile is shown as $6.0.
            assertEquals("Cost-per-minute $6.0", shown[1]);
            // The total must match the price last shown on the call screen.
            assertEquals("Total Charge " + price.getText(), shown[2]);
            bob.close();
        }
    }

    /** A call nobody answers in 45 s leaves a missed-call notification, which opens the calls tab. */
    @Test
    public void anUnansweredCallLeavesAMissedCallNotificationThatOpensTheCallsTab() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Calls.CallParty bob = bobCalls(servers, signIn(servers));
            IncomingCallActivity ringing = Robolectric.buildActivity(IncomingCallActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            // Advancing the main looper by 45 seconds runs the unanswered-call timeout without
            // waiting in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
            assertTrue(MainScreen.waitUntil(ringing::isFinishing));

            // The missed-call notification is found by its text among all notifications.
            Notification missed = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getAllNotifications().stream().filter(n -> app.getString(R.string.missed_call).equals(
                            n.extras.getString(Notification.EXTRA_TEXT))).findFirst().get();
            assertEquals("bob", missed.extras.getString(Notification.EXTRA_TITLE));
            // onNewIntent is protected on Activity, so it is called by reflection with the
            // notification's saved intent.
            ReflectionHelpers.callInstanceMethod(main, "onNewIntent",
                    ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(missed.contentIntent).getSavedIntent()));
            // The calls tab must be shown, with tab2 of the communication fragment selected.
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, TabCallsFragment.class).requireView().isShown()
                    && MainScreen.find(main, CommunicationFragment.class).requireView().findViewById(R.id.tab2).isSelected()));
            bob.close();
        }
    }
}
