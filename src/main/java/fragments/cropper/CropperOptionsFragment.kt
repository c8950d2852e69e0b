/*
 * Offers a dialog to pick a picture from the gallery or the camera as soon as its view is created,
 * and forwards the outcome to an IOptionsResult listener. openMedia in MediaFragmentBase does the
 * picking, and this class overrides its callbacks. A captured file path becomes a Uri, while a
 * gallery Uri, failure, cancel or settings message goes straight to the listener. Cancelling the
 * dialog also reports onCancel.
 */
package fragments.cropper

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.io.File

import media.fragments.MediaFragmentBase
import media.models.CapturedCameraInfo
import media.models.MediaType

import net.talrolor.xmap.R

import utils.FileUtil

class CropperOptionsFragment : MediaFragmentBase() {

    private var alertDialog: AlertDialog? = null
    private var listener: IOptionsResult? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.fragment_cropper_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        optionsToAddImage()
    }

    /**
     * Dismissing here keeps the dialog from outliving the fragment's view.
     */
    override fun onDestroyView() {
        alertDialog?.dismiss()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with request code 0 is reported as a cancel, whatever resultCode says.
        if (requestCode == 0) {
            listener?.onCancel()
        }
    }

    /**
     * If context is null, or FileUtil returns no Uri, the listener is not called.
     */
    override fun onSuccessCapturePhoto(path: String) {
        context?.let {
            val uri = FileUtil.getUriFromFile(File(path), it)
            if (uri != null) {
                listener?.onSelectedImage(uri)
            }
        }
    }

    /**
     * Captured videos produce no listener call.
     */
    override fun onSuccessCaptureVideo(capturedInfo: CapturedCameraInfo) {
        // Nothing
    }

    override fun onSuccessCaptureMediaFromGallery(uri: Uri) {
        listener?.onSelectedImage(uri)
    }

    override fun onFailCaptureMedia(error: Throwable) {
        listener?.onFail(error)
    }

    override fun onCancel() {
        listener?.onCancel()
    }

    override fun showSettings(msg: String) {
        listener?.showSettings(msg)
    }

    private fun optionsToAddImage() {
        context?.let {
            val items = arrayOf<CharSequence>("Gallery", "Camera")
            val dialog = MaterialAlertDialogBuilder(it)
            dialog.setTitle("Add picture from")
            dialog.setItems(
                items
            ) { _, which ->
                when (which) {
                    0 -> {
                        openMedia(MediaType.GALLERY_ONLY_IMAGES, withCaptureImage = true)
                    }
                    1 -> {
                        openMedia(MediaType.PHOTO, withCaptureImage = true, withCaptureVideo = true)
                    }
                }
            }
            dialog.setOnCancelListener {
                listener?.onCancel()
            }
            alertDialog = dialog.create()
            alertDialog?.show()
        }
    }

    fun setListener(listener: IOptionsResult) {
        this.listener = listener
    }
}
