package media.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.appcompat.app.AlertDialog;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

/** View media (job 81): the video player plays a local file before a URL and reports a playback error. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private VideoPlayerActivity play(String path, String url) {
        Intent intent = new Intent(app, VideoPlayerActivity.class);
        if (path != null) intent.putExtra("KEY_VIDEO_FILEPATH", path);
        if (url != null) intent.putExtra("VIDEO_URL", url);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void aPlaybackErrorShowsTheFailureAndOkCloses() {
        VideoPlayerActivity activity = play("/sdcard/clip.mp4", null);
        VideoView video = activity.findViewById(R.id.video_view);

        assertTrue(shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_error_videoplayer_playbackfailed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar_main).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLocalFileWinsOverTheUrlAndWithNeitherNothingPlays() {
        ShadowVideoView both = shadowOf((VideoView) play(" /sdcard/clip.mp4 ", "https://video.example/clip.mp4").findViewById(R.id.video_view));
        assertEquals("/sdcard/clip.mp4", both.getVideoPath());
        assertEquals(ShadowVideoView.START, both.getCurrentVideoState());

        ShadowVideoView url = shadowOf((VideoView) play(null, "https://video.example/clip.mp4").findViewById(R.id.video_view));
        assertEquals("https://video.example/clip.mp4", url.getVideoURIString());

        VideoPlayerActivity neither = play(null, "  ");
        ShadowVideoView none = shadowOf((VideoView) neither.findViewById(R.id.video_view));
        assertNull(none.getVideoPath());
        assertNull(none.getVideoURIString());
        assertEquals(View.VISIBLE, neither.findViewById(R.id.progressbar_main).getVisibility());
    }
}
