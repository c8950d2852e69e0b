/*
 * Saves the bitmap as a JPEG at quality 90 into a new public media file, has the file scanned, and
 * reports the result to the optional handler: message 1 on success, 0 on any exception.
 */
package extensions

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.util.Log
import constants.Constants
import java.io.FileOutputStream
import utils.FileUtil
import utils.Utils

fun Bitmap.writeToImagesFolder(name: String, context: Context, handler: Handler? = null) {
    try {
        // If no file can be created, the function returns without sending the handler any message.
        val file = FileUtil.createMediaPublicFile(true, name) ?: return
        val compressed = FileOutputStream(file).use { output -> this.compress(Bitmap.CompressFormat.JPEG, 90, output) }
        check(compressed) { "Bitmap compression returned false" }
        Utils.scanFile(file, context)
        handler?.sendEmptyMessage(1)
    } catch (e: Exception) {
        Log.e(Constants.GLOBAL_TAG, "$fileName.writeToImagesFolder [Error] ${e.printStackTrace()}")
        handler?.sendEmptyMessage(0)
    }
}

private val fileName = "extensions.bitmap"
