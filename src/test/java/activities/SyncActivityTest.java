/*
 * Opens an xSite from the recent list and waits for SyncActivity to finish, then inspects what it
 * handed on and what it wrote to the app's files. sync() seeds the only recent row, opens the list
 * with RecentXSitesActivityTest.open(), clicks the row and takes the SyncActivity that was
 * started. The first test reads the DataSource and Theme from the viewer intent and checks the
 * downloaded index page. It also checks that an SCActivity built from that intent hides its
 * settings item. The second test checks that a file placed outside the bundle is not written.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import entities.data.common.RecentXSite;
import entities.room.databases.DeviceDatabase;
import entries.enums.StyleName;
import entries.mapping.datasource.DataSource;
import entries.mapping.datasource.Page;
import entries.mapping.theme.Theme;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.LocalServers;
import utils.DBManager;
import utils.MainScreen;

/**
 * Open an xSite from the main screen's drawer ▸ recent xSites: its bundle is synced from the xSite host into the app's files and its pages are shown; a file
 * the manifest places outside the bundle is not fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {

    /** Drawer ▸ recent xSites, where the site was added, ▸ the site. */
    private static SyncActivity sync(String bundleUrl) throws Exception {
        // The row is inserted and the database closed before the recent screen opens, so the
        // screen loads this single row on start.
        DeviceDatabase database = DBManager.Device.INSTANCE.getDatabase(RuntimeEnvironment.getApplication());
        database.getRecentXSiteDao().insert(new RecentXSite(bundleUrl, 100L, null, null, null, null))
                .subscribeOn(Schedulers.io()).blockingGet();
        database.close();
        RecentXSitesActivity recent = RecentXSitesActivityTest.open();
        RecyclerView list = recent.findViewById(net.talrolor.xmap.R.id.recyclerView);
        MainScreen.waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        SyncActivity sync = MainScreen.next(recent, SyncActivity.class);
        // SyncActivity finishing marks the end of the sync; tests read its started intent and
        // files only after this.
        MainScreen.waitUntil(sync::isFinishing);
        return sync;
    }

    @Test
    public void aBundleIsDownloadedAndItsPagesAndThemeHandedToTheViewer() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            SyncActivity sync = sync("https://xsites.example/bundle/demo");

            Intent viewer = shadowOf(sync).getNextStartedActivity();
            assertEquals(SCActivity.class.getName(), viewer.getComponent().getClassName());
            DataSource site = viewer.getParcelableExtra("keyDataSource");
            List<String> pages = new ArrayList<>();
            for (Page page : site.getPageList()) pages.add(page.getId());
            // Page ids arrive in the DataSource in this order, about.html before index.html.
            assertEquals(List.of("about.html", "index.html"), pages);
            assertEquals(2, site.getNavigationList().getItems().size());
            assertEquals(StyleName.LIGHT, ((Theme) viewer.getParcelableExtra("keyTheme")).getStyleName());
            // Files are kept under a directory named after the bundle URL's last path segment:
            // "demo" for .../bundle/demo, "escape" for .../bundle/escape.
            String index = Files.readString(new File(sync.getFilesDir(), "demo/index.html").toPath());
            assertTrue(index.contains("A demo xSite"));

            // Opened from the map's list, the site keeps its bundle: no setting to change it.
            SCActivity viewerScreen = Robolectric.buildActivity(SCActivity.class, viewer).setup().get();
            // The viewer is built from the very intent SyncActivity started, so its menu is
            // checked with the extras the sync passed.
            assertFalse(shadowOf(viewerScreen).getOptionsMenu().findItem(bundle.R.id.settings).isVisible());
        }
    }

    @Test
    public void aFileOutsideTheBundleIsNotFetched() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            SyncActivity sync = sync("https://xsites.example/bundle/escape");
            // The index file existing shows the sync ran; the missing outside.html is therefore
            // not the result of a sync that never happened.
            assertTrue(new File(sync.getFilesDir(), "escape/index.html").exists());
            assertFalse(new File(sync.getFilesDir(), "outside.html").exists());
        }
    }
}
