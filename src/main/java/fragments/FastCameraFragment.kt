/*
 * Records video with CameraX into a new public media file and shows the elapsed time while
 * recording. If the saved file reaches the size limit, it offers a slider for choosing a bitrate
 * fraction and re-encodes the file with VEncoder2. Control starts in onViewCreated, which posts to
 * the viewfinder and asynchronously obtains the camera provider. Use cases are bound once start()
 * has set the started flag; startCapture() then records, and onVideoSaved either succeeds or hands
 * off to prepareCompression and then startCompression. The capturing, started and canceled flags
 * and the videoFile field are shared across these steps, and outcomes reach the caller only
 * through the onSuccess and onError callbacks.
 */
package fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.VideoCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.google.android.material.circularreveal.CircularRevealLinearLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.ProgressIndicator
import com.google.android.material.slider.Slider

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.io.File
import java.text.DecimalFormat
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import mlib.video.compressor.ProgressListener
import mlib.video.compressor.RetData
import mlib.video.compressor.VEncoder2

import net.talrolor.xmap.R

import extensions.lengthInMb
import utils.FileUtil
import utils.RxHelper
import utils.Utils

/**
 * Also acts as its own global layout listener, registered in onViewCreated, so that a change in
 * the viewfinder's size can trigger rebinding.
 */
class FastCameraFragment : BaseFragment(), ViewTreeObserver.OnGlobalLayoutListener {
    private var camera: Camera? = null
    /**
     * A single-thread executor created in onViewCreated and shut down in onDestroyView; recording
     * callbacks run on it, not on the main thread.
     */
    private lateinit var cameraExecutor: ExecutorService

    private var preview: Preview? = null

    private var videoCapture: VideoCapture? = null

    private var cameraProvider: ProcessCameraProvider? = null

    /**
     * True from startCapture until stopCapture or stop; onDestroyView cancels, and so deletes the
     * file, only while this is set.
     */
    private var capturing = false

    /**
     * Set by start and cleared by stop; setUpCamera binds only when it is set, and onGlobalLayout
     * ignores layout passes while it is clear.
     */
    private var started = false

    /**
     * When true, both recording callbacks drop their result; startCapture resets it for each new
     * recording.
     */
    var canceled = false

    /**
     * The size the use cases were last bound with; onGlobalLayout compares the viewfinder against
     * it to detect a size change.
     */
    private var resolution: Size? = null

    /**
     * Target of the current recording; startCompression replaces it with the path that holds the
     * compressed result.
     */
    @Nullable
    var videoFile: File? = null

    private var displayId = -1

    /**
     * Starts as back; setUpCamera prefers back, falls back to front, and throws if neither camera
     * exists.
     */
    private var lensFacing = CameraSelector.LENS_FACING_BACK

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_fast_camera, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cameraExecutor = Executors.newSingleThreadExecutor()
        // Posting defers the work until the view is attached, so that the viewfinder's display is
        // available when it is read.
        view.findViewById<PreviewView>(R.id.viewFinder).post {
            displayId = view.findViewById<PreviewView>(R.id.viewFinder).display.displayId
            setUpCamera()
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Only an in-progress recording is cancelled, which also deletes its file; a finished file
        // stays on disk.
        if(capturing)
            cancel()

        // Stops any running compression subscription so its callbacks no longer reach this
        // fragment's views.
        disposeCompression?.dispose()

        cameraExecutor.shutdown()
    }
    override fun onPause() {
        super.onPause()

        // Ends any recording and unbinds the camera; stopCapture does nothing if no use case was
        // ever built.
        stopCapture()
    }

    /**
     * Used as a stopwatch: with a Long.MAX_VALUE countdown, elapsed time is MAX minus remaining.
     * For example, 3,725,000 ms elapsed gives 1 h, 2 min, 5 s and shows "01:02:05"; under an hour
     * it shows "MM:SS".
     */
    private val recordDuration: CountDownTimer = object :
            CountDownTimer(Long.MAX_VALUE, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            var duration = Long.MAX_VALUE - millisUntilFinished
            val hours = TimeUnit.MILLISECONDS.toHours(duration)
            duration -= TimeUnit.HOURS.toMillis(hours)
            val minutes = TimeUnit.MILLISECONDS.toMinutes(duration)
            duration -= TimeUnit.MINUTES.toMillis(minutes)
            val seconds = TimeUnit.MILLISECONDS.toSeconds(duration)
            requireView().findViewById<TextView>(R.id.textDuration).text = if (hours > 0) String.format(
                    "%02d:%02d:%02d",
                    hours,
                    minutes,
                    seconds
            ) else String.format(
                    "%02d:%02d",
                    minutes,
                    seconds
            )

        }

        override fun onFinish() {}
    }

    /**
     * Returns false and reports through onError when no VideoCapture has been built or no file
     * could be created; otherwise it starts the timer and the recording and returns true, with the
     * outcome delivered later.
     */
    @SuppressLint("MissingPermission")
    fun startCapture(onSuccess: (Uri) -> Unit, onError: (Boolean, String) -> Unit) : Boolean {

        if(videoCapture == null) {
            onError(true, getString(R.string.fast_video_capture_not_ready))
            return false
        }

        videoFile = createVideoFile()

        if(videoFile == null) {
            onError(true, getString(R.string.fast_video_file_not_ready))
            return false
        }

        capturing = true
        canceled = false

        // Clears any file already at that path before recording into it.
        if (videoFile!!.exists())
            videoFile!!.delete()

        val metadata = VideoCapture.Metadata()

        val outputFileOptions = VideoCapture.OutputFileOptions.Builder(videoFile!!).setMetadata(
                metadata
        ).build()

        recordDuration.start()

        // Both callbacks run on cameraExecutor, so they post back to the view; if the view is
        // gone, nothing is delivered.
        videoCapture?.startRecording(outputFileOptions, cameraExecutor, object : VideoCapture.OnVideoSavedCallback {
            override fun onVideoSaved(@NonNull outputFileResults: VideoCapture.OutputFileResults) {
                if(!canceled) {
                    val path = outputFileResults.savedUri!!.path!!
                    val view = this@FastCameraFragment.view
                    val savedUri = outputFileResults.savedUri
                    // Files at or above MAX_VIDEO_FILE_SIZE, as measured by lengthInMb, go to the
                    // compression UI instead of onSuccess.
                    if (File(path).lengthInMb() >= MAX_VIDEO_FILE_SIZE) {
                        view?.post {
                            prepareCompression(savedUri!!, onSuccess, onError)
                        }
                    }
                    else {
                        view?.post {
                            onSuccess(outputFileResults.savedUri!!)
                        }
                    }
                }
            }
            override fun onError(videoCaptureError: Int, message: String, cause: Throwable?) {
                if(!canceled) {
                    view?.post {
                        onError(true, message)
                    }
                }
            }
        })
        return true
    }

    /**
     * Sets canceled before unbinding so that any save or error callback arriving afterwards is
     * ignored, then removes the partial file.
     */
    fun cancel() {
        recordDuration.cancel()
        canceled = true
        stop()

        if(videoFile != null && videoFile!!.exists())
            videoFile!!.delete()
    }

    /**
     * Reads the file's bitrate and duration, finds the highest bitrate percentage from 100 down to
     * 20 whose size estimate is under the limit, and sets up the slider and compress button around
     * it. It reports a non-fatal error if the file can't be read or no percentage fits.
     */
    @SuppressLint("SetTextI18n")
    fun prepareCompression(videoUri: Uri, onSuccess: (Uri) -> Unit, onError: (Boolean, String) -> Unit) {
        val videoFile = File(videoUri.path!!)
        val videoData = FileUtil.getVideoDataFromFile(videoFile)

        if (videoData == null) {
            onError(true, getString(R.string.fast_video_file_read_error))
            return
        }

        // Estimated output size in bytes for a bitrate fraction, with extra overhead as the fraction drops
        val calcEstimated: (percents: Float) -> Long = {percents ->
            (videoData.bitrate / 8 * percents * (videoData.duration / 1000) * (1 + .3 * (1 - percents))).toLong()
        }
        // Example: at a bitrate of 8,000,000 over 200,000 ms, 45% gives 1,000,000 × 0.45 × 200 ×
        // 1.165 = 104,850,000 bytes ≈ 99.99 MB, which fits, while 46% gives about 101.95 MB, which
        // does not.
        val calcEstimatedMb: (percents: Float) -> Float = {percents -> calcEstimated(percents).toFloat() / (1024 * 1024)}
        val calcEstimatedMbString: (percents: Float) -> String = {percents -> DecimalFormat("##.##").format(calcEstimatedMb(percents))}
        val toText: (percents: Float) -> String = {percents -> "~${calcEstimatedMbString(percents / 100)}mb"}

        // 101 means no fit was found; since the estimate at 1.01 exceeds the estimate at 100%,
        // which already failed, the check below then reports that the file cannot be compressed.
        var percentsCorrect: Float = 101f

        for(i in 100 downTo 20) {
            if(calcEstimatedMb(i.toFloat() / 100f) < MAX_VIDEO_FILE_SIZE) {
                percentsCorrect = i.toFloat()
                break
            }
        }

        var estimatedCorrectMb = calcEstimatedMb(percentsCorrect / 100)

        if(estimatedCorrectMb >= MAX_VIDEO_FILE_SIZE) {
            onError(false, getString(R.string.fast_video_cannot_compress_size_error, MAX_VIDEO_FILE_SIZE.toString()))
            return
        }

        requireView().findViewById<Slider>(R.id.sliderCompression).isEnabled = true
        requireView().findViewById<CircularRevealLinearLayout>(R.id.containerCompression).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textCompressionSize).text = toText(percentsCorrect)

        val slider = requireView().findViewById<Slider>(R.id.sliderCompression)

        // The slider spans at most 70 points below the chosen maximum, never below 20. In the 45%
        // example, the range is 20 to 45 and the slider starts at 45.
        slider.valueTo = percentsCorrect
        slider.valueFrom = max(20f, percentsCorrect - 70)
        slider.value = percentsCorrect

        // While dragging, the label shows the estimated size for the current position.
        slider.setLabelFormatter { percents -> "${Utils.formatLengthToMb(calcEstimated(percents / 100))}mb" }

        // The compress button is enabled only while the selected percentage estimates under the
        // limit.
        slider.addOnChangeListener { _, percents, _ ->
            requireView().findViewById<Button>(R.id.buttonCompress).isEnabled = calcEstimatedMb(percents / 100) < MAX_VIDEO_FILE_SIZE
        }

        slider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {
            }

            override fun onStopTrackingTouch(slider: Slider) {
                // The size text is refreshed only when the touch ends, not on every change.
                requireView().findViewById<TextView>(R.id.textCompressionSize).text = toText(slider.value.toFloat())
            }
        })

        val compressButton = requireView().findViewById<Button>(R.id.buttonCompress)
        compressButton.isEnabled = estimatedCorrectMb < MAX_VIDEO_FILE_SIZE
        compressButton.setOnClickListener {
            // The target bitrate is the original bitrate scaled by the slider; for example,
            // 8,000,000 at 45 gives 3,600,000.
            startCompression(videoFile, videoData, (videoData.bitrate.toFloat() * (slider.value / 100)).toInt(), onSuccess, onError)
        }
    }

    /**
     * Locks the controls and shows a non-cancelable progress dialog while VEncoder2 re-encodes the
     * file at desiredBitRate. Progress, failure and completion arrive through the subscription
     * stored in disposeCompression.
     */
    private fun startCompression(file: File, videoData: FileUtil.VideoData, desiredBitRate: Int, onSuccess: (Uri) -> Unit,  onError: (Boolean, String) -> Unit) {
        val retData = RetData()

        // The encoder writes into the original file's directory and reports the actual output path
        // in retData.resultPath.
        val outPath = file.parent!!
        val oldPath = file.path

        val compressButton = requireView().findViewById<Button>(R.id.buttonCompress)
        compressButton.isEnabled = false

        requireView().findViewById<Slider>(R.id.sliderCompression).isEnabled = false

        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_compress_progress_dialog)
        val progressBar = dialog.findViewById<ProgressIndicator>(net.talrolor.calldoctors.R.id.progress)
        dialog.show()
        val window = dialog.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Emits encoder progress, completes when convertVideo returns true and fails otherwise;
        // throttleFirst lets at most one progress update through every 500 ms.
        disposeCompression = Observable.create<Float> { emitter ->
            if(VEncoder2().convertVideo(oldPath, outPath, videoData.width.toInt(), videoData.height.toInt(), desiredBitRate, retData, ProgressListener { percents ->
                        emitter.onNext(percents)
                    }))
                emitter.onComplete()
            else emitter.onError(Exception(getString(R.string.fast_video_compression_failed)))
        }.throttleFirst(500, TimeUnit.MILLISECONDS).compose(RxHelper<Float>().observableTransformer()).subscribe({ percents ->
            progressBar.progress = percents.toInt()
        }, { error ->
            requireView().findViewById<CircularRevealLinearLayout>(R.id.containerCompression).visibility = View.INVISIBLE
            dialog.dismiss()
            onError(false, error.message!!)
        }, {
            // Despite its name, this is the freshly compressed output.
            val old = File(retData.resultPath)

            // Put the compressed file in place of the original; keep the compressed one if that fails
            videoFile = if (file.delete() && old.renameTo(file)) file else old

            requireView().findViewById<CircularRevealLinearLayout>(R.id.containerCompression).visibility = View.INVISIBLE

            dialog.dismiss()

            // Built after the swap, so the URI points to whichever file holds the result.
            val uri = Uri.fromFile(videoFile!!)

            // Encoding can still overshoot the limit. "Try again" re-enters prepareCompression
            // with the compressed file, whose own bitrate is then read again, and "cancel" asks
            // whether to delete the file.
            if(videoFile!!.lengthInMb() >= MAX_VIDEO_FILE_SIZE) {
                view?.post {
                    val alertDialog = MaterialAlertDialogBuilder(requireActivity())
                            .setTitle(getString(R.string.fast_video_compression_failed_to_size, MAX_VIDEO_FILE_SIZE.toString()))
                            .setCancelable(false)
                            .setPositiveButton(R.string.try_again) { _, _ ->
                                prepareCompression(uri, onSuccess, onError)
                            }
                            .setNegativeButton(android.R.string.cancel) { _, _ ->
                                confirmCancelDeleteVideoFile(onError)
                            }
                            .create()
                    window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                    alertDialog.show()
                }
            }
            else {
                view?.post {
                    onSuccess(uri)
                }
            }
        })
    }

    /**
     * Both answers end in onError with an empty message, passing true for yes and false for no.
     */
    fun confirmCancelDeleteVideoFile(onError: (Boolean, String) -> Unit) {
        val alertDialog = MaterialAlertDialogBuilder(requireActivity())
            .setTitle(getString(R.string.fast_video_delete_video_file))
            .setCancelable(false)
            .setPositiveButton(R.string.yes
            ) { _, _ ->
                onError(true, "")
            }
            .setNegativeButton(R.string.no
            ) { _, _ ->
                onError(false, "")
            }
            .create()
        alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        alertDialog.show()
    }

    fun isCapturing() : Boolean {
        return capturing
    }

    /**
     * The recording's result still arrives through onVideoSaved because canceled is not set here;
     * stop() then unbinds the camera and resets the timer.
     */
    fun stopCapture() {
        videoCapture ?: return

        capturing = false

        videoCapture?.stopRecording()

        stop()
    }

    /**
     * If the provider isn't ready yet, bindCameraUseCases returns early and preview stays null;
     * setUpCamera then binds once the provider arrives, because started is already set.
     */
    fun start() {
        started = true
        bindCameraUseCases()
        preview?.setSurfaceProvider(requireView().findViewById<PreviewView>(R.id.viewFinder).surfaceProvider)
    }

    /**
     * Detaches the viewfinder and unbinds every use case, but the preview and videoCapture
     * references are kept.
     */
    fun stop() {
        recordDuration.cancel()
        capturing = false
        started = false
        preview?.setSurfaceProvider(null)
        cameraProvider?.unbindAll()
    }

    /**
     * The listener runs on the main executor. Because start() binds again and attaches the
     * surface, a start() that came before the provider was ready takes effect here.
     */
    private fun setUpCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        cameraProviderFuture.addListener(Runnable {

            cameraProvider = cameraProviderFuture.get()


            lensFacing = when {
                hasBackCamera() -> CameraSelector.LENS_FACING_BACK
                hasFrontCamera() -> CameraSelector.LENS_FACING_FRONT
                else -> throw IllegalStateException("Back and front camera are unavailable")
            }

            if(started) {
                bindCameraUseCases()
                start()
            }

        }, ContextCompat.getMainExecutor(requireContext()))
    }

    /**
     * Uses the viewfinder's size once it is laid out, and otherwise the display's full real size,
     * as the target resolution. Each call builds new Preview and VideoCapture instances.
     */
    private fun bindCameraUseCases() {

        val cameraProvider = cameraProvider ?: return

        resolution = if(requireView().findViewById<PreviewView>(R.id.viewFinder).let { it.width > 0 && it.height > 0 })
            Size(requireView().findViewById<PreviewView>(R.id.viewFinder).width, requireView().findViewById<PreviewView>(R.id.viewFinder).height)
        else {
            val metrics = DisplayMetrics().also { requireView().findViewById<PreviewView>(R.id.viewFinder).display.getRealMetrics(it) }
            Size(metrics.widthPixels, metrics.heightPixels)
        }


        val screenAspectRatio = aspectRatio(resolution!!.width, resolution!!.height)

        val rotation = requireView().findViewById<PreviewView>(R.id.viewFinder).display.rotation

        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        preview = Preview.Builder().setTargetResolution(resolution!!).setTargetRotation(rotation).build()

        // The video targets the screen's nearest standard aspect ratio, 24 fps, a bitrate of 3 ×
        // 1024 × 1024 = 3,145,728 and at most 1280×720.
        videoCapture = VideoCapture.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .setIFrameInterval(5)
            .setVideoFrameRate(24)
            .setBitRate(1024 * 1024 * 3)
            .setMaxResolution(Size(1280, 720))
            .build()

        // Unbinding first leaves only the two new use cases bound to this fragment's lifecycle.
        cameraProvider.unbindAll()

        try {
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, videoCapture?.bindTo(requireContext()))
        } catch (exc: Exception) {
            // A binding failure is only logged; videoCapture still holds the new instance.
            Log.e("FCF", "Use case binding failed", exc)
        }
    }

    /**
     * Picks whichever standard ratio is closer to long side ÷ short side, with ties going to 4:3.
     * For example, 1080×2340 gives 2.167, which is 0.389 from 16:9 but 0.833 from 4:3, so the
     * result is 16:9.
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) return AspectRatio.RATIO_4_3
        return AspectRatio.RATIO_16_9
    }

    /**
     * Both checks return false while no provider has been obtained.
     */
    @Throws(CameraInfoUnavailableException::class)
    private fun hasBackCamera(): Boolean = cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false
    @Throws(CameraInfoUnavailableException::class)
    private fun hasFrontCamera(): Boolean = cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false

    /**
     * Holds the running compression subscription so that onDestroyView can dispose it.
     */
    private var disposeCompression: Disposable? = null

    companion object {
        /**
         * Measured with lengthInMb; prepareCompression holds its estimates under the same limit.
         */
        private const val MAX_VIDEO_FILE_SIZE = 100

        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0

        /**
         * The file is named after the current time in milliseconds; startCapture treats a null
         * result as a failure.
         */
        private fun createVideoFile() : File? {
            return FileUtil.createMediaPublicFile(false, "${System.currentTimeMillis()}.mp4")
        }
    }

    /**
     * Does nothing until started; the first layout pass binds if nothing has been bound yet, and
     * later passes restart the camera only when the viewfinder's size differs from the bound
     * resolution.
     */
    override fun onGlobalLayout() {
        if(!started) return
        requireView().findViewById<PreviewView>(R.id.viewFinder) ?: return
        if(resolution == null) bindCameraUseCases()
        else if(resolution!!.width != requireView().findViewById<PreviewView>(R.id.viewFinder).width
                || resolution!!.height != requireView().findViewById<PreviewView>(R.id.viewFinder).height) {
            stop()
            start()
        }
    }
}
