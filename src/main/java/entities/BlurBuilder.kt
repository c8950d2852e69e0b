package entities

import android.content.Context
import android.graphics.Bitmap
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Blurs a picture for a call screen's background: the bitmap is scaled down, box-blurred
 * across and then down, and scaled back up by whoever draws it.
 */
object BlurBuilder {

    private const val bitmapScale = 0.4f
    private const val blurRadius = 8

    fun blur(context: Context, image: Bitmap): Bitmap {
        val width = max(1, (image.width * bitmapScale).roundToInt())
        val height = max(1, (image.height * bitmapScale).roundToInt())
        val output = Bitmap.createScaledBitmap(image, width, height, false).copy(Bitmap.Config.ARGB_8888, true)

        val pixels = IntArray(width * height)
        output.getPixels(pixels, 0, width, 0, 0, width, height)
        boxBlur(pixels, width, height, 1, width)
        boxBlur(pixels, height, width, width, 1)
        output.setPixels(pixels, 0, width, 0, 0, width, height)
        return output
    }

    /**
     * Averages each pixel with its [blurRadius] neighbours on either side along one direction:
     * [length] pixels a line, [step] apart, lines [lineStep] apart.
     */
    private fun boxBlur(pixels: IntArray, length: Int, lines: Int, step: Int, lineStep: Int) {
        val line = IntArray(length)
        for (l in 0 until lines) {
            for (i in 0 until length) line[i] = pixels[l * lineStep + i * step]
            for (i in 0 until length) {
                var a = 0; var r = 0; var g = 0; var b = 0
                val from = max(0, i - blurRadius)
                val to = minOf(length - 1, i + blurRadius)
                for (j in from..to) {
                    val c = line[j]
                    a += c ushr 24; r += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff
                }
                val n = to - from + 1
                pixels[l * lineStep + i * step] = (a / n shl 24) or (r / n shl 16) or (g / n shl 8) or (b / n)
            }
        }
    }
}
