// A small replacement for the image cropping view library com.isseiaoki.simplecropview, which no registry here
// serves: only the members the app calls. Own code, written from the app's use.
package com.isseiaoki.simplecropview

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView

import com.isseiaoki.simplecropview.callback.CropCallback
import com.isseiaoki.simplecropview.callback.LoadCallback

import java.io.IOException
import java.util.concurrent.Executors

import kotlin.math.roundToInt

/**
 * An ImageView that shows a picture fitted into it with a crop frame over it. The frame keeps the ratio set by
 * [setCustomRatio] (free when none is set); it is moved by dragging inside it and resized by dragging a corner.
 * [load] reads the picture from a Uri; [crop] cuts the frame's part out of the picture read from a Uri again, at full
 * resolution, scaled to [setOutputWidth] px wide. Reading and cutting run off the main thread; the callbacks run on it.
 */
class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private enum class Drag { NONE, MOVE, LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM }

    private val density = resources.displayMetrics.density
    private val touchRadius = 24 * density
    private val minFrameSize = 48 * density
    private val handleRadius = 6 * density

    private val shadePaint = Paint().apply { color = 0x99000000.toInt() }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * density
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    private var ratioX = 0
    private var ratioY = 0
    private var outputWidth = 0
    private var cropEnabled = true

    /** Where the picture is drawn, in view coordinates. */
    private val imageRect = RectF()
    /** The image rect the frame was last fitted to; the frame is fitted again when the picture moves. */
    private val framedFor = RectF()
    private val frame = RectF()
    private var drag = Drag.NONE
    private var lastX = 0f
    private var lastY = 0f

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    /** The frame keeps the ratio [ratioX]:[ratioY]. */
    fun setCustomRatio(ratioX: Int, ratioY: Int) {
        this.ratioX = ratioX
        this.ratioY = ratioY
        framedFor.setEmpty()
        invalidate()
    }

    /** The width of cropped pictures in px; their height follows the frame's ratio. */
    fun setOutputWidth(outputWidth: Int) {
        this.outputWidth = outputWidth
    }

    /** Shows or hides the frame; without it the view is a plain picture that takes no touches. */
    fun setCropEnabled(enabled: Boolean) {
        cropEnabled = enabled
        drag = Drag.NONE
        invalidate()
    }

    fun load(source: Uri): LoadRequest = LoadRequest(this, source)

    fun crop(source: Uri): CropRequest = CropRequest(this, source)

    internal fun show(bitmap: Bitmap) {
        setImageBitmap(bitmap)
        framedFor.setEmpty()
        invalidate()
    }

    internal fun outputWidth() = outputWidth

    /** The frame as fractions of the picture (0..1 on each side), or null when no picture is shown. */
    internal fun cropFractions(): RectF? {
        syncFrame()
        if (imageRect.isEmpty || frame.isEmpty) return null
        return RectF(
            ((frame.left - imageRect.left) / imageRect.width()).coerceIn(0f, 1f),
            ((frame.top - imageRect.top) / imageRect.height()).coerceIn(0f, 1f),
            ((frame.right - imageRect.left) / imageRect.width()).coerceIn(0f, 1f),
            ((frame.bottom - imageRect.top) / imageRect.height()).coerceIn(0f, 1f)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        syncFrame()
        if (!cropEnabled || frame.isEmpty) return

        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, shadePaint)
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, shadePaint)
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, shadePaint)
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, shadePaint)
        canvas.drawRect(frame, framePaint)
        canvas.drawCircle(frame.left, frame.top, handleRadius, handlePaint)
        canvas.drawCircle(frame.right, frame.top, handleRadius, handlePaint)
        canvas.drawCircle(frame.left, frame.bottom, handleRadius, handlePaint)
        canvas.drawCircle(frame.right, frame.bottom, handleRadius, handlePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!cropEnabled || frame.isEmpty) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                drag = hit(event.x, event.y)
                if (drag == Drag.NONE) return false
                lastX = event.x
                lastY = event.y
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                when (drag) {
                    Drag.NONE -> return false
                    Drag.MOVE -> moveFrame(event.x - lastX, event.y - lastY)
                    else -> resizeFrame(event.x, event.y)
                }
                lastX = event.x
                lastY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                drag = Drag.NONE
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return true
    }

    private val hasRatio get() = ratioX > 0 && ratioY > 0

    private fun syncFrame() {
        val drawable = drawable
        if (drawable == null || drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            imageRect.setEmpty()
            frame.setEmpty()
            return
        }
        imageRect.set(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
        imageMatrix.mapRect(imageRect)
        imageRect.offset(paddingLeft.toFloat(), paddingTop.toFloat())
        if (imageRect != framedFor) {
            framedFor.set(imageRect)
            fitFrame()
        }
    }

    /** The largest frame of the ratio inside the picture, centred. */
    private fun fitFrame() {
        if (imageRect.isEmpty) {
            frame.setEmpty()
            return
        }
        var width = imageRect.width()
        var height = imageRect.height()
        if (hasRatio) {
            val ratio = ratioX.toFloat() / ratioY
            if (width / height > ratio) width = height * ratio else height = width / ratio
        }
        frame.set(
            imageRect.centerX() - width / 2, imageRect.centerY() - height / 2,
            imageRect.centerX() + width / 2, imageRect.centerY() + height / 2
        )
    }

    private fun hit(x: Float, y: Float): Drag {
        fun near(cornerX: Float, cornerY: Float) =
            (x - cornerX) * (x - cornerX) + (y - cornerY) * (y - cornerY) <= touchRadius * touchRadius
        return when {
            near(frame.left, frame.top) -> Drag.LEFT_TOP
            near(frame.right, frame.top) -> Drag.RIGHT_TOP
            near(frame.left, frame.bottom) -> Drag.LEFT_BOTTOM
            near(frame.right, frame.bottom) -> Drag.RIGHT_BOTTOM
            frame.contains(x, y) -> Drag.MOVE
            else -> Drag.NONE
        }
    }

    private fun moveFrame(dx: Float, dy: Float) {
        frame.offset(
            dx.coerceIn(imageRect.left - frame.left, imageRect.right - frame.right),
            dy.coerceIn(imageRect.top - frame.top, imageRect.bottom - frame.bottom)
        )
    }

    /** Moves the dragged corner to (x, y) as far as the picture, the minimum size and the ratio allow. */
    private fun resizeFrame(x: Float, y: Float) {
        val left = drag == Drag.LEFT_TOP || drag == Drag.LEFT_BOTTOM
        val top = drag == Drag.LEFT_TOP || drag == Drag.RIGHT_TOP
        // The opposite corner stays where it is.
        val fixedX = if (left) frame.right else frame.left
        val fixedY = if (top) frame.bottom else frame.top
        val maxWidth = if (left) fixedX - imageRect.left else imageRect.right - fixedX
        val maxHeight = if (top) fixedY - imageRect.top else imageRect.bottom - fixedY
        var width = (if (left) fixedX - x else x - fixedX).coerceIn(minOf(minFrameSize, maxWidth), maxWidth)
        var height = (if (top) fixedY - y else y - fixedY).coerceIn(minOf(minFrameSize, maxHeight), maxHeight)
        if (hasRatio) {
            val ratio = ratioX.toFloat() / ratioY
            if (width / height > ratio) width = height * ratio else height = width / ratio
        }
        if (left) {
            frame.left = fixedX - width
            frame.right = fixedX
        } else {
            frame.left = fixedX
            frame.right = fixedX + width
        }
        if (top) {
            frame.top = fixedY - height
            frame.bottom = fixedY
        } else {
            frame.top = fixedY
            frame.bottom = fixedY + height
        }
    }

    internal companion object {
        /** Pictures are shown at most this many px on their longer side. */
        private const val MAX_SHOWN_SIDE = 2048
        /** Pictures are read for cropping with at most this many pixels. */
        private const val MAX_CROP_PIXELS = 4096 * 4096

        private val worker = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "crop-image-view").apply { isDaemon = true }
        }
        private val main = Handler(Looper.getMainLooper())

        /** Runs [work] off the main thread and hands its result or error to the main thread. */
        fun <T> inBackground(work: () -> T, onResult: (T) -> Unit, onError: (Throwable) -> Unit) {
            worker.execute {
                try {
                    val result = work()
                    main.post { onResult(result) }
                } catch (e: Exception) {
                    main.post { onError(e) }
                } catch (e: OutOfMemoryError) {
                    main.post { onError(e) }
                }
            }
        }

        private fun size(resolver: ContentResolver, source: Uri): BitmapFactory.Options {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            resolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it, null, options) }
            if (options.outWidth <= 0 || options.outHeight <= 0) throw IOException("Cannot read a picture from $source")
            return options
        }

        private fun decode(resolver: ContentResolver, source: Uri, sampleSize: Int): Bitmap {
            val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            return resolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it, null, options) }
                ?: throw IOException("Cannot read a picture from $source")
        }

        fun decodeForShow(resolver: ContentResolver, source: Uri): Bitmap {
            val size = size(resolver, source)
            var sample = 1
            while (maxOf(size.outWidth, size.outHeight) / sample > MAX_SHOWN_SIDE) sample *= 2
            return decode(resolver, source, sample)
        }

        /** Cuts [fractions] of the picture at [source] and scales the cut to [outputWidth] px wide (0: as it is). */
        fun cropPicture(resolver: ContentResolver, source: Uri, fractions: RectF, outputWidth: Int): Bitmap {
            val size = size(resolver, source)
            val regionWidth = fractions.width() * size.outWidth
            var sample = 1
            // Read as small as the output allows, and never larger than MAX_CROP_PIXELS.
            while (outputWidth > 0 && regionWidth / (sample * 2) >= outputWidth) sample *= 2
            while ((size.outWidth.toLong() / sample) * (size.outHeight / sample) > MAX_CROP_PIXELS) sample *= 2
            val picture = decode(resolver, source, sample)

            val x = (fractions.left * picture.width).roundToInt().coerceIn(0, picture.width - 1)
            val y = (fractions.top * picture.height).roundToInt().coerceIn(0, picture.height - 1)
            val width = (fractions.width() * picture.width).roundToInt().coerceIn(1, picture.width - x)
            val height = (fractions.height() * picture.height).roundToInt().coerceIn(1, picture.height - y)
            val cut = Bitmap.createBitmap(picture, x, y, width, height)

            val result = if (outputWidth > 0 && cut.width != outputWidth) {
                val outputHeight = maxOf(1, (height.toFloat() * outputWidth / width).roundToInt())
                Bitmap.createScaledBitmap(cut, outputWidth, outputHeight, true)
            } else {
                cut
            }
            if (cut !== result && cut !== picture) cut.recycle()
            if (picture !== result) picture.recycle()
            return result
        }
    }
}

/** Reads the picture of a Uri and shows it in the view. */
class LoadRequest internal constructor(private val view: CropImageView, private val source: Uri) {

    fun execute(callback: LoadCallback) {
        val resolver = view.context.applicationContext.contentResolver
        CropImageView.inBackground(
            { CropImageView.decodeForShow(resolver, source) },
            { bitmap ->
                view.show(bitmap)
                callback.onSuccess()
            },
            { callback.onError(it) }
        )
    }
}

/** Cuts the frame's part out of the picture of a Uri. */
class CropRequest internal constructor(private val view: CropImageView, private val source: Uri) {

    fun execute(callback: CropCallback) {
        val fractions = view.cropFractions()
        if (fractions == null || fractions.isEmpty) {
            callback.onError(IllegalStateException("No picture is shown to crop"))
            return
        }
        val resolver = view.context.applicationContext.contentResolver
        val outputWidth = view.outputWidth()
        CropImageView.inBackground(
            { CropImageView.cropPicture(resolver, source, fractions, outputWidth) },
            { callback.onSuccess(it) },
            { callback.onError(it) }
        )
    }
}
