/*
 * Walks the profile photo from the drawer header through picking from the gallery, cropping,
 * uploading and deleting, then opens the account page. The test answers the gallery chooser itself
 * with a PNG it writes. After each change it hands EditProfileActivity's result back to
 * MainActivity so the header refreshes. State is checked in three places: the stored user in
 * Preference, the server's avatarurl and the header's initial.
 */
package activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.navigation.NavigationView;
import core.main.MainActivity;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import net.talrolor.xmap.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.Preference;

/** Edit my photo and account page: from the drawer header, a photo picked in the gallery and cropped is
 *  uploaded and shown in the header, then deleted on the server and in the stored user, and the account page opens
 *  in the browser with the access token. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    /** Taps the photo and picks the dialog's item. */
    private static void photoItem(EditProfileActivity activity, int item, int items) {
        // The item count is asserted first: 2 while no photo is set and 3 once one is, as the two
        // calls below use.
        activity.findViewById(R.id.profile_image).performClick();
        AlertDialog photo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(items, photo.getListView().getAdapter().getCount());
        // Position and id are both the item index; no view is passed.
        photo.getListView().performItemClick(null, item, item);
    }

    @Test
    public void aCroppedGalleryPhotoIsUploadedAndShownThenDeletedAndTheAccountPageOpensWithTheToken() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            String token = MainScreen.signedInWithUserData("alice", "wonder-land");
            MainActivity main = MainScreen.open(MainScreen.launcher());
            View header = ((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0);
            // Without a photo, the header shows the user's initial.
            assertEquals(View.VISIBLE, header.findViewById(R.id.character_on_center).getVisibility());
            header.findViewById(R.id.profile_edit_event).performClick();
            Intent edit = shadowOf(main).getNextStartedActivity();
            assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
            EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();

            // The gallery answers with a picture of the device.
            File picture = new File(activity.getCacheDir(), "garden.png");
            // A 64 by 48 solid green PNG, drawn with the JVM's image classes, becomes the
            // gallery's answer.
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D paint = image.createGraphics();
            paint.setColor(Color.GREEN);
            paint.fillRect(0, 0, 64, 48);
            ImageIO.write(image, "png", picture);
            // Granted beforehand, so that choosing the gallery item does not stop at a permission
            // request.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Item 1 of the two is the gallery.
            photoItem(activity, 1, 2);
            // A one-slot array is used because a lambda may only read effectively final locals but
            // can still write into an array slot.
            Intent[] gallery = new Intent[1];
            assertTrue(MainScreen.waitUntil(() -> {
                // Drains every started intent and keeps the chooser, since other intents may be
                // started as well.
                for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    if (Intent.ACTION_CHOOSER.equals(next.getAction())) gallery[0] = next;
                }
                return gallery[0] != null;
            }));
            // Answers the chooser with the PNG's file Uri, as a gallery would.
            shadowOf(activity).receiveResult(gallery[0], Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            // The cropper shows the picture, and its button cuts the frame out of it.
            assertTrue(MainScreen.waitUntil(() -> {
                ImageView cropper = activity.findViewById(R.id.img_view_cropper);
                return cropper != null && cropper.getDrawable() != null;
            }));
            activity.findViewById(R.id.btn_crop).performClick();
            // Once the cropped picture is uploaded, the stored user gets a non-empty logo URL.
            assertTrue(MainScreen.waitUntil(() -> !Preference.INSTANCE.getUser(activity).getLogoUrl().isEmpty()));
            String url = Calls.api(token, "v1/user/mydata", "{}").getAsJsonObject().get("avatarurl").getAsString();
            assertEquals(url, Preference.INSTANCE.getUser(activity).getLogoUrl());
            // The header refreshes when MainActivity receives the edit screen's result, which is
            // delivered here by hand.
            shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
            // With a photo set, the initial is hidden.
            assertTrue(MainScreen.waitUntil(() -> header.findViewById(R.id.character_on_center).getVisibility() == View.INVISIBLE));
            // The picture's address serves the uploaded bytes, which the app also keeps as its logo.
            byte[] served;
            // Downloads the bytes the server serves at that URL.
            try (Response answer = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                served = answer.body().bytes();
            }
            File logo = new File(activity.getFilesDir(), "logo");
            // Waits for the logo file to reach the served length before comparing bytes, because
            // the file is filled later.
            assertTrue(MainScreen.waitUntil(() -> logo.length() == served.length));
            assertArrayEquals(Files.readAllBytes(logo.toPath()), served);

            // With a photo set there are three items, and item 2 deletes it.
            photoItem(activity, 2, 3);
            assertTrue(MainScreen.waitUntil(() -> Preference.INSTANCE.getUser(activity).getLogoUrl().isEmpty()));
            // The server's avatarurl is emptied as well.
            assertEquals("", Calls.api(token, "v1/user/mydata", "{}").getAsJsonObject().get("avatarurl").getAsString());
            shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
            assertTrue(MainScreen.waitUntil(() -> header.findViewById(R.id.character_on_center).getVisibility() == View.VISIBLE));

            activity.findViewById(R.id.view_my_app_net_id).performClick();
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            // The browser intent carries the access token as its token query parameter.
            assertEquals(token, browser.getData().getQueryParameter("token"));
        }
    }
}
