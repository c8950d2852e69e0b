/*
 * Scales a size to fit inside a target box or to cover it, keeping the aspect ratio; by default,
 * sizes already inside the box stay unchanged.
 */
package extensions

import android.util.Size

fun Size.toMaxSize(targetWidth: Int, targetHeight: Int, scaleToMinimumDimension: Boolean = true): Size {
    if (scaleToMinimumDimension && width <= targetWidth && height <= targetHeight)
        return this

    val scale = maxOf(width.toDouble() / targetWidth, height.toDouble() / targetHeight)

    return Size((width / scale).toInt(), (height / scale).toInt())
}

fun Size.toMaxCropSize(targetWidth: Int, targetHeight: Int, scaleToMinimumDimension: Boolean = true): Size {
    if (scaleToMinimumDimension && width <= targetWidth && height <= targetHeight)
        return this

    val scale = minOf(width.toDouble() / targetWidth, height.toDouble() / targetHeight)

    // Example: 400×200 into 100×100 has scale 2, which gives 200×100, and clipping then gives
    // 100×100.
    return Size(minOf(targetWidth, (width / scale).toInt()), minOf(targetHeight, (height / scale).toInt()))
}
