/*
 * Opens a place's sheet from a search over Madrid, checks that its first media row is a video
 * cover, and follows the cover's tap into the video player. The player's VideoView must hold the
 * place's video address and be in the start state. The test then fires the view's error listener
 * itself and expects it to report the error as handled. It expects the playback-failed dialog with
 * the progress bar hidden, and the dialog's OK must finish the player.
 */
package media.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import core.main.MainActivity;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.SearchBar;
import utils.SignedInDrawer;
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragment;
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragmentTest;

/** View media: a place's video cover on its sheet opens the video player on the place's video, and a playback
 *  error shows the failure, whose OK closes the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void aPlacesVideoPlaysAndAPlaybackErrorShowsTheFailureAndOkCloses() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity main = SearchBar.openOverMadrid();
            XPointDetailsBottomFragment sheet = XPointDetailsBottomFragmentTest.openPlace(main, "palace", "Royal Palace");
            RecyclerView pictures = sheet.requireView().findViewById(R.id.business_images);
            // The rows arrive after the sheet opens, so at least one is awaited; position 0 is the
            // video cover.
            assertTrue(MainScreen.waitUntil(() -> pictures.getChildCount() > 0));
            View cover = pictures.findViewHolderForAdapterPosition(0).itemView;
            assertEquals(View.VISIBLE, cover.findViewById(R.id.container_video).getVisibility());
            cover.findViewById(R.id.image_cover).performClick();

            VideoPlayerActivity player = SignedInDrawer.follow(main, VideoPlayerActivity.class);
            VideoView video = player.findViewById(R.id.video_view);
            assertEquals("https://api.service.example/v1/media/tour.mp4", shadowOf(video).getVideoURIString());
            // START is the shadow's state once start has been called on the view, so playback was
            // requested.
            assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

            // No player here decodes a video: the one it would report is the failure.
            assertTrue(shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
            // Idling lets the dialog show before it is fetched as the latest one.
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(player.getString(R.string.message_error_videoplayer_playbackfailed),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals(View.GONE, player.findViewById(R.id.progressbar_main).getVisibility());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The OK click's handler runs only when the main looper is idled, so finishing is
            // checked after that.
            ShadowLooper.idleMainLooper();
            assertTrue(player.isFinishing());
        }
    }
}
