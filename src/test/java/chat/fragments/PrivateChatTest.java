/*
 * Tests the inbox and the private chat from Alice's side, while Bob's side is played through a
 * Realtime.Peer. chatFromTheInbox signs Alice in and has Bob send a text. It then starts the
 * message and media services, opens MainActivity, switches to the messages tab and taps the first
 * inbox row; the other tests start from the sheet it returns. storedFor checks what was saved by
 * opening the Room message database named after the partner. laidOut and texts read the visible
 * strings of a RecyclerView, and bob.received reads what reached Bob by kind.
 */
package chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.call.OutgoingCallActivity;
import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import chat.fragments.forward_message.ForwardBottomSheetFragment;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import core.MyArea;
import core.main.MainActivity;
import entities.data.common.User;
import entities.data.message.Message;
import entities.enums.Layout;
import entities.enums.Status;
import entities.room.databases.MessageDatabase;
import fragments.tabs.CommunicationFragment;
import fragments.tabs.messages.TabRecentMessagesFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;
import services.FCMService;
import services.MediaDownloadService;
import services.MediaUploadService;
import services.MessageService;
import stubs.server.LocalServers;
import stubs.server.Realtime;
import utils.AppState;
import utils.DBManager;
import utils.MainScreen;

/** Private chat and the inbox from the main screen's messages tab, Bob's side played through the
 *  realtime stand-in and its pushes; a long press copies a message; the chat's menu. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {
    /**
     * The Robolectric application, used for the Room databases, the clipboard, notifications and
     * permission grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Same teardown as the paid chat tests: stop the services, then forget the cached root
     * database and reseller data.
     */
    @After
    public void close() throws Exception {
        MainScreen.stopServices();
        AppState.forgetRootDatabase();
        AppState.forgetResellerData();
    }

    /**
     * Builds a fresh Room handle on the database file named after the partner ("bob"). Main-thread
     * queries are allowed because the test calls it from the test thread. It closes the handle in
     * finally, so it can be polled inside waitUntil, and each call returns a new snapshot of all
     * rows.
     */
    private List<Message> storedFor(String partner) {
        MessageDatabase database = Room.databaseBuilder(app, MessageDatabase.class, partner).allowMainThreadQueries().build();
        try {
            return database.getMessageDao().loadAll();
        } finally {
            database.close();
        }
    }

    /**
     * Measures and lays out at exactly 1080 by 1920 so that the RecyclerView binds its children
     * under Robolectric. Only rows that fit that height are created. It returns the same list so
     * calls can chain.
     */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * laidOut runs again in each loop check, so the child count is always taken after a fresh
     * layout. Only attached rows contribute their shownTexts.
     */
    static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < laidOut(list).getChildCount(); i++) texts.addAll(MainScreen.shownTexts(list.getChildAt(i)));
        return texts;
    }

    /** Alice, signed in, opens the main screen while Bob's text waits for her; the messages tab lists his chat and a
     *  tap opens it in the sheet. */
    static PrivateChatBottomSheetFragment chatFromTheInbox(MainActivity[] main, Realtime.Peer bob, String text) throws Exception {
        MainScreen.signedIn("alice", "wonder-land");
        // Bob's text is sent before the services start, so it is waiting when MessageService
        // connects.
        bob.send("alice", text);
        MainScreen.runServices(MessageService.class, MediaUploadService.class, MediaDownloadService.class);
        // The activity is also stored in main[0] for callers that need it later.
        MainActivity activity = main[0] = MainScreen.open(MainScreen.launcher());
        MainScreen.find(activity, CommunicationFragment.class).requireView().findViewById(R.id.tab3).performClick();
        RecyclerView inbox = MainScreen.find(activity, TabRecentMessagesFragment.class).requireView().findViewById(R.id.recyclerView);
        assertTrue(MainScreen.waitUntil(() -> texts(inbox).contains(text)));
        assertTrue(texts(inbox).contains("bob"));
        // Taps the first inbox row, which relies on Bob's chat being listed first.
        inbox.getChildAt(0).performClick();
        // The sheet is added asynchronously, so the wait covers the fragment, its view and the
        // text inside it, in that order.
        assertTrue(MainScreen.waitUntil(() -> {
            PrivateChatBottomSheetFragment chat = MainScreen.find(activity, PrivateChatBottomSheetFragment.class);
            return chat != null && chat.getView() != null && texts(chat.requireView().findViewById(R.id.recyclerView)).contains(text);
        }));
        return MainScreen.find(activity, PrivateChatBottomSheetFragment.class);
    }

    @Test
    public void bobsMessageIsListedInTheInboxOpensItsChatAndTheReplyReachesHim() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Realtime.Peer bob = servers.realtime().connect("bob", "bobs-phone");
            View chat = chatFromTheInbox(new MainActivity[1], bob, "hello alice").requireView();
            // The first stored row for bob is his incoming text, laid out as RECIPIENT. Bob must
            // then get a message_status naming its id.
            Message received = storedFor("bob").get(0);
            assertEquals(Layout.RECIPIENT, received.getLayout());
            assertTrue(MainScreen.waitUntil(() -> bob.received("message_status").toString().contains(received.getId())));

            EditText input = chat.findViewById(R.id.input);
            // Whitespace-only input is ignored. The text stays in the field and nothing new is
            // stored, and settle(500) allows time for any send before this is checked.
            input.setText("  \n ");
            chat.findViewById(R.id.sent).performClick();
            MainScreen.settle(500);
            assertEquals("  \n ", input.getText().toString());
            assertEquals(1, storedFor("bob").size());

            input.setText("hello bob");
            chat.findViewById(R.id.sent).performClick();
            assertTrue(MainScreen.waitUntil(() -> bob.received("message").toString().contains("hello bob")));
            List<JsonObject> messages = bob.received("message");
            JsonObject relayed = messages.get(messages.size() - 1);
            // The relayed message's from is alice, a slash, then this install's device id.
            assertEquals("alice/" + MyArea.Companion.applicationDeviceId(), relayed.get("from").getAsString());
            // Waits for the stored reply to leave PENDING. After that there are exactly two rows:
            // Bob's text and the reply.
            assertTrue(MainScreen.waitUntil(() -> storedFor("bob").stream()
                    .anyMatch(m -> m.getText().equals("hello bob") && m.getStatus() != Status.PENDING)));
            assertEquals(2, storedFor("bob").size());
        }
    }

    /**
     * Long-presses the first view that shows the text and returns the PopupMenu opened last, so
     * the long click must open the menu before this returns.
     */
    private static PopupMenu longPress(PrivateChatBottomSheetFragment chat, String text) {
        ArrayList<View> found = new ArrayList<>();
        laidOut(chat.requireView().findViewById(R.id.recyclerView)).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performLongClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** A long press copies a message, or forwards it through the chats' list to the chat picked there. */
    @Test
    public void longPressCopiesAMessageAndForwardsItToThePickedChat() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Realtime.Peer bob = servers.realtime().connect("bob", "bobs-phone");
            MainActivity[] main = new MainActivity[1];
            PrivateChatBottomSheetFragment chat = chatFromTheInbox(main, bob, "see you at noon");
            PopupMenu menu = longPress(chat, "see you at noon");
            // Runs the copy item through the listener the popup registered, then reads the text
            // back from the clipboard's primary clip.
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.copy_message));
            ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("see you at noon", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            // The chats' list names a chat once Alice has written in it.
            ((EditText) chat.requireView().findViewById(R.id.input)).setText("fine");
            chat.requireView().findViewById(R.id.sent).performClick();
            // Waits until Bob has the reply, which makes the chat appear in the forward list
            // before forwarding starts.
            assertTrue(MainScreen.waitUntil(() -> bob.received("message").toString().contains("fine")));
            menu = longPress(chat, "see you at noon");
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.forward_message));
            // The forward sheet must list bob, and its first row is then tapped as the target
            // chat.
            assertTrue(MainScreen.waitUntil(() -> {
                ForwardBottomSheetFragment chats = MainScreen.find(main[0], ForwardBottomSheetFragment.class);
                return chats != null && chats.getView() != null
                        && texts(chats.requireView().findViewById(R.id.recycler_user_contacts)).contains("bob");
            }));
            RecyclerView chats = MainScreen.find(main[0], ForwardBottomSheetFragment.class).requireView().findViewById(R.id.recycler_user_contacts);
            chats.getChildAt(0).performClick();
            // The forwarded copy keeps the original text, carries an x_forward field and is sent
            // from alice.
            assertTrue(MainScreen.waitUntil(() -> bob.received("message").stream().anyMatch(m ->
                    m.get("text").getAsString().equals("see you at noon") && m.has("x_forward")
                            && m.get("from").getAsString().startsWith("alice/"))));
        }
    }

    /**
     * Sending "ssm(3)" sends three messages with the texts "1", "2" and "3", and the command text
     * itself is never stored as sent.
     */
    @Test
    public void theSsmCommandSendsThatManyNumberedMessagesInsteadOfItsText() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Realtime.Peer bob = servers.realtime().connect("bob", "bobs-phone");
            View chat = chatFromTheInbox(new MainActivity[1], bob, "how many?").requireView();
            ((EditText) chat.findViewById(R.id.input)).setText("ssm(3)");
            chat.findViewById(R.id.sent).performClick();

            // Counts only Alice's messages, so Bob's own "how many?" is not included in the three.
            assertTrue(MainScreen.waitUntil(() -> bob.received("message").stream()
                    .filter(m -> m.get("from").getAsString().startsWith("alice/")).count() == 3));
            MainScreen.settle(500);
            List<String> texts = new ArrayList<>();
            // Keeps only SENDER rows to drop Bob's text. The texts are sorted because the order of
            // the stored rows is not fixed.
            for (Message message : storedFor("bob")) if (message.getLayout() == Layout.SENDER) texts.add(message.getText());
            Collections.sort(texts);
            assertEquals(Arrays.asList("1", "2", "3"), texts);
        }
    }

    /** The chat's menu adds Bob to the contacts, calls him by video and deletes the chat's messages. */
    @Test
    public void theChatMenuAddsTheContactCallsByVideoAndDeletesTheMessages() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity[] main = new MainActivity[1];
            PrivateChatBottomSheetFragment chat = chatFromTheInbox(main, servers.realtime().connect("bob", "bobs-phone"), "call me");
            // The toolbar is private, so its menu is read through reflection, and its items are
            // then fired with performIdentifierAction.
            Menu menu = ReflectionHelpers.<MaterialToolbar>getField(chat, "toolbar").getMenu();
            // Camera and audio are granted first so that the video call is not stopped by a
            // permission request.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

            menu.performIdentifierAction(R.id.add_contacts, 0);
            // The contact DAO is called on a pool thread through supplyAsync and joined. The test
            // waits for exactly one contact, named bob.
            assertTrue(MainScreen.waitUntil(() -> CompletableFuture.supplyAsync(() ->
                    DBManager.Root.INSTANCE.getInstance(app).getContactDao().load()).join().size() == 1));
            assertEquals("bob", CompletableFuture.supplyAsync(() ->
                    DBManager.Root.INSTANCE.getInstance(app).getContactDao().load()).join().get(0).getContactName());

            while (shadowOf(main[0]).getNextStartedActivity() != null) continue;
            menu.performIdentifierAction(R.id.videoCall, 0);
            MainScreen.settle(200);
            // The first intent goes to CallStubActivity. Launching that activity with the intent
            // yields the intent for OutgoingCallActivity, which must carry bob as its user and the
            // video flag set to true.
            Intent stub = shadowOf(main[0]).getNextStartedActivity();
            Intent call = shadowOf(Robolectric.buildActivity(CallStubActivity.class, stub).setup().get()).getNextStartedActivity();
            assertEquals(OutgoingCallActivity.class.getName(), call.getComponent().getClassName());
            assertEquals("bob", call.<User>getParcelableExtra(OutgoingCallActivity.keyUser).getUsername());
            assertTrue(call.getBooleanExtra(OutgoingCallActivity.keyIsVideoCall, false));

            menu.performIdentifierAction(R.id.delete_messages, 0);
            // Deleting the chat's messages empties bob's message database.
            assertTrue(MainScreen.waitUntil(() -> storedFor("bob").isEmpty()));
        }
    }

    /** A message push while no chat is open shows a notification; its summary opens the messages tab, which
     *  lists Bob's chat, and the message's own notification opens that chat. */
    @Test
    public void aMessagePushIsNotifiedAndItsNotificationsOpenTheInboxAndTheChat() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedIn("alice", "wonder-land");
            MainScreen.runServices(MessageService.class);
            MainActivity activity = MainScreen.open(MainScreen.launcher());
            servers.realtime().connect("bob", "bobs-phone").send("alice", "are you there?");
            // The last message relayed through the realtime server becomes the "message" field of
            // a push, which is delivered straight to FCMService.
            List<JsonObject> relayed = servers.realtime().messages();
            Bundle push = new Bundle();
            push.putString("message", relayed.get(relayed.size() - 1).toString());
            Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(push));

            ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
            // The message notification's id is "bob".hashCode(), one id for each chat partner, and
            // it shows bob as the title and the text as the body.
            Notification message = notifications.getNotification("bob".hashCode());
            assertEquals("bob", message.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("are you there?", message.extras.getString(Notification.EXTRA_TEXT));
            // The group summary is found by FLAG_GROUP_SUMMARY, and the intent saved in its
            // PendingIntent is replayed.
            Intent summary = shadowOf(notifications.getAllNotifications().stream()
                    .filter(n -> (n.flags & Notification.FLAG_GROUP_SUMMARY) != 0).findFirst().get().contentIntent).getSavedIntent();
            // onNewIntent is called through reflection, as the notification would deliver the
            // intent to the running activity.
            ReflectionHelpers.callInstanceMethod(activity, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, summary));
            RecyclerView inbox = MainScreen.find(activity, TabRecentMessagesFragment.class).requireView().findViewById(R.id.recyclerView);
            assertTrue(MainScreen.waitUntil(() -> inbox.isShown() && texts(inbox).contains("are you there?")));

            // The message notification's own intent, replayed the same way, must open Bob's chat
            // showing the text.
            Intent open = shadowOf(message.contentIntent).getSavedIntent();
            ReflectionHelpers.callInstanceMethod(activity, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, open));
            assertTrue(MainScreen.waitUntil(() -> {
                PrivateChatBottomSheetFragment chat = MainScreen.find(activity, PrivateChatBottomSheetFragment.class);
                return chat != null && chat.getView() != null
                        && texts(chat.requireView().findViewById(R.id.recyclerView)).contains("are you there?");
            }));
        }
    }
}
