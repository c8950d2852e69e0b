/*
 * Round-trips entities through in-memory Room databases. The first test stores two recent xSites
 * through DeviceDatabase, reads them back newest first and deletes one. The second stores a recent
 * conversation with its last message in RootDatabase, resets its unread count, then stores and
 * deletes one that has no message. Each database is closed in finally, so a failing assertion
 * still releases it.
 */
package entities.room.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.room.Room;
import entities.data.common.RecentMessage;
import entities.data.common.RecentXSite;
import entities.data.message.ChargeInfo;
import entities.data.message.Message;
import entities.enums.Layout;
import entities.enums.Status;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device database's recent xSites and the root database's recent conversations. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndRootDatabaseTest {

    @Test
    public void recentXSitesComeBackNewestFirstAndAreDeleted() {
        // An in-memory database leaves nothing behind between tests. allowMainThreadQueries is
        // needed because the DAO calls run on the test thread, where Room otherwise refuses
        // queries.
        DeviceDatabase database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), DeviceDatabase.class)
                .allowMainThreadQueries()
                .build();
        try {
            RecentXSite older = new RecentXSite("https://a.example", 100L, "A", "a1", null, "business");
            RecentXSite newer = new RecentXSite("https://b.example", 200L, "B", "b1", "https://b.example/logo.png", null);
            // blockingGet waits for each Rx insert to complete, so both rows exist before the
            // load.
            database.getRecentXSiteDao().insert(older).blockingGet();
            database.getRecentXSiteDao().insert(newer).blockingGet();

            // blockingFirst takes the query's first emission, the table as it stands now.
            List<RecentXSite> loaded = database.getRecentXSiteDao().load().blockingFirst();
            // The order follows the second constructor value: newer, with 200, comes before older,
            // with 100.
            assertEquals(Arrays.asList(newer, older), loaded);

            // The DAO reports the number of rows removed: one, for the single item passed.
            assertEquals(Integer.valueOf(1), database.getRecentXSiteDao().delete(Collections.singletonList(older)).blockingGet());
            assertEquals(Collections.singletonList(newer), database.getRecentXSiteDao().load().blockingFirst());
        } finally {
            database.close();
        }
    }

    @Test
    public void aRecentConversationKeepsItsLastMessage() {
        RootDatabase database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RootDatabase.class)
                .allowMainThreadQueries()
                .build();
        try {
            Message last = new Message("m9", "see you", "bob", "alice", Status.READ, 900L, 901L, Layout.RECIPIENT, false,
                    "chat", null, null, new ChargeInfo("set", "alice", 2.0, "bob", "s9", 1));
            RecentMessage recent = new RecentMessage("alice", 900L, 3, true, "Alice", null, last);
            database.getRecentMessageDao().insertSync(recent);

            assertEquals(recent, database.getRecentMessageDao().findSync("alice"));
            // Sets the unread count from 3 to 0 for that conversation and reports one row changed.
            assertEquals(Integer.valueOf(1), database.getRecentMessageDao().update(0, "alice").blockingGet());
            assertEquals(0, database.getRecentMessageDao().findSync("alice").getUnreadMessagesCount());

            // Null name, picture and last message must all store and read back as null.
            RecentMessage withoutMessage = new RecentMessage("carol", 50L, 0, false, null, null, null);
            database.getRecentMessageDao().insertSync(withoutMessage);
            assertNull(database.getRecentMessageDao().findSync("carol").getMessage());
            // Deleting by key returns the removed row count as a plain int.
            assertEquals(1, database.getRecentMessageDao().delete("carol"));
        } finally {
            database.close();
        }
    }
}
