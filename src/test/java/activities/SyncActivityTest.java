package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import entries.enums.StyleName;
import entries.mapping.datasource.DataSource;
import entries.mapping.datasource.Page;
import entries.mapping.theme.Theme;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.LocalServers;

/**
 * Job 77, open an xSite: its bundle is synced from the xSite host into the app's files and its pages are shown; a file
 * the manifest places outside the bundle is not fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {

    private static SyncActivity sync(String bundleUrl) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncActivity.class)
                .putExtra(SyncActivity.extraBundleUrl, bundleUrl)
                .putExtra(SyncActivity.extraTitle, "Demo");
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, intent).setup().get();
        for (int i = 0; i < 200 && !sync.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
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
            assertEquals(List.of("about.html", "index.html"), pages);
            assertEquals(2, site.getNavigationList().getItems().size());
            assertEquals(StyleName.LIGHT, ((Theme) viewer.getParcelableExtra("keyTheme")).getStyleName());
            String index = Files.readString(new File(sync.getFilesDir(), "demo/index.html").toPath());
            assertTrue(index.contains("A demo xSite"));
        }
    }

    @Test
    public void aFileOutsideTheBundleIsNotFetched() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            SyncActivity sync = sync("https://xsites.example/bundle/escape");
            assertTrue(new File(sync.getFilesDir(), "escape/index.html").exists());
            assertFalse(new File(sync.getFilesDir(), "outside.html").exists());
        }
    }
}
