/*
 * Seeds Room with call records from a background thread, signs in, opens the calls tab of the main
 * screen and inspects the laid-out list. Stub servers start before each test and stop after it.
 * Teardown also resets CallActivity's busy flag and the stored app data, because both outlive a
 * single test. Helpers open a row's long-press menu and read the latest dialog's message. The
 * tests read started intents to see what each tap launched, including the balance check for paid
 * calls.
 */
package fragments.tabs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.AddFundsActivity;
import activities.TextActivity;
import activities.call.CallActivity;
import activities.call.OutgoingCallActivity;
import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import entities.data.common.Call;
import core.main.MainActivity;
import entities.data.common.User;
import fragments.tabs.CommunicationFragment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import stubs.server.LocalServers;
import utils.DBManager;
import utils.MainScreen;
import utils.Preference;
import utils.AppState;

/** Call log, the main screen's calls tab: rows from Room, delete and log from the long-press menu; a tap calls
 *  back (the outgoing call's balance check), and calling your own username places no call. */
@RunWith(RobolectricTestRunner.class)
public class TabCallsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private LocalServers servers;

    @Before
    public void startServers() throws Exception {
        servers = LocalServers.start();
    }

    @After
    public void forgetRootDatabase() throws Exception {
        // The busy flag lives on a companion object, so a call screen left busy by one test would
        // otherwise still be busy in the next.
        CallActivity.Companion.setBusy(false);
        AppState.forgetRootDatabase();
        AppState.forgetResellerData();
        servers.close();
    }

    /**
     * Runs the work on the common pool and blocks for its result; Room refuses queries on the main
     * thread by default, so the synchronous DAO calls go through here.
     */
    private static <T> T offMain(Supplier<T> work) throws Exception {
        return CompletableFuture.supplyAsync(work).get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue(MainScreen.waitUntil(condition));
    }

    private void store(Call... calls) throws Exception {
        for (Call call : calls) offMain(() -> DBManager.Root.INSTANCE.getInstance(app).getCallDao().insertSync(call));
    }

    private static User user(String username, double price) {
        User user = new User();
        user.setUsername(username);
        user.setPrice(price);
        return user;
    }

    /**
     * Reorders the arguments into the Call constructor's order (id, duration, initiator, video,
     * date, username, user); a null user gives the username bob and no user object.
     */
    private static Call call(String id, long date, long duration, boolean initiator, boolean video, User user) {
        return new Call(id, duration, initiator, video, date, user == null ? "bob" : user.getUsername(), user);
    }

    /** Alice, signed in, opens the calls tab of the main screen. */
    private RecyclerView open(MainActivity[] host) throws Exception {
        MainScreen.signedIn("alice", "wonder-land");
        MainActivity activity = host[0] = MainScreen.open(MainScreen.launcher());
        MainScreen.find(activity, CommunicationFragment.class).requireView().findViewById(R.id.tab2).performClick();
        View tab = MainScreen.find(activity, TabCallsFragment.class).requireView();
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        // Waits until rows have arrived or the progress spinner is gone, which also covers an
        // empty log.
        await(() -> list.getAdapter().getItemCount() > 0 || tab.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        // An explicit measure and layout at 1080 by 1920 creates the view holders that
        // findViewHolderForAdapterPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        while (shadowOf(activity).getNextStartedActivity() != null) continue;
        // Activities that the main screen started on its own are drained, so later reads of the
        // next started activity see only what the test's taps launch.
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void choose(View row, int itemId) {
        row.performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's click listener is called directly with the chosen item rather than clicking
        // through the popup.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    @Test
    public void callsAreListedNewestFirstAndTheMenuShowsTheLogAndDeletes() throws Exception {
        // The newer record, dated 2000, is expected first: an incoming call of duration zero,
        // shown as missed under carol's name. The older one, dated 1000, is outgoing and named bob
        // through the null-user default.
        store(call("c-old", 1_000L, 30L, true, false, null), call("c-new", 2_000L, 0L, false, false, user("carol", 0)));
        // The log is read from a file named after the call id, inside the call_log folder of the
        // app's files directory.
        File log = new File(new File(app.getFilesDir(), "call_log"), "c-old");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "Outgoing call\nTo bob".getBytes(StandardCharsets.UTF_8));
        MainActivity[] host = new MainActivity[1];
        RecyclerView list = open(host);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("carol", text(list, 0, mlib.R.id.title));
        assertEquals(app.getString(R.string.missed_call), text(list, 0, R.id.typeText));
        assertEquals("bob", text(list, 1, mlib.R.id.title));
        assertEquals(app.getString(R.string.outgoing_call), text(list, 1, R.id.typeText));
        assertEquals(View.INVISIBLE, MainScreen.find(host[0], TabCallsFragment.class).requireView().findViewById(R.id.emptinessText).getVisibility());

        choose(list.findViewHolderForAdapterPosition(1).itemView, R.id.log);
        Intent shown = shadowOf(host[0]).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), shown.getComponent().getClassName());
        TextActivity logScreen = Robolectric.buildActivity(TextActivity.class, shown).setup().get();
        assertEquals("Outgoing call\nTo bob", ((TextView) logScreen.findViewById(R.id.text)).getText().toString());

        // Deleting the row at position zero removes the newer record, so only c-old is left, both
        // in the list and in Room.
        choose(list.findViewHolderForAdapterPosition(0).itemView, R.id.delete);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, (int) offMain(() -> DBManager.Root.INSTANCE.getInstance(app).getCallDao().loadAll().size()));
        assertEquals("c-old", offMain(() -> DBManager.Root.INSTANCE.getInstance(app).getCallDao().loadAll().get(0).getId()));
    }

    @Test
    public void eachRowNamesTheKindOfCall() throws Exception {
        // Dates 3000, 2000 and 1000 put the rows in this order. Both video calls are labelled by
        // direction even with duration zero, and the answered audio call is labelled incoming.
        store(call("v-out", 3_000L, 0L, true, true, null), call("v-in", 2_000L, 0L, false, true, null),
                call("a-in", 1_000L, 40L, false, false, null));
        RecyclerView list = open(new MainActivity[1]);

        assertEquals(app.getString(R.string.outgoing_video_call), text(list, 0, R.id.typeText));
        assertEquals(app.getString(R.string.incoming_video_call), text(list, 1, R.id.typeText));
        assertEquals(app.getString(R.string.incoming_call), text(list, 2, R.id.typeText));
    }

    private static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aTapCallsBackOnlyWhenTheBalanceCoversFifteenMinutesAtThePrice() throws Exception {
        // The first record is a video call from dave at price 2, the second is from erin at price
        // 0, and the third has no user.
        store(call("c1", 3_000L, 10L, false, true, user("dave", 2)), call("c2", 2_000L, 10L, false, false, user("erin", 0)),
                call("c3", 1_000L, 10L, false, false, null));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The stub server reports a balance of 29, and the test waits until the app has stored
        // that value.
        servers.setBalance("alice", 29);
        MainActivity[] host = new MainActivity[1];
        RecyclerView list = open(host);
        await(() -> Preference.INSTANCE.getBalance(app) == 29f);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // Fifteen minutes at price 2 needs 30. A balance of 29 falls short, so the not-enough
        // dialog names 30.0 and its positive button opens AddFundsActivity.
        assertEquals(app.getString(R.string.your_current_balance_is_not_enough_to_call, "dave", "30.0"), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AddFundsActivity.class.getName(), shadowOf(host[0]).getNextStartedActivity().getComponent().getClassName());

        // Raising the stored balance to exactly 30 passes the check, so the paid-call notice with
        // the price appears instead.
        Preference.INSTANCE.setBalance(app, 30f);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.entering_a_paid_call, "2.0"), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent paid = shadowOf(host[0]).getNextStartedActivity();
        assertEquals(OutgoingCallActivity.class.getName(), paid.getComponent().getClassName());
        assertEquals("dave", ((User) paid.getParcelableExtra(OutgoingCallActivity.keyUser)).getUsername());
        // The call back is placed as audio even though the logged call was a video call.
        assertFalse(paid.getBooleanExtra(OutgoingCallActivity.keyIsVideoCall, true));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // At price 0 the call starts without any dialog.
        assertEquals("erin", ((User) shadowOf(host[0]).getNextStartedActivity().getParcelableExtra(OutgoingCallActivity.keyUser)).getUsername());

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(host[0]).getNextStartedActivity());
    }

    @Test
    public void callingYourOwnUsernamePlacesNoCallAndCloses() throws Exception {
        store(call("c-1", 1_000L, 10L, false, false, user("alice", 0)));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity[] host = new MainActivity[1];
        open(host).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The started intent is fed to a real OutgoingCallActivity to see how it handles the
        // user's own username.
        OutgoingCallActivity call = Robolectric.buildActivity(OutgoingCallActivity.class, shadowOf(host[0]).getNextStartedActivity()).setup().get();

        assertNull(call.getSupportFragmentManager().findFragmentById(R.id.root));
        assertFalse(call.isFinishing());
        // The screen stays open at first and is finishing after five seconds, with no call
        // fragment added and no push sent through the signalling stub.
        MainScreen.settle(5000);
        assertTrue(call.isFinishing());
        assertTrue(servers.signalling().pushes("alice").isEmpty());
    }
}
