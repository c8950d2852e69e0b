/*
 * Tests the consulting screens reached from the drawer, reusing the business wizard helpers from
 * CreateBusinessActivityTest. consulting opens myConsulting, waits for its four rows and taps one
 * by position, then returns the fragment class expected for that row. createAsConsultant starts
 * the wizard from the businesses page's add button and walks it to its final Next. The plan set on
 * the server decides the outcome. With professional, confirming finishes the wizard and the place
 * is listed; with starter, a dialog offering Activate appears and the wizard stays open.
 */
package consulting.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zenrolor.activities.CreateBusinessActivityTest.nextToTheLastStep;
import static zenrolor.activities.CreateBusinessActivityTest.page;
import static zenrolor.activities.CreateBusinessActivityTest.passFirstStep;
import static zenrolor.activities.CreateBusinessActivityTest.pickType;
import static zenrolor.activities.CreateBusinessActivityTest.type;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import core.main.MainActivity;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.SignedInDrawer;
import zenrolor.activities.CreateBusinessActivity;
import zenrolor.activities.CreateBusinessActivityTest;
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragment;

/** Consulting from the drawer: my consulting lists the places by kind, its add creates a place as
 *  consultant behind the consultant's plan, and the place then shows in the list, whose tap opens it. */
@RunWith(RobolectricTestRunner.class)
public class ConsultContentFragmentTest {

    /** Drawer ▸ myConsulting, then the list's row (0 businesses, 1 virtual stores, 2 points of interest, 3 balance). */
    private static BusinessConsultFragment consulting(MainActivity main, int row) throws InterruptedException {
        // BusinessConsultFragment is the default class. The balance row must use the overload with
        // ConsultBalanceFragment instead.
        return consulting(main, row, BusinessConsultFragment.class);
    }

    /**
     * Waits until the list has exactly four attached children, then clicks by child position.
     * Changing the number or order of rows breaks every caller's row index.
     */
    private static <T extends Fragment> T consulting(MainActivity main, int row, Class<T> page) throws InterruptedException {
        SignedInDrawer.choose(main, R.id.myConsulting);
        assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, ConsultContentFragment.class) != null
                && ((RecyclerView) MainScreen.find(main, ConsultContentFragment.class).requireView()
                        .findViewById(R.id.recycler_view)).getChildCount() == 4));
        ((RecyclerView) MainScreen.find(main, ConsultContentFragment.class).requireView().findViewById(R.id.recycler_view))
                .getChildAt(row).performClick();
        assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, page) != null && MainScreen.find(main, page).getView() != null));
        return MainScreen.find(main, page);
    }

    /** Creates a business from my consulting's add, and returns the wizard once its last Next is tapped. */
    private static CreateBusinessActivity createAsConsultant(MainActivity main, String name) throws Exception {
        consulting(main, 0).requireView().findViewById(R.id.add_consulting).performClick();
        // Picks up the CreateBusinessActivity that the add button started from the main activity.
        CreateBusinessActivity wizard = SignedInDrawer.follow(main, CreateBusinessActivity.class);
        View base = page(wizard, 0);
        pickType(wizard, base, "hotel");
        type(base, R.id.et_name, name);
        // The first step is passed with a hotel type and the given name. The wizard's own helper
        // then reaches the last step, and the final Next is tapped here; the server's answer is
        // left to the caller to check.
        passFirstStep(wizard);
        nextToTheLastStep(wizard, 4);
        wizard.findViewById(R.id.next_button).performClick();
        return wizard;
    }

    @Test
    public void aBusinessCreatedAsConsultantIsListedAndOpens() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            servers.setPlan("alice", "professional", 10);
            MainActivity main = CreateBusinessActivityTest.aliceSignedIn();
            // The latest dialog is recorded so that a new one can be told apart by identity.
            Dialog before = ShadowDialog.getLatestDialog();
            CreateBusinessActivity wizard = createAsConsultant(main, "Harbour Hotel");
            assertTrue(MainScreen.waitUntil(() -> ShadowDialog.getLatestDialog() != before));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets the confirmation's handlers run before the test checks
            // that the wizard is finishing.
            ShadowLooper.idleMainLooper();
            assertTrue(wizard.isFinishing());

            // Reopens consulting so that the businesses list is loaded again and includes the new
            // place.
            BusinessConsultFragment businesses = consulting(main, 0);
            RecyclerView list = businesses.requireView().findViewById(R.id.recyclerViewBusiness);
            assertTrue(MainScreen.waitUntil(() -> MainScreen.shownTexts(list).contains("Harbour Hotel")));
            list.getChildAt(0).performClick();
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, XPointDetailsBottomFragment.class) != null
                    && MainScreen.find(main, XPointDetailsBottomFragment.class).getView() != null
                    && MainScreen.shownTexts(MainScreen.find(main, XPointDetailsBottomFragment.class).requireView()).contains("Harbour Hotel")));

            // Stopping consulting from the place's sheet removes it from the list.
            View sheet = MainScreen.find(main, XPointDetailsBottomFragment.class).requireView();
            // Manage is tapped first. The dialog current after that is recorded, so only the one
            // opened by btn_consult counts as new.
            sheet.findViewById(R.id.btn_manage).performClick();
            Dialog asked = ShadowDialog.getLatestDialog();
            sheet.findViewById(R.id.btn_consult).performClick();
            assertTrue(MainScreen.waitUntil(() -> ShadowDialog.getLatestDialog() != asked));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Checks the adapter's item count rather than the child count, because the list is not
            // laid out again after the change.
            assertTrue(MainScreen.waitUntil(() -> list.getAdapter().getItemCount() == 0));
        }
    }

    @Test
    public void theBalanceTabShowsTheConsultantsBalance() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            servers.setBalance("alice", 12.5);
            MainActivity main = CreateBusinessActivityTest.aliceSignedIn();
            View balance = consulting(main, 3, ConsultBalanceFragment.class).requireView();
            // A balance of 12.5 must be shown as "$12.5".
            assertTrue(MainScreen.waitUntil(() -> "$12.5".equals(((TextView) balance.findViewById(R.id.total_balance)).getText().toString())));
        }
    }

    @Test
    public void aStarterPlanOffersThePlansToAConsultant() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            servers.setPlan("alice", "starter", 10);
            MainActivity main = CreateBusinessActivityTest.aliceSignedIn();
            Dialog before = ShadowDialog.getLatestDialog();
            CreateBusinessActivity wizard = createAsConsultant(main, "Harbour Hotel");
            assertTrue(MainScreen.waitUntil(() -> ShadowDialog.getLatestDialog() != before));
            // The dialog's shown texts must include Activate, and the wizard must not be
            // finishing.
            assertTrue(MainScreen.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains("Activate"));
            assertFalse(wizard.isFinishing());
        }
    }
}
