/*
 * Starts camera capture or a gallery pick once the needed permissions are granted, then sends the
 * activity result to abstract callbacks that subclasses implement. openMedia asks for permissions
 * and calls captureCamera or captureMediaFromGallery. captureCamera stores the target file and
 * flags in capturedInfo before it launches the camera, and onActivityResult reads that state back
 * by request code. Photos that need alignment or compression are processed in a Single whose
 * subscription stays in disposables until onDestroyView clears it.
 */
package media.fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

import entities.data.common.PermissionResult
import entities.enums.Permissions

import fragments.PermissionFragment

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import java.io.File

import media.models.CapturedCameraInfo
import media.models.MediaType
import media.utils.MediaUtils

import utils.FileUtil
import utils.RxHelper

abstract class MediaFragmentBase : PermissionFragment() {

    private val className = MediaFragmentBase::class.java.simpleName

    /**
     * Set by captureCamera just before the camera starts and read in onActivityResult; if it is
     * null, photo and video results report failure.
     */
    private var capturedInfo: CapturedCameraInfo? = null
    private val tagMedia = "tag_capture_media"

    /**
     * Holds photo-processing subscriptions so onDestroyView can drop them before they call back
     * into a destroyed view.
     */
    private val disposables = CompositeDisposable()

    /**
     * Request codes tell onActivityResult which launch a result belongs to; a RESULT_OK result
     * with any other code is ignored.
     */
    private val requestCodePhoto = 1044
    private val requestCodeVideo = 1564
    private val requestCodeGallery = 1512

    private val imageType = "image/*"
    private val videoType = "video/*"

    private val allowedImageTypes = arrayOf("image/jpeg", "image/png", "image/jpg")
    private val allowedVideoTypes = arrayOf("video/mp4", "video/3gpp")

    open fun onCancel() {}

    abstract fun onSuccessCapturePhoto(path: String)

    abstract fun onSuccessCaptureVideo(capturedInfo: CapturedCameraInfo)

    abstract fun onSuccessCaptureMediaFromGallery(uri: Uri)

    abstract fun onFailCaptureMedia(error: Throwable)

    abstract fun showSettings(msg: String)

    /**
     * Only RESULT_OK and RESULT_CANCELED are handled; other result codes trigger no callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestCodePhoto) {
                // The camera writes to the file passed as EXTRA_OUTPUT, so the photo is found
                // through the stored path and not through the intent data.
                capturedInfo?.let { info ->
                    if (info.compress || info.alignment) {
                        // Alignment runs before compression on the same file, and errors from
                        // either step reach onFailCaptureMedia.
                        val single = Single.fromCallable {
                            val image = File(info.path)
                            if (info.alignment) MediaUtils.alignImage(image)
                            if (info.compress) MediaUtils.compressImage(image)
                        }
                        disposables.add(
                            single
                                .compose(RxHelper().singleTransformer())
                                .subscribe(
                                    { onSuccessCapturePhoto(info.path) },
                                    { onFailCaptureMedia(it) }
                                )
                        )
                    } else onSuccessCapturePhoto(info.path)
                }
                    ?: onFailCaptureMedia(Throwable())
            } else if (requestCode == requestCodeVideo) {
                capturedInfo?.let { onSuccessCaptureVideo(it) }
                    ?: onFailCaptureMedia(Throwable())
            } else if (requestCode == requestCodeGallery) {
                // The picked item's Uri comes back in the intent data; if it is missing, failure
                // is reported with an empty Throwable.
                data?.data?.let(::onSuccessCaptureMediaFromGallery)
                    ?: onFailCaptureMedia(Throwable())
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            onCancel()
            Log.i(tagMedia, "$className.onActivityResult, result cancelled")
        }
    }

    /**
     * Clearing before super stops pending photo processing from delivering success or failure
     * after the view is gone.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * @param mediaType - type of media to deal with
     * @param compress - compress capturedImage making it more lighter
     * @param alignment - will align capturedImage when capturing from camera
     * withCaptureImage and withCaptureVideo are the names some callers give compress and alignment.
     * */
    fun openMedia(
        mediaType: MediaType,
        compress: Boolean = false,
        alignment: Boolean = false,
        withCaptureImage: Boolean = compress,
        withCaptureVideo: Boolean = alignment
    ) {
        when (mediaType) {
            MediaType.PHOTO, MediaType.VIDEO -> {
                requestPermissions(
                    arrayOf(Permissions.CAMERA, Permissions.WRITE_EXTERNAL_STORAGE)
                ) { permissionResult: PermissionResult ->
                    val msg = permissionResult.showSettingsStr
                    // A non-empty settings message is checked before the granted flag, so it sends
                    // the user to settings whatever granted says.
                    when {
                        !msg.isNullOrEmpty() -> showSettings(msg)
                        permissionResult.granted -> {
                            // withCaptureImage and withCaptureVideo default to compress and
                            // alignment, so callers can use either name; openMedia(PHOTO, compress
                            // = true) gives compress true and alignment false.
                            captureCamera(
                                isImage = mediaType == MediaType.PHOTO,
                                compress = withCaptureImage,
                                alignment = withCaptureVideo
                            )
                        }
                        else -> onCancel()
                    }
                }
            }
            MediaType.GALLERY, MediaType.GALLERY_ONLY_IMAGES, MediaType.GALLERY_ONLY_VIDEOS -> {
                requestPermissions(
                    arrayOf(Permissions.WRITE_EXTERNAL_STORAGE)
                ) { permissionResult: PermissionResult ->
                    val msg = permissionResult.showSettingsStr
                    when {
                        !msg.isNullOrEmpty() -> showSettings(msg)
                        permissionResult.granted -> captureMediaFromGallery(mediaType)
                        else -> onCancel()
                    }
                }
            }
        }
    }


    /**
     * Returns without any callback if the context is gone, no camera app resolves the intent, or
     * the cache file or its Uri can't be created.
     */
    private fun captureCamera(isImage: Boolean, compress: Boolean, alignment: Boolean) {
        context ?: return
        val context = context!!

        val intent = if (isImage) {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        } else Intent(MediaStore.ACTION_VIDEO_CAPTURE)

        // ensure camera application to capture capturedImage
        if (intent.resolveActivity(context.packageManager) != null) {
            val file = FileUtil.createMediaCacheFile(context, isImage)
            file ?: return
            val photoUri = FileUtil.getUriFromFile(file, context)
            photoUri ?: return

            // Stored before launch so that onActivityResult can locate the file when the camera
            // returns.
            capturedInfo = CapturedCameraInfo(file.absolutePath, compress, alignment)

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            startActivityForResult(
                intent, if (isImage) {
                    requestCodePhoto
                } else requestCodeVideo
            )
        }
    }


    private fun captureMediaFromGallery(mediaType: MediaType) {

        val (type, extraMimeTypes) = when (mediaType) {
            MediaType.GALLERY_ONLY_IMAGES -> imageType to allowedImageTypes
            MediaType.GALLERY_ONLY_VIDEOS -> videoType to allowedVideoTypes
            MediaType.GALLERY -> {
                "$imageType, $videoType" to allowedImageTypes + allowedVideoTypes
            }
            else -> return
        }

        val intent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        )
        intent.type = type
        intent.putExtra(Intent.EXTRA_MIME_TYPES, extraMimeTypes)
        // Every gallery pick, whatever its media type, comes back under requestCodeGallery.
        startActivityForResult(
            Intent.createChooser(intent, "Select Media"),
            requestCodeGallery
        )
    }


}
