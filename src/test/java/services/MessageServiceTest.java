package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import androidx.room.Room;
import com.google.gson.JsonObject;
import core.MyArea;
import entities.data.message.Message;
import entities.enums.Layout;
import entities.enums.Status;
import entities.room.databases.MessageDatabase;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.Calls;
import stubs.server.LocalServers;
import stubs.server.Realtime;
import utils.AppState;
import utils.Preference;

/** Private chat through the realtime server (job 32): the app's message service and another user exchange messages. */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetTheViewModelFactoryOfAnEarlierApplication() throws Exception {
        AppState.forgetViewModelFactory();
    }

    @After
    public void closeTheChats() throws Exception {
        AppState.forgetRootDatabase();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private List<Message> storedFor(String partner) {
        MessageDatabase database = Room.databaseBuilder(app, MessageDatabase.class, partner).allowMainThreadQueries().build();
        try {
            return database.getMessageDao().loadAll();
        } finally {
            database.close();
        }
    }

    private static boolean sent(Realtime.Peer peer, String event, String text) {
        return peer.received(event).stream().anyMatch(payload -> payload.toString().contains(text));
    }

    @Test
    public void aMessageFromAnotherUserIsStoredAndAnsweredAndTheReplyReachesThem() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Preference.INSTANCE.setUsername(app, "alice");
            Preference.INSTANCE.setAccessToken(app, Calls.passwordGrant("alice", "wonder-land").get("access_token").getAsString());
            Realtime.Peer bob = servers.realtime().connect("bob", "bobs-phone");
            String id = bob.send("alice", "hello alice");

            ServiceController<MessageService> service = Robolectric.buildService(MessageService.class,
                    new Intent(app, MessageService.class).setAction("startSocket")).create().startCommand(0, 1);
            try {
                await(() -> storedFor("bob").stream().anyMatch(m -> m.getId().equals(id)));
                Message received = storedFor("bob").get(0);
                assertEquals("hello alice", received.getText());
                assertEquals(Layout.RECIPIENT, received.getLayout());
                assertEquals(Status.RECEIVED, received.getStatus());
                // Bob's device is told that the message arrived.
                await(() -> sent(bob, "message_status", id));

                Message reply = new Message("reply-1", "hello bob", "bob", "alice", Status.PENDING, 2000L, 2000L,
                        Layout.SENDER, false, null, null, null, null);
                MessageDatabase chat = Room.databaseBuilder(app, MessageDatabase.class, "bob").allowMainThreadQueries().build();
                chat.getMessageDao().syncInsert(reply);
                chat.close();
                service.get().onStartCommand(new Intent(app, MessageService.class).setAction("sentPrivateMessage")
                        .putExtra("message", reply), 0, 2);

                await(() -> sent(bob, "message", "hello bob"));
                JsonObject relayed = bob.received("message").get(bob.received("message").size() - 1);
                assertEquals("alice/" + MyArea.Companion.applicationDeviceId(), relayed.get("from").getAsString());
                await(() -> storedFor("bob").stream().anyMatch(m -> m.getId().equals("reply-1") && m.getStatus() != Status.PENDING));
            } finally {
                service.destroy();
            }
        }
    }
}
