package chat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import entities.data.message.Message;
import entities.enums.Layout;
import entities.enums.Status;
import entities.room.databases.MessageDatabase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import utils.Preference;
import utils.AppState;

/** Private chat (job 32): blank text is ignored, text is stored and sent; a long press copies a message (job 35). */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ChatActivity> controller;

    @Before
    public void forgetTheViewModelFactoryOfAnEarlierApplication() throws Exception {
        AppState.forgetViewModelFactory();
    }

    @After
    public void close() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        AppState.forgetRootDatabase();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private ChatActivity chatWith(String partner) {
        Bundle arguments = new Bundle();
        arguments.putString("keyChatWith", partner);
        arguments.putString("keyDisplayName", "Bob");
        Intent intent = new Intent(app, ChatActivity.class).putExtra(ChatActivity.bundle, arguments);
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        return controller.get();
    }

    private List<Message> storedFor(String partner) {
        MessageDatabase database = Room.databaseBuilder(app, MessageDatabase.class, partner).allowMainThreadQueries().build();
        try {
            return database.getMessageDao().loadAll();
        } finally {
            database.close();
        }
    }

    private final List<String> actions = new ArrayList<>();

    private List<String> startedServiceActions() {
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            actions.add(started.getAction());
        }
        return actions;
    }

    @Test
    public void blankTextIsIgnoredAndTextIsStoredAndSent() throws Exception {
        Preference.INSTANCE.setUsername(app, "Alice");
        ChatActivity activity = chatWith("bob");
        EditText input = activity.findViewById(R.id.input);
        View send = activity.findViewById(R.id.sent);

        input.setText("  \n ");
        send.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("  \n ", input.getText().toString());

        input.setText("hello");
        send.performClick();
        assertEquals("", input.getText().toString());
        await(() -> startedServiceActions().contains("sentPrivateMessage"));
        assertEquals(1, actions.stream().filter("sentPrivateMessage"::equals).count());
        List<Message> stored = storedFor("bob");
        assertEquals(1, stored.size());
        assertEquals("hello", stored.get(0).getText());
        assertEquals("alice", stored.get(0).getFrom());
        assertEquals("bob", stored.get(0).getTo());
        assertEquals(Status.PENDING, stored.get(0).getStatus());
        assertEquals(Layout.SENDER, stored.get(0).getLayout());
    }

    @Test
    public void longPressCopyPutsAMessagesTextOnTheClipboard() throws Exception {
        MessageDatabase database = Room.databaseBuilder(app, MessageDatabase.class, "bob").allowMainThreadQueries().build();
        database.getMessageDao().syncInsert(new Message("m1", "see you at noon", "alice", "bob", Status.READ, 1000L, 1000L,
                Layout.RECIPIENT, false, null, null, null, null));
        database.close();
        Preference.INSTANCE.setUsername(app, "alice");
        RecyclerView list = chatWith("bob").findViewById(R.id.recyclerView);

        await(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, "see you at noon", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.copy_message));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("see you at noon", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void withoutAUsernameNothingIsStoredAndAnErrorIsShown() throws Exception {
        ChatActivity activity = chatWith("bob");
        EditText input = activity.findViewById(R.id.input);
        input.setText("hello");
        activity.findViewById(R.id.sent).performClick();
        ShadowLooper.idleMainLooper();

        ArrayList<View> shown = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(shown, app.getString(R.string.error_sending_message), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        assertTrue(storedFor("bob").isEmpty());
        assertFalse(startedServiceActions().contains("sentPrivateMessage"));
    }

    @Test
    public void theSsmCommandSendsThatManyNumberedMessagesInsteadOfItsText() throws Exception {
        Preference.INSTANCE.setUsername(app, "alice");
        ChatActivity activity = chatWith("bob");
        EditText input = activity.findViewById(R.id.input);
        input.setText("ssm(3)");
        activity.findViewById(R.id.sent).performClick();

        await(() -> startedServiceActions().stream().filter("sentPrivateMessage"::equals).count() == 3);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        List<String> texts = new ArrayList<>();
        for (Message message : storedFor("bob")) texts.add(message.getText());
        Collections.sort(texts);
        assertEquals(Arrays.asList("1", "2", "3"), texts);
    }
}
