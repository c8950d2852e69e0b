package core.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import androidx.room.Room;
import contracts.database.MessageDao;
import entities.data.message.Message;
import entities.enums.Layout;
import entities.room.databases.MessageDatabase;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import utils.Preference;

/** Contact support (job 38): the drawer's contactUs seeds the HelpDesk chat once and opens it. */
@RunWith(RobolectricTestRunner.class)
public class LeftNavigationViewModelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MessageDatabase database;

    @After
    public void close() {
        if (database != null) database.close();
    }

    private AtomicReference<Intent> contactUs() throws InterruptedException {
        AtomicReference<Intent> opened = new AtomicReference<>();
        boolean[] called = {false};
        new LeftNavigationViewModel(app).contactUs(intent -> {
            opened.set(intent);
            called[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        for (int i = 0; i < 100 && !called[0]; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(called[0]);
        return opened;
    }

    private List<Message> helpDeskMessages() {
        if (database == null) {
            database = Room.databaseBuilder(app, MessageDatabase.class, "helpdesk").allowMainThreadQueries().build();
        }
        MessageDao dao = database.getMessageDao();
        return dao.loadAll();
    }

    @Test
    public void contactUsSeedsTheWelcomeMessageOnceAndOpensThePrivateHelpDeskChat() throws Exception {
        Preference.INSTANCE.setUsername(app, "alice");

        Intent chat = contactUs().get();
        assertEquals("HelpDesk", chat.getStringExtra("keyChatWith"));
        assertEquals("HelpDesk", chat.getStringExtra("keyDisplayName"));
        assertTrue(chat.getBooleanExtra("key_is_private", false));
        List<Message> messages = helpDeskMessages();
        assertEquals(1, messages.size());
        Message welcome = messages.get(0);
        assertEquals("HelpDesk", welcome.getFrom());
        assertEquals("alice", welcome.getTo());
        assertEquals(Layout.RECIPIENT, welcome.getLayout());
        assertTrue(welcome.getText().startsWith("How may I help you?"));

        assertEquals("HelpDesk", contactUs().get().getStringExtra("keyChatWith"));
        assertEquals(1, helpDeskMessages().size());
    }

    @Test
    public void withoutAUsernameNothingIsSeededAndNoChatOpens() throws Exception {
        assertNull(contactUs().get());
        assertTrue(helpDeskMessages().isEmpty());
    }
}
