package backup;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import entities.data.message.Message;
import entities.enums.Status;
import entities.room.databases.MessageDatabase;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.DBManager;
import utils.Preference;
import utils.AppState;

/** Job 79, restore chats: a backup another device left in the cloud is written back into the chats. */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

    private static final String BACKUP = "{\"deviceId\":\"d1\",\"deviceSystem\":\"android\",\"channels\":[],\"messages\":["
            + "{\"id\":\"m1\",\"text\":\"hi bob\",\"to\":\"bob/phone\",\"from\":\"alice\","
            + "\"local_metadata\":{\"received\":1700000000,\"status\":\"sent\"}},"
            + "{\"id\":\"m2\",\"text\":\"hi alice\",\"to\":\"alice\",\"from\":\"bob\","
            + "\"local_metadata\":{\"received\":1700000060}}]}";

    @Before
    public void forgetTheViewModelFactoryOfAnEarlierApplication() throws Exception {
        AppState.forgetViewModelFactory();
    }

    @After
    public void closeTheChats() throws Exception {
        AppState.forgetRootDatabase();
    }

    @Test
    public void aBackupInTheCloudIsRestoredIntoTheChats() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Calls.putBackup("alice", "other-device.json", BACKUP);

            Application app = RuntimeEnvironment.getApplication();
            Preference.INSTANCE.setUsername(app, "alice");
            ArrayList<Backup> backups = new ArrayList<>(List.of(new Backup(1700000100000L, "other-device.json")));
            BackupActivity activity = Robolectric.buildActivity(BackupActivity.class,
                    new Intent(app, BackupActivity.class).putParcelableArrayListExtra("backups", backups)).setup().get();
            String restored = activity.getString(net.talrolor.xmap.R.string.backup_was_successfully_restored);
            TextView message = activity.findViewById(mlib.R.id.message);
            for (int i = 0; i < 200 && !restored.contentEquals(message.getText()); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(restored, message.getText().toString());

            MessageDatabase chat = DBManager.Message.INSTANCE.getInstance(app, "bob", false);
            List<Message> messages = Executors.newSingleThreadExecutor().submit(() -> chat.getMessageDao().loadAll()).get();
            chat.close();
            assertEquals(2, messages.size());
            Message mine = messages.get(0).getId().equals("m1") ? messages.get(0) : messages.get(1);
            Message theirs = mine == messages.get(0) ? messages.get(1) : messages.get(0);
            assertEquals("bob", mine.getTo());
            assertEquals(1700000000000L, mine.getTimestamp());
            assertEquals(Status.SENT, mine.getStatus());
            assertEquals(Status.READ, theirs.getStatus());
        }
    }
}
