/*
 * Runs a media capture or gallery pick without a view of its own and passes the outcome to a
 * MediaListener. onCreate reads the media type from arguments and starts it through openMedia, and
 * the overridden base callbacks forward each result to the listener. Results that arrive before
 * setMediaListener is called are dropped.
 */
package media.fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.io.File
import media.models.CapturedCameraInfo
import media.models.MediaType
import utils.FileUtil

class MediaFragment : MediaFragmentBase() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Kept across configuration changes so the started media operation can still deliver its
        // result here.
        retainInstance = true
        // A missing arguments bundle or a missing key both fall back to GALLERY.
        val mediaTypeInt = if (arguments != null)
            this.requireArguments().getInt(keyMediaType, MediaType.GALLERY.number)
        else
            MediaType.GALLERY.number

        openMedia(MediaType.toMediaType(mediaTypeInt), true, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only cancellation gets handling here: the listener is told first, then asked to clear
        // the fragment manager.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener?.onCancelMediaFragment()
            listener?.clearFragmentManager()
        }
    }

    private var listener: MediaListener? = null

    override fun showSettings(msg: String) {
        listener?.showSettings(msg)
    }

    /**
     * Success reaches the listener only when a URI can be made for the file; otherwise nothing is
     * reported and the fragment manager is not cleared.
     */
    override fun onSuccessCapturePhoto(path: String) {
        context?.let { ctx ->
            FileUtil.getUriFromFile(File(path), ctx)?.let { uri ->
                listener?.onPhotoWorkSuccess(path to uri)
                listener?.clearFragmentManager()
            }
        }
    }

    /**
     * Unlike photo and gallery success, only the path is passed on and the fragment manager is not
     * cleared.
     */
    override fun onSuccessCaptureVideo(capturedInfo: CapturedCameraInfo) {
        listener?.onVideoWorkSuccess(capturedInfo.path)
    }

    override fun onSuccessCaptureMediaFromGallery(uri: Uri) {
        listener?.onGalleryWorkSuccess(uri)
        listener?.clearFragmentManager()
    }

    override fun onFailCaptureMedia(error: Throwable) {
        // Falls back to toString when the throwable has no message.
        listener?.onMediaWorkFail(error.message ?: error.toString())
    }

    fun setMediaListener(listener: MediaListener) {
        this.listener = listener
    }

    companion object {
        const val tagMedia = "tag_media"
        const val keyMediaType = "key_media_type"
    }
}
