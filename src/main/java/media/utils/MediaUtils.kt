/*
 * Classifies a message's media as image, video or none, picks a URL for it based on upload stage,
 * shrinks or rotates an image file in place, Base64-encodes a file and extracts a file name from a
 * URL. compressImage and alignImage each decode the file with BitmapFactory and overwrite it as
 * JPEG at imageQuality. Bitmap.compress writes no EXIF, so alignImage must run before
 * compressImage to still see the rotation tag.
 */
package media.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Base64
import android.util.Size

import androidx.exifinterface.media.ExifInterface

import entities.data.message.Message
import entities.enums.StageMediaUploading

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import utils.Utils

object MediaUtils {

    /**
     * Default minimum side length, in pixels, that compressImage keeps while downsampling.
     */
    private const val desiredImageSize = 1000

    const val imageQuality = 90

    fun checkMessageMediaType(message: Message): MediaType {
        val messageText = message.text
        val messageType = message.media?.type ?: "none"

        // Video is tested first, so a message matching both checks is VIDEO; with no media object
        // the type counts as "none".
        return if (Utils.isVideoUrl(messageText) || messageType == MediaType.VIDEO.type) {
            MediaType.VIDEO
        } else if (Utils.checkIsCloudUrl(messageText) || messageType == MediaType.IMAGE.type) {
            MediaType.IMAGE
        } else {
            MediaType.NONE
        }
    }

    fun getUrlFromMessage(message: Message): String {
        message.media?.let {
            var url = it.content?.firstOrNull()?.url
            // In the PREVIEW stage the URL is blanked, IN_PROGRESS prefers the local path, and
            // other stages keep the first content URL, falling back to the text.
            it.stage?.let { stage ->
                when (stage) {
                    StageMediaUploading.PREVIEW -> {
                        url = ""
                    }

                    StageMediaUploading.IN_PROGRESS -> {
                        url = it.localPath ?: message.text
                    }

                    else -> {
                        url = url ?: message.text
                    }
                }
            }
            return url ?: message.text
        }
        return message.text
    }

    @Throws(FileNotFoundException::class)
    fun compressImage(
        imageFile: File,
        width: Int = desiredImageSize,
        height: Int = desiredImageSize,
    ): Size {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imageFile.absolutePath, options)

        // Largest power-of-two sample size that keeps both sides at least the requested size
        var scale = 1
        // For a 4000x3000 image at 1000: scale 1 gives 2000/1500, so scale becomes 2; then 1000
        // and 750 fail, so the image decodes at about 2000x1500.
        while (options.outWidth / scale / 2 >= width
            && options.outHeight / scale / 2 >= height
        ) scale *= 2

        val options1 = BitmapFactory.Options()
        options1.inSampleSize = scale
        val finalBitmap = BitmapFactory.decodeFile(imageFile.absolutePath, options1)
        val imageSize = Size(finalBitmap.width, finalBitmap.height)

        // Passing false truncates the original, so the file is replaced rather than appended to.
        FileOutputStream(imageFile, false).use {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, it)
        }

        return imageSize
    }

    @Throws(FileNotFoundException::class)
    fun alignImage(imageFile: File) {
        val exifInterface = try {
            ExifInterface(imageFile.absolutePath)
        } catch (e: Exception) {
            return
        }
        val orientation = exifInterface.rotationDegrees
        // Zero means no rotation is needed, so the file is left untouched.
        if (orientation == 0) return
        val bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
        val matrix = Matrix()
        matrix.postRotate(orientation.toFloat())
        val rotated = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            true,
        )
        // Only the rotated copy is written, so the source bitmap's memory is freed first.
        bitmap.recycle()
        FileOutputStream(imageFile, false).use {
            rotated.compress(Bitmap.CompressFormat.JPEG, imageQuality, it)
        }
    }

    fun getBase64FromPath(path: String): String? {
        return try {
            val imageSource = File(path)
            if (!imageSource.exists()) {
                null
            } else {
                // Only the bytes actually read are encoded, so the extra 100 bytes of padding are
                // never included.
                val bytes = ByteArray(imageSource.length().toInt() + 100)
                val buffer = FileInputStream(imageSource).use { it.read(bytes) }
                Base64.encodeToString(bytes, 0, buffer, Base64.DEFAULT)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    fun getFileNameFromUrl(url: String): String {
        // For "a/b/c.jpg?x=1", the query is dropped and "c.jpg" is returned.
        return url.substringBefore("?").substringAfterLast("/")
    }
}
