/*
 * Plays one video from a local file path or, failing that, a URL, both read from intent extras and
 * trimmed. onCreate wires a media controller, a prepared listener that hides the spinner, and an
 * error listener that shows a dialog and closes the screen. It then starts playback and sets the
 * two flags. onPause saves the position and clears isPlaying, and onResume uses those flags to
 * decide whether to restart or only seek back. The close button stops playback and finishes the
 * activity.
 */
package media.activities

import activities.ActivityBase
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView
import androidx.core.widget.ContentLoadingProgressBar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.talrolor.xmap.R

class VideoPlayerActivity : ActivityBase(), View.OnClickListener {
    /**
     * Playback position in milliseconds from VideoView, saved in onPause and used by the delayed
     * seek in onResume.
     */
    private var lastPlayBackPosition = 0
    private var filepath: String = ""
    private lateinit var url: String
    var isPlayerReady = false
    var isPlaying = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_player_layout)
        val mainBar = findViewById<ContentLoadingProgressBar>(R.id.progressbar_main)
        mainBar.visibility = View.VISIBLE
        filepath = intent.getStringExtra("KEY_VIDEO_FILEPATH")?.trim() ?: ""
        url = intent.getStringExtra("VIDEO_URL")?.trim() ?: ""
        // With neither source the method returns early, leaving the spinner showing and
        // isPlayerReady false, so onResume does nothing.
        if (filepath.isEmpty() && url.isEmpty()) {
            return
        }
        val videoMediaController = MediaController(this)
        videoMediaController.setAnchorView(findViewById(R.id.video_view))
        findViewById<VideoView>(R.id.video_view).setOnPreparedListener {
            val bar = findViewById<ContentLoadingProgressBar>(R.id.progressbar_main)
            bar.visibility = View.GONE
        }
        findViewById<VideoView>(R.id.video_view).setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                isPlayerReady = false
                isPlaying = false
                val videoBar = findViewById<ContentLoadingProgressBar>(R.id.progressbar_main)
                videoBar.visibility = View.GONE
                val dialogBuilder = MaterialAlertDialogBuilder(this@VideoPlayerActivity)
                dialogBuilder.setTitle("Error")
                dialogBuilder.setMessage(resources.getString(R.string.message_error_videoplayer_playbackfailed))
                dialogBuilder.setPositiveButton("Ok") { _, _ ->
                    finish()
                }
                dialogBuilder.show()
                // Returning true marks the error as handled, so the VideoView does not go on to
                // call its completion listener.
                return true
            }
        })
        findViewById<ImageView>(R.id.btnClosePlayer).setOnClickListener(this)
        findViewById<VideoView>(R.id.video_view).setMediaController(videoMediaController)
        try {
            if (filepath.isNotEmpty()) {
                findViewById<VideoView>(R.id.video_view).setVideoPath(filepath)
            } else if (url.isNotEmpty()) {
                val uri = Uri.parse(url)
                findViewById<VideoView>(R.id.video_view).setVideoURI(uri)
            }
        } catch (ex: Exception) {
            // If setting the source throws, playback is never started and both flags stay false.
            isPlayerReady = false
            return
        }
        findViewById<VideoView>(R.id.video_view).requestFocus()
        findViewById<VideoView>(R.id.video_view).start()
        isPlayerReady = true
        isPlaying = true
        lastPlayBackPosition = 0
    }

    override fun onPause() {
        super.onPause()
        isPlaying = false
        lastPlayBackPosition = findViewById<VideoView>(R.id.video_view).currentPosition
    }

    override fun onResume() {
        super.onResume()
        // Right after onCreate isPlaying is still true, so the first resume calls start again.
        // After any pause it is false, so the video only seeks to the saved position and stays
        // paused.
        if (isPlayerReady) {
            window.decorView.postDelayed({
                try {
                    if (isPlaying) {
                        findViewById<VideoView>(R.id.video_view).start()
                    } else {
                        findViewById<VideoView>(R.id.video_view).seekTo(lastPlayBackPosition)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }, 100)
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            if (v.id == net.talrolor.calldoctors.R.id.btnClosePlayer) {
                if (findViewById<VideoView>(R.id.video_view).isPlaying)
                    findViewById<VideoView>(R.id.video_view).stopPlayback()
                finish()
            }
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        findViewById<ImageView>(R.id.btnClosePlayer).visibility = View.VISIBLE
    }
}
