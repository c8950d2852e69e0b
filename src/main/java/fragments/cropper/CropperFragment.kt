/*
 * Shows one image in a CropImageView, lets the user crop it and hands the result back through an
 * ICropperResult listener set with setListener. The source Uri and ratio arrive as arguments:
 * onCreateView reads them and sets up the view, onViewCreated loads the image, and the crop button
 * starts cropImage. A GIF is first drawn into a JPEG in the cache and reloaded from that file, so
 * cropping works on that still copy. The cropped bitmap is written as a PNG through an Rx Single,
 * whose Disposable is kept so onDestroyView can dispose it, and each failure ends in
 * listener.onFail.
 */
package fragments.cropper

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap

import com.google.android.material.button.MaterialButton
import com.isseiaoki.simplecropview.CropImageView
import com.isseiaoki.simplecropview.callback.CropCallback
import com.isseiaoki.simplecropview.callback.LoadCallback

import constants.Constants

import fragments.BaseFragment

import io.reactivex.Single
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.UUID
import java.util.concurrent.Callable

import net.talrolor.xmap.R

import utils.FileUtil
import utils.RxHelper

class CropperFragment : BaseFragment() {

    private val className: String = CropperFragment::class.java.simpleName
    private val defaultErrorMsg = "Cropper Error"
    /**
     * Source image; screenShot replaces it with the cached JPEG file, so later loads and crops use
     * that copy.
     */
    private var uri: Uri? = null
    private var disposable: Disposable? = null
    private var listener: ICropperResult? = null
    private lateinit var imgViewCropper: CropImageView
    /**
     * Compared with CropperRatio.number; any other value leaves the view's ratio setting
     * unchanged.
     */
    private var ratio = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // With no arguments, or no "key_ration" entry, ratio stays 0, which equals
        // RATIO_16_9.number, so the crop frame becomes 16:9.
        arguments?.let {
            uri = it.getParcelable("key_uri")
            ratio = it.getInt("key_ration", 0)
        }
        val view = inflater.inflate(R.layout.fragment_cropper, container, false)
        imgViewCropper = view.findViewById(R.id.img_view_cropper)
        if (ratio == CropperRatio.RATIO_16_9.number) {
            imgViewCropper.setCustomRatio(16, 9)
        } else if (ratio == CropperRatio.RATIO_9_16.number) {
            imgViewCropper.setCustomRatio(9, 16)
        } else if (ratio == CropperRatio.RATIO_1_1.number) {
            imgViewCropper.setCustomRatio(1, 1)
        }
        imgViewCropper.setOutputWidth(910)
        val btnCrop = view.findViewById<MaterialButton>(R.id.btn_crop)
        // The button hides itself once pressed, so it cannot be pressed again after the crop
        // starts.
        btnCrop.setOnClickListener {
            cropImage()
            it.visibility = View.GONE
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadImage()
    }

    /**
     * Disposing the pending save stops onSuccessSave and onFailSave from running after the view is
     * gone.
     */
    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    /**
     * Results that arrive while no listener is set are dropped, because every call on listener is
     * a safe call.
     */
    fun setListener(listener: ICropperResult) {
        this.listener = listener
    }

    /**
     * Does nothing when uri is null. The resolver's MIME type is mapped to an extension, and only
     * "gif" triggers screenShot after a successful load. When the library passes a null error,
     * onFail gets a generic Throwable.
     */
    private fun loadImage() {
        val uriClass = this.uri
        if (uriClass != null) {
            var isGifImage = false
            val mime = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(requireActivity().contentResolver.getType(uriClass))
            if (mime == "gif") {
                isGifImage = true
            }
            imgViewCropper.load(uriClass).execute(object : LoadCallback {
                override fun onSuccess() {
                    if (isGifImage) {
                        screenShot(imgViewCropper)
                    }
                }

                override fun onError(e: Throwable?) {
                    listener?.onFail(e ?: Throwable(defaultErrorMsg))
                }
            })
        }
    }

    /**
     * Draws the view at its current size into an ARGB_8888 bitmap and saves it as a JPEG at
     * quality 75, under a random UUID name in cacheDir/images. It then points uri at that file and
     * calls loadImage again. Cropping is switched off while the view is drawn and switched back on
     * after the file is written.
     */
    fun screenShot(view: View) {
        try {
            imgViewCropper.setCropEnabled(false)
            val bitmap: Bitmap =
                Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            val cachePath = File(requireActivity().cacheDir, "images")
            if (!cachePath.exists()) {
                cachePath.mkdirs()
            }
            val file: File =
                File.createTempFile(UUID.randomUUID().toString(), ".jpeg", cachePath)
            val outputStream: OutputStream = FileOutputStream(file)
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 75, outputStream)
            outputStream.flush()
            outputStream.close()
            imgViewCropper.setCropEnabled(true)
            // Reloading from the JPEG replaces the GIF in the view with the saved frame.
            uri = Uri.fromFile(file)
            loadImage()
        } catch (e: IllegalArgumentException) {
            Log.e(
                Constants.GLOBAL_TAG,
                "$className.cropImage.onError ${e.localizedMessage}"
            )
            listener?.onFail(e)
        } catch (e: Exception) {
            Log.e(
                Constants.GLOBAL_TAG,
                "$className.cropImage.onError ${e.localizedMessage}"
            )
            listener?.onFail(e)
        }
    }

    /**
     * Crops the loaded image and saves the bitmap to a new media cache file. Each failing step
     * calls onFail once: a null uri, no context, a crop error, a null bitmap, no cache file or a
     * Uri error. Where there is no cause, the Throwable carries defaultErrorMsg.
     */
    private fun cropImage() {
        val uriClass = this.uri
        if (uriClass != null) {
            context?.let { context ->
                imgViewCropper.crop(uriClass)
                    .execute(object : CropCallback {
                        override fun onSuccess(cropped: Bitmap?) {
                            if (cropped != null) {
                                val createdFile: File? =
                                    FileUtil.createMediaCacheFile(context, isImage = true)
                                if (createdFile != null) {
                                    val fileUri: Uri
                                    try {
                                        fileUri = Uri.fromFile(createdFile)
                                    } catch (e: Exception) {
                                        Log.e(
                                            Constants.GLOBAL_TAG,
                                            "$className.cropImage [Error]: Error creating uri"
                                        )
                                        listener?.onFail(Throwable(defaultErrorMsg))
                                        return
                                    }
                                    // Nothing is written until subscribe; the Disposable is kept
                                    // so onDestroyView can cancel the save.
                                    val singleSaveImage =
                                        saveImage(cropped, fileUri)
                                            .compose(RxHelper().singleTransformer())
                                    disposable = singleSaveImage.subscribe(
                                        { response ->
                                            onSuccessSave(response)
                                        },
                                        { throwable ->
                                            onFailSave(throwable)
                                        }
                                    )
                                } else {
                                    Log.e(
                                        Constants.GLOBAL_TAG,
                                        "$className.cropImage [Error]: Error create in temp file in cache dir"
                                    )
                                    listener?.onFail(Throwable(defaultErrorMsg))
                                }
                            } else {
                                Log.e(
                                    Constants.GLOBAL_TAG,
                                    "$className.cropImage [Error]: received bitmap is null"
                                )
                                listener?.onFail(Throwable(defaultErrorMsg))
                            }
                        }

                        override fun onError(e: Throwable?) {
                            Log.e(
                                Constants.GLOBAL_TAG,
                                "$className.cropImage.onError ${e?.localizedMessage}"
                            )
                            listener?.onFail(e ?: Throwable(defaultErrorMsg))
                        }
                    })
            } ?: run {
                listener?.onFail(Throwable(defaultErrorMsg))
            }
        } else {
            listener?.onFail(Throwable(defaultErrorMsg))
        }
    }

    /**
     * Single.fromCallable runs the write when subscribed, and any exception thrown in call,
     * including the missing-context one, reaches the error handler, onFailSave. Bitmap.compress
     * ignores the quality value for PNG because that format is lossless.
     */
    private fun saveImage(bitmap: Bitmap, uri: Uri): Single<Uri> =
        Single.fromCallable(object : Callable<Uri> {
            @Throws(Exception::class)
            override fun call(): Uri {
                val context = context ?: throw Exception("context is null")
                val stream = context.contentResolver.openOutputStream(uri)

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                stream?.close()
                return uri
            }
        })

    /**
     * Reports the written file's Uri, the same Uri that was passed to saveImage.
     */
    fun onSuccessSave(savedUri: Uri) {
        listener?.onCropSuccess(savedUri)
    }

    fun onFailSave(error: Throwable) {
        Log.e(
            Constants.GLOBAL_TAG,
            "$className.cropImage.onError ${error.localizedMessage}"
        )
        listener?.onFail(error)
    }
}
