package fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import core.main.MainActivity;
import java.io.File;
import java.util.Arrays;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import posts.PostsActivity;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.MainScreen;

/** A quick video from the main screen: holding the camera button records a clip; released over the stop
 *  button after a second it stops, and the menu makes the clip a new post; Discard drops it; released within a second
 *  it goes on recording; without the permissions they are asked for and nothing records. */
@RunWith(RobolectricTestRunner.class)
public class FastCameraFragmentTest {

    private static long pressed;

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The signed-in main screen of a device with a camera, its permissions granted or not, and the camera button
     *  pressed. */
    private static MainActivity pressCamera(boolean granted) throws Exception {
        MainScreen.signedInWithUserData("alice", "wonder-land");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        if (granted) shadowOf(app).grantPermissions(PERMISSIONS);
        MainActivity main = MainScreen.open(MainScreen.launcher());
        pressed = SystemClock.uptimeMillis();
        main.findViewById(R.id.buttonFastCamera).dispatchTouchEvent(MotionEvent.obtain(pressed, pressed, MotionEvent.ACTION_DOWN, 0, 0, 0));
        return main;
    }

    /** With the permissions, the main screen records while the camera button is held. */
    private static MainActivity holdCamera() throws Exception {
        MainActivity main = pressCamera(true);
        assertTrue(MainScreen.waitUntil(() -> camera(main) != null && camera(main).isCapturing()));
        return main;
    }

    private static FastCameraFragment camera(MainActivity main) {
        return MainScreen.find(main, FastCameraFragment.class);
    }

    /** Lifts the finger from the camera button over the stop button. */
    private static void releaseOverStop(MainActivity main) {
        Rect stop = new Rect();
        main.findViewById(net.talrolor.calldoctors.R.id.buttonCancel).getGlobalVisibleRect(stop);
        long now = SystemClock.uptimeMillis();
        main.findViewById(R.id.buttonFastCamera).dispatchTouchEvent(
                MotionEvent.obtain(pressed, now, MotionEvent.ACTION_UP, stop.centerX(), stop.centerY(), 0));
    }

    private static boolean menuShown(MainActivity main) {
        return main.findViewById(R.id.fastVideoShareContainer).getVisibility() == View.VISIBLE;
    }

    /** Records for more than a second and stops over the stop button; returns the clip once the menu shows. */
    private static File recordedClip(MainActivity main) throws InterruptedException {
        File clip = camera(main).getVideoFile();
        MainScreen.settle(1100);
        releaseOverStop(main);
        assertTrue(MainScreen.waitUntil(() -> menuShown(main)));
        return clip;
    }

    @Test
    public void aHeldClipBecomesANewPostWithItsVideo() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity main = holdCamera();
            File clip = recordedClip(main);
            byte[] recorded = java.nio.file.Files.readAllBytes(clip.toPath());
            assertTrue(recorded.length > 0);

            main.findViewById(R.id.buttonVideoCreatePost).performClick();
            MainScreen.settle(300);
            Activity post = MainScreen.next(main, PostsActivity.class);
            ((TextView) post.findViewById(R.id.txt_title)).setText("Street music");
            ((TextView) post.findViewById(R.id.et_details)).setText("Live on the corner");
            MainScreen.settle(500);
            post.findViewById(net.talrolor.calldoctors.R.id.save_button).performClick();
            assertTrue(MainScreen.waitUntil(post::isFinishing));

            String token = utils.Preference.INSTANCE.getAccessToken(post);
            com.google.gson.JsonObject saved = Calls.api(token, "v1/post/list", "{}").getAsJsonObject()
                    .getAsJsonArray("pageData").get(0).getAsJsonObject();
            assertEquals("Street music", saved.get("title").getAsString());
            // The post's video address serves the recorded clip.
            try (okhttp3.Response video = new okhttp3.OkHttpClient().newCall(
                    new okhttp3.Request.Builder().url(saved.get("video_url").getAsString()).build()).execute()) {
                assertArrayEquals(recorded, video.body().bytes());
            }
        }
    }

    @Test
    public void discardDropsTheClip() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity main = holdCamera();
            File clip = recordedClip(main);

            main.findViewById(R.id.buttonVideoDiscard).performClick();
            assertTrue(MainScreen.waitUntil(() -> !menuShown(main) && camera(main) == null));
            assertFalse(clip.exists());
            assertEquals(View.VISIBLE, main.findViewById(R.id.buttonFastCamera).getVisibility());
        }
    }

    @Test
    public void releasedWithinASecondItGoesOnRecording() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity main = pressCamera(true);
            releaseOverStop(main);
            assertTrue(MainScreen.waitUntil(() -> camera(main) != null && camera(main).isCapturing()));
            MainScreen.settle(500);
            assertTrue(camera(main).isCapturing());
            assertFalse(menuShown(main));
        }
    }

    @Test
    public void withoutThePermissionsTheyAreAskedForAndNothingRecords() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity main = pressCamera(false);
            releaseOverStop(main);
            MainScreen.settle(500);
            // The fragment's request reaches the activity with the fragment's index in the code's upper bits.
            assertEquals(876, shadowOf(main).getLastRequestedPermission().requestCode & 0xffff);
            assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
            assertNull(camera(main));
        }
    }
}
