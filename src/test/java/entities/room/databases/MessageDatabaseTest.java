/*
 * Each test gets a fresh in-memory MessageDatabase, opened in @Before and closed in @After, and
 * exercises MessageDao through it. The first test stores a message carrying nested forward, media
 * and charge data and expects an equal object back, so every nested field must survive the
 * mapping. The second checks a status update, the last message for a layout, load order and a
 * count by status and layout. The third checks that charge messages are deleted by action and
 * parties.
 */
package entities.room.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.room.Room;
import contracts.database.MessageDao;
import entities.data.message.BusinessInfo;
import entities.data.message.ChargeInfo;
import entities.data.message.Content;
import entities.data.message.ForwardInfo;
import entities.data.message.Media;
import entities.data.message.Message;
import entities.data.message.MetadataForward;
import entities.enums.Layout;
import entities.enums.StageMediaUploading;
import entities.enums.Status;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chat's message store: what MessageDao writes is what it reads back. */
@RunWith(RobolectricTestRunner.class)
public class MessageDatabaseTest {
    private MessageDatabase database;
    private MessageDao dao;

    @Before
    public void open() {
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), MessageDatabase.class)
                .allowMainThreadQueries()
                .build();
        dao = database.getMessageDao();
    }

    @After
    public void close() {
        database.close();
    }

    /**
     * Builds SENT, SENDER messages that differ only in id, timestamp (used for both time fields)
     * and charge.
     */
    private static Message message(String id, long timestamp, ChargeInfo charge) {
        return new Message(id, "text of " + id, "bob", "alice", Status.SENT, timestamp, timestamp, Layout.SENDER, false,
                "chat", null, null, charge);
    }

    @Test
    public void aMessageWithItsForwardMediaAndChargeIsReadBackWhole() {
        Message sent = new Message("m1", "hello", "bob", "alice", Status.PENDING, 1000L, 1001L, Layout.RECIPIENT, true, "chat",
                new ForwardInfo("c1", "carol", "dave", new MetadataForward(new BusinessInfo("Shop", "b1", "business"), null)),
                new Media("image", Collections.singletonList(new Content(10f, 20f, "jpg", 0L, "https://img.example/1", null)),
                        StageMediaUploading.IN_PROGRESS, "/tmp/1.jpg", 40),
                new ChargeInfo("request", "alice", 1.5, "bob", "s1", 2));
        dao.syncInsert(sent);

        assertEquals(sent, dao.syncFindById("m1"));
        // An id that was never stored reads back as null rather than failing.
        assertNull(dao.syncFindById("m2"));
    }

    @Test
    public void statusUpdatesAndOrderFollowTheQueries() {
        dao.syncInsert(Arrays.asList(message("a", 1L, null), message("b", 3L, null), message("c", 2L, null)));

        // One row changes: b's status becomes READ and its sequence 5, as the reads below confirm.
        assertEquals(1, dao.update("b", Status.READ, 5L));
        Message b = dao.syncFindById("b");
        assertEquals(Status.READ, b.getStatus());
        assertEquals(5L, b.getSequence());
        // b is last under either order: its timestamp, 3, is the highest, and its sequence is now
        // 5.
        assertEquals("b", dao.syncLast(Layout.SENDER).getId());
        // The ids are asked for as c, a but come back a, c, so the argument order does not set the
        // result order. a's timestamp 1 precedes c's 2.
        assertEquals(Arrays.asList("a", "c"), Arrays.asList(dao.load(Arrays.asList("c", "a")).get(0).getId(),
                dao.load(Arrays.asList("c", "a")).get(1).getId()));
        // Only a and c are still SENT, since b became READ above, so the count is 2.
        assertEquals(2, dao.syncCount(Status.SENT, Layout.SENDER));
    }

    @Test
    public void chargeMessagesAreDeletedByActionAndReceiver() {
        dao.syncInsert(Arrays.asList(
                message("r1", 1L, new ChargeInfo("request", "alice", 1.0, "bob", "s1", 0)),
                message("r2", 2L, new ChargeInfo("request", "erin", 1.0, "frank", "s2", 0)),
                message("s1", 3L, new ChargeInfo("set", "alice", 1.0, "bob", "s1", 0)),
                message("plain", 4L, null)));

        // Only r1 goes. r2 is also a request but has other parties, so it survives.
        assertEquals(1, dao.deleteChargeMessages("request", "bob", "alice", null, null));
        assertNull(dao.syncFindById("r1"));
        assertEquals("r2", dao.syncFindById("r2").getId());

        // With the remaining filters null, this deletes the one set message, s1, leaving r2 and
        // plain.
        assertEquals(1, dao.deleteChargeMessages("set", null, null, null, null));
        assertEquals(2, dao.loadAll().size());
    }
}
