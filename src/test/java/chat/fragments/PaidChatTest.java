/*
 * Drives the paid-session flow against LocalServers, with Bob connected as a realtime peer and
 * Alice's balance set on the server before anything opens. bobsPaidRequest pushes Bob's request iq
 * and then opens his chat through PrivateChatTest.chatFromTheInbox. tapAccept clicks the request
 * row's positive button. The tests then watch the dialog and the activity Alice is sent to, or the
 * iq Bob receives. The services and cached data these runs leave behind are cleared by close()
 * after each test.
 */
package chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import core.main.MainActivity;
import java.util.ArrayList;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import shopping.cart.activity.payment.NewCreditCardActivity;
import stubs.server.Calls;
import stubs.server.LocalServers;
import stubs.server.Realtime;
import utils.AppState;
import utils.MainScreen;

/** Paid chat: Bob asks Alice for a paid session; accepting checks her balance, sends her to add funds while it
 *  is too low, and tells Bob once it is enough, the request leaving the chat. */
@RunWith(RobolectricTestRunner.class)
public class PaidChatTest {

    /**
     * Stops the services MainScreen started and forgets the cached root database and reseller
     * data, so the next test signs in without this test's state.
     */
    @After
    public void close() throws Exception {
        MainScreen.stopServices();
        AppState.forgetRootDatabase();
        AppState.forgetResellerData();
    }

    /**
     * The list is laid out first, because findViewsWithText only sees attached children. The
     * button is looked up in the text view's parent, so the row must keep the text and the
     * positive button as siblings. If the row is gone, found.get(0) throws instead of clicking.
     */
    private static void tapAccept(RecyclerView list) {
        ArrayList<View> found = new ArrayList<>();
        // "$2.0" comes from the priceperminute of 2.0 set in bobsPaidRequest, so changing the
        // price or its formatting breaks this match.
        PrivateChatTest.laidOut(list).findViewsWithText(found, "bob wants to charge $2.0 per minute", View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).findViewById(R.id.positive).performClick();
    }

    /** Bob asks for a paid session at $2.0 a minute; his chat, opened from the inbox, shows the request. */
    private static PrivateChatBottomSheetFragment bobsPaidRequest(Realtime.Peer bob, MainActivity[] main) throws Exception {
        // A set iq from bob to alice with id paid-1. The paid_session object with action request
        // is attached next, and its price is added as a number through addProperty.
        JsonObject request = Calls.json("id", "paid-1", "type", "set", "from", "bob", "to", "alice");
        request.add("paid_session", Calls.json("action", "request", "receiver", "alice"));
        request.getAsJsonObject("paid_session").addProperty("priceperminute", 2.0);
        // The iq goes out over Bob's connection before chatFromTheInbox signs Alice in, so it has
        // to be delivered once her services start.
        bob.push("user:bob", "iq", request);
        // The inbox only lists Bob's chat after a plain text, so "a paid talk?" is sent as well
        // and the sheet is opened from that row.
        PrivateChatBottomSheetFragment chat = PrivateChatTest.chatFromTheInbox(main, bob, "a paid talk?");
        RecyclerView list = chat.requireView().findViewById(R.id.recyclerView);
        assertTrue(MainScreen.waitUntil(() -> PrivateChatTest.texts(list).contains("bob wants to charge $2.0 per minute")));
        return chat;
    }

    /**
     * With a balance of 10, accepting shows the add-funds dialog and Bob gets no iq. With 30, a
     * second accept sends him an accept iq and removes the request row.
     */
    @Test
    public void acceptingBobsPaidSessionAsksForFundsUntilTheBalanceCoversIt() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Realtime.Peer bob = servers.realtime().connect("bob", "bobs-phone");
            servers.setBalance("alice", 10);
            // The one-slot array lets bobsPaidRequest hand back the MainActivity it opens while it
            // returns the chat.
            MainActivity[] main = new MainActivity[1];
            PrivateChatBottomSheetFragment chat = bobsPaidRequest(bob, main);
            RecyclerView list = chat.requireView().findViewById(R.id.recyclerView);

            tapAccept(list);
            // The null check on the positive button covers a dialog that is already showing before
            // its buttons exist.
            assertTrue(MainScreen.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing()
                    && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null
                    && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText()
                    .toString().equals(main[0].getString(R.string.add_funds))));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Add funds must start NewCreditCardActivity from the main activity for request code
            // 1011.
            assertEquals(NewCreditCardActivity.class.getName(), MainScreen.startedFor(main[0], 1011).intent.getComponent().getClassName());
            assertTrue(bob.received("iq").isEmpty());

            // Only the server balance changes here. The request row is still in the list, so
            // tapAccept finds it again.
            servers.setBalance("alice", 30);
            tapAccept(list);
            assertTrue(MainScreen.waitUntil(() -> bob.received("iq").stream().anyMatch(iq ->
                    iq.getAsJsonObject("paid_session").get("action").getAsString().equals("accept"))));
            assertTrue(MainScreen.waitUntil(() -> !PrivateChatTest.texts(list).contains("bob wants to charge $2.0 per minute")));
        }
    }

    @Test
    public void aBalanceThatArrivesWhileTheAppIsInTheBackgroundStillAccepts() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Realtime.Peer bob = servers.realtime().connect("bob", "bobs-phone");
            servers.setBalance("alice", 30);
            MainActivity[] main = new MainActivity[1];
            PrivateChatBottomSheetFragment chat = bobsPaidRequest(bob, main);
            RecyclerView list = chat.requireView().findViewById(R.id.recyclerView);

            tapAccept(list);
            // Steps the main looper one task at a time until ChargeAcceptProgressDialog is in the
            // chat's child fragments. This puts the app in the background while the accept is in
            // progress, not before it or after it. If the dialog never appears, this loop does not
            // end.
            while (MainScreen.find(chat.getChildFragmentManager(), ChargeAcceptProgressDialog.class) == null) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            MainScreen.toBackground(main[0]);
            // The accept still reaches Bob although the activity is no longer in the foreground.
            assertTrue(MainScreen.waitUntil(() -> bob.received("iq").stream().anyMatch(iq ->
                    iq.getAsJsonObject("paid_session").get("action").getAsString().equals("accept"))));
        }
    }
}
