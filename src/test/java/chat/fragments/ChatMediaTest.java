/*
 * Tests pictures and videos in a private chat with bob, which PrivateChatTest.chatFromTheInbox
 * opens and keeps in a one-element array. The first test provides a file provider and a PNG, picks
 * that file through the attach menu and the chooser, waits for bob to receive a message with
 * media, and then taps the picture to open the viewer. The second test uploads a clip to the cloud
 * as bob and sends its media message. A first tap on play downloads the clip into a public file. A
 * second tap opens the player on that saved file.
 */
package chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.VideoView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import core.main.MainActivity;
import entities.providers.CustomFileProvider;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;
import javax.imageio.ImageIO;
import media.activities.ImageSliderActivity;
import media.activities.VideoPlayerActivity;
import net.talrolor.xmap.R;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.Calls;
import stubs.server.LocalServers;
import stubs.server.Realtime;
import utils.AppState;
import utils.FileUtil;
import utils.MainScreen;
import utils.SignedInDrawer;

/** Media in chat: a picture picked from the gallery is uploaded to the cloud and sent to Bob with its
 *  media, and a tap on it opens the picture's viewer; Bob's video is downloaded from the cloud on a tap and then plays
 *  from the saved file. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    @After
    public void close() throws Exception {
        // Stops the services the chat helper started, then forgets the databases and reseller data
        // for the next test.
        MainScreen.stopServices();
        AppState.forgetRootDatabase();
        AppState.forgetResellerData();
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedSentAndOpensInTheViewer() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Application app = RuntimeEnvironment.getApplication();
            Realtime.Peer bob = servers.realtime().connect("bob", "bobs-phone");
            // A one-element array, because the chat helper fills in the activity and the lambdas
            // below can only capture effectively final variables.
            MainActivity[] main = new MainActivity[1];
            View chat = PrivateChatTest.chatFromTheInbox(main, bob, "send me a photo").requireView();
            // Picking and saving media needs write access to storage, so the permission is granted
            // up front.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The file provider, under the one of its authorities that the app names (Robolectric takes the manifest's
            // list of authorities as one).
            ProviderInfo provider = new ProviderInfo();
            provider.authority = "net.talrolor.calldoctors.provider";
            provider.grantUriPermissions = true;
            // The provider must exist under this authority before getUriForFile and the app can
            // resolve the picked file's content URI.
            Robolectric.buildContentProvider(CustomFileProvider.class).create(provider);
            File picture = new File(app.getCacheDir(), "picked.png");
            // An 8x8 PNG is written to the cache directory, and the png extension is mapped to its
            // MIME type so the app can tell the file is an image.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
            shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");

            chat.findViewById(R.id.attach).performClick();
            ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // Clicks the first option of the attach dialog, which opens the picker through a
            // chooser intent.
            options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
            Intent[] pick = new Intent[1];
            assertTrue(MainScreen.waitUntil(() -> {
                // Drains every activity started so far and keeps the chooser. Other started
                // intents are skipped, so the chooser is found wherever it falls in the queue.
                for (Intent next; (next = shadowOf(main[0]).getNextStartedActivity()) != null; ) {
                    if (Intent.ACTION_CHOOSER.equals(next.getAction())) pick[0] = next;
                }
                return pick[0] != null;
            }));
            Uri picked = FileProvider.getUriForFile(app, "net.talrolor.calldoctors.provider", picture);
            // Returns the content URI of the PNG as the chooser's result, as a gallery would.
            shadowOf(main[0]).receiveResult(pick[0], Activity.RESULT_OK, new Intent().setData(picked));

            assertTrue(MainScreen.waitUntil(() -> bob.received("message").stream().anyMatch(m -> m.has("media"))));
            RecyclerView list = chat.findViewById(R.id.recyclerView);
            View[] image = new View[1];
            assertTrue(MainScreen.waitUntil(() -> {
                // The list is laid out on each poll because new rows only exist as children after
                // layout. Only an image view with a click listener counts, since that is the tap
                // that opens the viewer.
                PrivateChatTest.laidOut(list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View found = list.getChildAt(i).findViewById(mlib.R.id.image);
                    if (found != null && found.hasOnClickListeners()) image[0] = found;
                }
                return image[0] != null;
            }));
            image[0].performClick();
            assertEquals(ImageSliderActivity.class.getName(),
                    shadowOf(main[0]).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void bobsVideoIsDownloadedFromTheCloudOnATapAndTheNextTapPlaysTheSavedFile() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Realtime.Peer bob = servers.realtime().connect("bob", "bobs-phone");
            MainActivity[] main = new MainActivity[1];
            View chat = PrivateChatTest.chatFromTheInbox(main, bob, "a clip for you").requireView();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Bob's phone uploads the clip and sends its message with the media, as the app does (no decoder runs
            // here, so a few bytes stand for the video).
            byte[] clip = "a few bytes of video".getBytes(StandardCharsets.UTF_8);
            // The clip is uploaded as a multipart form field named "file" with an empty file name.
            RequestBody part = RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), clip);
            new OkHttpClient().newCall(new Request.Builder().url("https://cloud.service.example/xmap_pictures/bob/MP4_clip.mp4")
                    .put(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "", part).build())
                    .build()).execute().close();
            String url = "https://cloud.example/xmap_pictures/bob/MP4_clip.mp4?tokenId=YOUR_TOKEN_ID";
            JsonObject message = Calls.json("id", UUID.randomUUID().toString(), "text", url, "to", "alice");
            message.add("media", JsonParser.parseString("{\"type\":\"video\",\"content\":[{\"width\":640.0,"
                    + "\"height\":360.0,\"duration\":3000,\"url\":\"" + url + "\"}]}"));
            // Bob sends the message on his own user channel, addressed to alice.
            bob.push("user:bob", "message", message);

            RecyclerView list = chat.findViewById(R.id.recyclerView);
            View[] play = new View[1];
            assertTrue(MainScreen.waitUntil(() -> {
                PrivateChatTest.laidOut(list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    // Waits for a laid-out row whose play button has a click listener, the same
                    // way the picture test waits for its image.
                    View found = list.getChildAt(i).findViewById(R.id.img_view_play);
                    if (found != null && found.hasOnClickListeners()) play[0] = found;
                }
                return play[0] != null;
            }));
            play[0].performClick();
            // The file the app downloads the clip into; the test compares its bytes with the
            // uploaded clip.
            File saved = FileUtil.INSTANCE.createMediaPublicFile(false, "MP4_clip.mp4");
            assertTrue(MainScreen.waitUntil(() -> saved.exists() && Arrays.equals(clip, readAll(saved))));
            // Lets the download finish its bookkeeping, so the second tap treats the clip as saved
            // and does not download it again.
            MainScreen.settle(500);

            play[0].performClick();
            VideoPlayerActivity player = SignedInDrawer.follow(main[0], VideoPlayerActivity.class);
            // The player opens the saved file's path, not the remote URL.
            assertEquals(saved.getAbsolutePath(), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());
        }
    }

    /**
     * Returns an empty array when the file cannot be read. That never equals the clip, so
     * waitUntil keeps polling and no exception is thrown.
     */
    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
