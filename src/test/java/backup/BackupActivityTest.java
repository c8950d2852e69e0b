/*
 * Tests the backup screen, reached from the main screen's drawer and the settings screen, against
 * the local cloud servers. One test creates a backup and then asks the cloud for the list of
 * alice's backup files. The other places the backup in BACKUP in the cloud, restores it through
 * the screen, and then opens each chat database to read what was written. The root database is
 * forgotten after each test, so no state crosses between them.
 */
package backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import activities.SettingsActivity;
import android.app.Application;
import android.widget.TextView;
import androidx.preference.PreferenceFragmentCompat;
import com.google.gson.JsonParser;
import core.main.MainActivity;
import entities.data.message.Message;
import entities.enums.Status;
import entities.room.databases.MessageDatabase;
import java.util.List;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Test;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.AppState;
import utils.DBManager;
import utils.MainScreen;

/** From the main screen's drawer ▸ settings ▸ backup: the chats backed up in the cloud, and a backup
 *  another device left there written back into the chats. */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

    /**
     * One backup with three messages. m1 was sent by alice to a recipient written with a device
     * part and has status "sent". m2 is from bob and has no status. m3 is from carol, whom alice
     * never wrote to. The received values are in seconds.
     */
    private static final String BACKUP = "{\"deviceId\":\"d1\",\"deviceSystem\":\"android\",\"channels\":[],\"messages\":["
            + "{\"id\":\"m1\",\"text\":\"hi bob\",\"to\":\"bob/phone\",\"from\":\"alice\","
            + "\"local_metadata\":{\"received\":1700000000,\"status\":\"sent\"}},"
            + "{\"id\":\"m2\",\"text\":\"hi alice\",\"to\":\"alice\",\"from\":\"bob\","
            + "\"local_metadata\":{\"received\":1700000060}},"
            + "{\"id\":\"m3\",\"text\":\"hi, I am carol\",\"to\":\"alice\",\"from\":\"carol\","
            + "\"local_metadata\":{\"received\":1700000120}}]}";

    @After
    public void closeTheChats() throws Exception {
        // Drops the root database after each test, so chats restored here do not reach the next
        // test.
        AppState.forgetRootDatabase();
    }

    /** Signed in, drawer ▸ settings ▸ backup. */
    private static BackupActivity backupFromTheSettings() throws Exception {
        MainScreen.signedIn("alice", "wonder-land");
        MainActivity main = MainScreen.open(MainScreen.launcher());
        MainScreen.drawer(main, net.talrolor.xmap.R.id.settings);
        SettingsActivity settings = MainScreen.next(main, SettingsActivity.class);
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(net.talrolor.xmap.R.id.settings))
                .findPreference(settings.getString(net.talrolor.xmap.R.string.backup_preference)).performClick();
        return MainScreen.next(settings, BackupActivity.class);
    }

    @Test
    public void theChatsAreBackedUpInTheCloud() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            BackupActivity activity = backupFromTheSettings();
            activity.findViewById(net.talrolor.xmap.R.id.create_backup).performClick();
            String created = activity.getString(net.talrolor.xmap.R.string.backup_was_successfully_created);
            // Success is read from the screen's description text, which is polled because the
            // upload runs asynchronously.
            assertTrue(MainScreen.waitUntil(() -> activity.findViewById(net.talrolor.calldoctors.R.id.description) != null
                    && created.contentEquals(((TextView) activity.findViewById(net.talrolor.calldoctors.R.id.description)).getText())));

            // Asks the cloud for alice's backups with an empty POST body. The answer's
            // fileInfo.fileList must hold exactly the one file just created.
            Request list = new Request.Builder().url("https://cloud.service.example/xmap_backups/alice")
                    .post(RequestBody.create(null, new byte[0])).build();
            try (Response response = new OkHttpClient().newCall(list).execute()) {
                assertEquals(1, JsonParser.parseString(response.body().string()).getAsJsonObject()
                        .getAsJsonObject("fileInfo").getAsJsonArray("fileList").size());
            }
        }
    }

    @Test
    public void aBackupInTheCloudIsRestoredIntoTheChats() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // Puts the backup into alice's cloud folder under a file name of its own before the
            // screen lists what is there.
            Calls.putBackup("alice", "other-device.json", BACKUP);

            Application app = RuntimeEnvironment.getApplication();
            BackupActivity activity = backupFromTheSettings();
            activity.findViewById(net.talrolor.xmap.R.id.restore_from_backup).performClick();
            // After the restore is chosen, the screen shows a primary action once the cloud's
            // backups are listed; clicking it starts the restore.
            assertTrue(MainScreen.waitUntil(() -> activity.findViewById(net.talrolor.xmap.R.id.primaryAction) != null
                    && activity.findViewById(net.talrolor.xmap.R.id.primaryAction).isShown()));
            activity.findViewById(net.talrolor.xmap.R.id.primaryAction).performClick();
            String restored = activity.getString(net.talrolor.xmap.R.string.backup_was_successfully_restored);
            assertTrue(MainScreen.waitUntil(() -> activity.findViewById(mlib.R.id.message) != null
                    && restored.contentEquals(((TextView) activity.findViewById(mlib.R.id.message)).getText())));

            MessageDatabase chat = DBManager.Message.INSTANCE.getInstance(app, "bob", false);
            // Reads the chat on a background thread and closes the database afterwards. The order
            // of the rows is not assumed, so m1 is picked out by its id.
            List<Message> messages = Executors.newSingleThreadExecutor().submit(() -> chat.getMessageDao().loadAll()).get();
            chat.close();
            assertEquals(2, messages.size());
            Message mine = messages.get(0).getId().equals("m1") ? messages.get(0) : messages.get(1);
            Message theirs = mine == messages.get(0) ? messages.get(1) : messages.get(0);
            // The device part of "bob/phone" is dropped, so the message lands in bob's chat.
            // received is multiplied by 1000: 1700000000 seconds becomes 1700000000000 ms. Bob's
            // m2, which has no status in the backup, comes back as READ.
            assertEquals("bob", mine.getTo());
            assertEquals(1700000000000L, mine.getTimestamp());
            assertEquals(Status.SENT, mine.getStatus());
            assertEquals(Status.READ, theirs.getStatus());

            // A message from someone alice never wrote to is restored once, into that sender's chat.
            MessageDatabase carol = DBManager.Message.INSTANCE.getInstance(app, "carol", false);
            List<Message> fromCarol = Executors.newSingleThreadExecutor().submit(() -> carol.getMessageDao().loadAll()).get();
            carol.close();
            assertEquals(1, fromCarol.size());
        }
    }
}
