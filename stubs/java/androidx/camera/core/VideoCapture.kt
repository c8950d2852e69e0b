// Stand-in for CameraX's old androidx.camera.core.VideoCapture use case (camera-core 1.0 betas),
// which no registry here serves: camera-core 1.5.3 and later have dropped it for camera-video.
// This keeps the old calls the app makes (Builder, Metadata, OutputFileOptions, startRecording,
// stopRecording, OnVideoSavedCallback) and records through camera-video's Recorder: bindTo(context)
// gives the camera-video use case to bind to the camera, startRecording writes the file and
// reports the result to the callback. Not a use case itself: camera-video's one is final.
package androidx.camera.core

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.net.Uri
import android.util.Range
import android.util.Size
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoRecordEvent
import java.io.File
import java.util.concurrent.Executor

class VideoCapture private constructor(builder: Builder) {

    private val recorder: Recorder = Recorder.Builder()
        .setAspectRatio(builder.aspectRatio)
        .setTargetVideoEncodingBitRate(builder.bitRate)
        .setQualitySelector(qualityFor(builder.maxResolution))
        .build()

    private val useCase: androidx.camera.video.VideoCapture<Recorder> =
        androidx.camera.video.VideoCapture.Builder(recorder)
            .setTargetRotation(builder.rotation)
            .setTargetFrameRate(Range(builder.frameRate, builder.frameRate))
            .build()

    private var context: Context? = null
    private var recording: Recording? = null

    /** The camera-video use case to bind to the camera; the context is kept for the recordings. */
    fun bindTo(context: Context): UseCase {
        this.context = context.applicationContext
        return useCase
    }

    /**
     * Records to the file of [outputFileOptions], with sound. The callback runs on [executor]
     * once the file is finalized: onVideoSaved with the file's Uri, or onError when nothing was
     * written (also when the use case was never bound).
     */
    @SuppressLint("MissingPermission")
    fun startRecording(outputFileOptions: OutputFileOptions, executor: Executor, callback: OnVideoSavedCallback) {
        val context = context
        if (context == null) {
            executor.execute { callback.onError(ERROR_RECORDING_FAILED, "Video capture is not bound to a camera", null) }
            return
        }
        val fileOptions = FileOutputOptions.Builder(outputFileOptions.file).apply {
            outputFileOptions.metadata.location?.let { setLocation(it) }
        }.build()
        recording = recorder.prepareRecording(context, fileOptions)
            .withAudioEnabled()
            .start(executor) { event ->
                if (event is VideoRecordEvent.Finalize) {
                    recording = null
                    val uri = event.outputResults.outputUri
                    // Some errors (size or time limit, camera closed) still leave a playable file.
                    if (event.hasError() && (uri == Uri.EMPTY || !outputFileOptions.file.exists())) {
                        callback.onError(ERROR_RECORDING_FAILED, event.cause?.message ?: "Video recording failed (${event.error})", event.cause)
                    } else {
                        callback.onVideoSaved(OutputFileResults(Uri.fromFile(outputFileOptions.file)))
                    }
                }
            }
    }

    fun stopRecording() {
        recording?.stop()
        recording = null
    }

    class Builder {
        internal var aspectRatio = AspectRatio.RATIO_16_9
        internal var rotation = 0
        internal var iFrameInterval = 1
        internal var frameRate = 30
        internal var bitRate = 8 * 1024 * 1024
        internal var maxResolution: Size? = null

        fun setTargetAspectRatio(aspectRatio: Int) = apply { this.aspectRatio = aspectRatio }
        fun setTargetRotation(rotation: Int) = apply { this.rotation = rotation }
        /** Kept for the old API; camera-video's encoder chooses its own key-frame interval. */
        fun setIFrameInterval(interval: Int) = apply { this.iFrameInterval = interval }
        fun setVideoFrameRate(frameRate: Int) = apply { this.frameRate = frameRate }
        fun setBitRate(bitRate: Int) = apply { this.bitRate = bitRate }
        fun setMaxResolution(resolution: Size) = apply { this.maxResolution = resolution }
        fun build() = VideoCapture(this)
    }

    /** Data written into the video file; the location, when known. */
    class Metadata {
        var location: Location? = null
    }

    class OutputFileOptions private constructor(val file: File, val metadata: Metadata) {
        class Builder(private val file: File) {
            private var metadata = Metadata()
            fun setMetadata(metadata: Metadata) = apply { this.metadata = metadata }
            fun build() = OutputFileOptions(file, metadata)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnVideoSavedCallback {
        fun onVideoSaved(outputFileResults: OutputFileResults)
        fun onError(videoCaptureError: Int, message: String, cause: Throwable?)
    }

    companion object {
        const val ERROR_RECORDING_FAILED = 2

        /** The highest quality whose frame fits in [maxResolution] (either orientation), else the lowest. */
        private fun qualityFor(maxResolution: Size?): QualitySelector {
            val longSide = maxResolution?.let { maxOf(it.width, it.height) } ?: return QualitySelector.from(Quality.HIGHEST)
            val quality = when {
                longSide >= 3840 -> Quality.UHD
                longSide >= 1920 -> Quality.FHD
                longSide >= 1280 -> Quality.HD
                else -> Quality.SD
            }
            return QualitySelector.from(quality, FallbackStrategy.lowerQualityOrHigherThan(quality))
        }
    }
}
