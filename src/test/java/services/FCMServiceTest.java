package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import activities.call.CallActivity;
import activities.call.IncomingCallActivity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import org.robolectric.RuntimeEnvironment;
import com.google.firebase.messaging.RemoteMessage;
import entities.data.signal.PushMessage;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An incoming call arrives by push: the push service opens the call screen, answers busy, or ends it. */
@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static RemoteMessage push(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) data.putString(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage(data);
    }

    @After
    public void notBusy() {
        CallActivity.Companion.setBusy(false);
    }

    @Test
    public void aCallPushOpensTheIncomingCallScreenWithTheCaller() {
        Robolectric.setupService(FCMService.class)
                .onMessageReceived(push("sid", "s-1", "initiator", "alice", "type", "video", "action", "call"));

        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), started.getComponent().getClassName());
        PushMessage pushMessage = started.getParcelableExtra(IncomingCallActivity.keyPushMessage);
        assertEquals(new PushMessage("s-1", "call", "video", "alice"), pushMessage);
        assertEquals(-1, started.getIntExtra(IncomingCallActivity.keyActionButton, 0));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void aCallPushDuringACallIsAnsweredBusyAndAnEndPushEndsTheCall() {
        CallActivity.Companion.setBusy(true);
        FCMService service = Robolectric.setupService(FCMService.class);
        service.onMessageReceived(push("sid", "s-2", "initiator", "bob", "type", "audio"));

        Intent busy = shadowOf(app()).getNextStartedService();
        assertEquals(SignallingService.class.getName(), busy.getComponent().getClassName());
        assertNull(shadowOf(app()).getNextStartedActivity());

        service.onMessageReceived(push("sid", "s-2", "initiator", "bob", "action", "end"));
        Intent end = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals(CallActivity.keyActionEndCall, end.getAction());
        assertEquals("bob", ((PushMessage) end.getParcelableExtra(CallActivity.keyPushMessage)).getInitiator());
    }
}
