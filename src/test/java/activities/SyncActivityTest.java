package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import entries.mapping.datasource.DataSource;
import entries.mapping.datasource.Page;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 77, opening an xSite: the bundle's changed files are fetched into its folder, its pages read and handed to SCActivity. */
@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {

    private static final String MANIFEST = "<xml bundleUrl=\"https://xsites.example/sites/shop\" must-exit=\"false\">"
            + "<file relative-path=\"app.xml\" last-modified=\"2021-05-01T00:00:00Z\"/>"
            + "<file relative-path=\"tab1.html\" last-modified=\"2021-05-01T00:00:00Z\"/>"
            + "<file relative-path=\"../escape.html\" last-modified=\"2021-05-01T00:00:00Z\"/></xml>";
    private static final String APP = "<xml><layout screenorientation=\"portrait\"/>"
            + "<navigation type=\"tabs\"><items><navigation text=\"Home\"/></items></navigation>"
            + "<page id=\"about.html\"/></xml>";

    private HttpServer server;
    private final List<String> requested = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void serveTheBundle() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(exchange.getRequestMethod() + " " + path);
            String body = path.endsWith("/manifest") ? MANIFEST
                    : path.endsWith("/app.xml") ? APP
                    : path.endsWith("/tab1.html") ? "<html>tab one</html>"
                    : "<html>outside</html>";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServing() {
        server.stop(0);
    }

    @Test
    public void changedFilesAreFetchedIntoTheBundleAndItsPagesOpen() throws Exception {
        String bundleUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/sites/shop";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncActivity.class)
                .putExtra(SyncActivity.extraBundleUrl, bundleUrl)
                .putExtra(SyncActivity.extraTitle, "Shop")
                .putExtra(SyncActivity.extraXMap, true);
        Activity activity = Robolectric.buildActivity(SyncActivity.class, intent).setup().get();
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SCActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Shop", opened.getStringExtra("keyTitle"));
        assertTrue(opened.getBooleanExtra("keyXMap", false));
        DataSource site = opened.getParcelableExtra("keyDataSource");
        assertEquals("portrait", site.getLayout().getOrientation());
        assertEquals("tabs", site.getNavigationList().getType());
        assertEquals("Home", site.getNavigationList().getItems().get(0).getText());
        List<String> pages = new ArrayList<>();
        for (Page page : site.getPageList()) pages.add(page.getId());
        assertEquals(List.of("about.html", "tab1.html"), pages);
        assertTrue(activity.isFinishing());

        File bundle = new File(activity.getFilesDir(), "shop");
        assertEquals("<html>tab one</html>", new String(Files.readAllBytes(new File(bundle, "tab1.html").toPath()), StandardCharsets.UTF_8));
        assertEquals(MANIFEST, new String(Files.readAllBytes(new File(bundle, "sync.xml").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(activity.getFilesDir(), "escape.html").exists());
        assertEquals(3, requested.size());
        assertEquals("POST /sites/shop/manifest", requested.get(0));
    }
}
