/*
 * Drives the recent-xSites screen, reached through the main screen's drawer, with LocalServers
 * running for each test. open() is package-private so SyncActivityTest can reach the same screen.
 * stored() reads the Room table directly, so each test checks both what the list shows and what
 * was saved. The first test starts from an empty list, has the add dialog refuse a non-URL and
 * accept a URL. The second seeds two rows before the screen opens, checks that a click starts
 * SyncActivity, then deletes a long-clicked row from both the list and the database.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.textfield.TextInputLayout;
import entities.data.common.RecentXSite;
import entities.room.databases.DeviceDatabase;
import core.main.MainActivity;
import io.reactivex.schedulers.Schedulers;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.LocalServers;
import utils.DBManager;
import utils.MainScreen;

/** Recent xSites from the main screen's drawer: an added URL is stored and listed, a bad one refused; a row opens the site or is deleted. */
@RunWith(RobolectricTestRunner.class)
public class RecentXSitesActivityTest {

    /** Drawer ▸ recent xSites. */
    static RecentXSitesActivity open() throws Exception {
        // Opens the main screen from its launcher intent, picks the drawer item, and takes the
        // activity the main screen started as a RecentXSitesActivity.
        MainActivity main = MainScreen.open(MainScreen.launcher());
        MainScreen.drawer(main, R.id.recentXSites);
        return MainScreen.next(main, RecentXSitesActivity.class);
    }

    /**
     * MainScreen.waitUntil returns whether the condition came true in time; asserting on it makes
     * a condition that never holds fail the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue(MainScreen.waitUntil(condition));
    }

    private static List<RecentXSite> stored() {
        // Each call opens its own database and closes it in the finally block, so no handle stays
        // open while the screen uses its own.
        DeviceDatabase database = DBManager.Device.INSTANCE.getDatabase(RuntimeEnvironment.getApplication());
        try {
            // blockingFirst takes load()'s first emission on the io scheduler, a snapshot of the
            // table at that moment; a later change needs another call.
            return database.getRecentXSiteDao().load().subscribeOn(Schedulers.io()).blockingFirst();
        } finally {
            database.close();
        }
    }

    private static String row(RecyclerView list, int position) {
        // getChildAt counts only laid-out rows, so a position is valid only after await has seen
        // at least that many children.
        return ((TextView) list.getChildAt(position).findViewById(R.id.primary)).getText().toString();
    }

    @Test
    public void anAddedUrlIsStoredAndListedAndANonUrlIsRefused() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            RecentXSitesActivity activity = open();
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            // The visible emptiness text proves the list has loaded empty before anything is
            // added.
            await(() -> activity.findViewById(R.id.emptinessText).getVisibility() == View.VISIBLE);

            activity.findViewById(R.id.newXSite).performClick();
            // Idling the main looper lets the dialog opened by the click be shown before
            // getLatestDialog looks for it.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            TextView input = dialog.findViewById(R.id.textInput);
            input.setText("not a url");
            // Text that is not a URL gets invalid_url as the layout's error, and the dialog stays
            // open for another try with the same input.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(activity.getString(R.string.invalid_url),
                    ((TextInputLayout) dialog.findViewById(R.id.textInputLayout)).getError().toString());
            assertTrue(dialog.isShowing());

            input.setText("https://shop.example/bundle/b1");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertFalse(dialog.isShowing());
            // The row appears asynchronously after the insert, so the test waits for it before
            // reading it.
            await(() -> list.getChildCount() == 1);
            assertEquals("https://shop.example/bundle/b1", row(list, 0));
            assertEquals(View.GONE, activity.findViewById(R.id.emptinessText).getVisibility());
            assertEquals("https://shop.example/bundle/b1", stored().get(0).getUrl());
        }
    }

    @Test
    public void aRowOpensItsSiteAndASelectedRowIsDeleted() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            DeviceDatabase database = DBManager.Device.INSTANCE.getDatabase(RuntimeEnvironment.getApplication());
            // Rows are inserted before the screen opens so that it loads them on start; the
            // database is closed before the screen opens its own.
            database.getRecentXSiteDao().insert(new RecentXSite("https://a.example/b/a", 100L, null, null, null, null)).subscribeOn(Schedulers.io()).blockingGet();
            database.getRecentXSiteDao().insert(new RecentXSite("https://b.example/b/b", 200L, "Bakery", "b1", null, "business")).subscribeOn(Schedulers.io()).blockingGet();
            database.close();

            RecentXSitesActivity activity = open();
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            await(() -> list.getChildCount() == 2);
            // The row inserted with 200L lists first and shows its third constructor value,
            // "Bakery", in place of its URL; the row without one shows its URL.
            assertEquals("Bakery", row(list, 0));
            assertEquals("https://a.example/b/a", row(list, 1));

            // Clicking the second row starts SyncActivity with that row's URL, the x_site string
            // as title and the xMap flag true.
            list.getChildAt(1).performClick();
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(SyncActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("https://a.example/b/a", open.getStringExtra(SyncActivity.extraBundleUrl));
            assertEquals(activity.getString(R.string.x_site), open.getStringExtra(SyncActivity.extraTitle));
            assertTrue(open.getBooleanExtra(SyncActivity.extraXMap, false));

            // A long-click selects the row and hides the add button; the delete item is clicked on
            // the activity's menu.
            list.getChildAt(0).performLongClick();
            assertEquals(View.GONE, activity.findViewById(R.id.newXSite).getVisibility());
            shadowOf(activity).clickMenuItem(net.talrolor.calldoctors.R.id.delete);
            await(() -> list.getChildCount() == 1);
            assertEquals("https://a.example/b/a", row(list, 0));
            // stored() is read again after the delete, so it reflects the table with one row left.
            assertEquals(1, stored().size());
            assertEquals("https://a.example/b/a", stored().get(0).getUrl());
        }
    }
}
