/*
 * Copies an OkHttp response body into a file in 8192-byte chunks and passes the running byte total
 * to the callback after each chunk.
 */
package extensions

import android.util.Log
import constants.Constants
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import okhttp3.ResponseBody

@Throws(IOException::class)
fun ResponseBody.writeToFile(file: File, copiedBytes: (Long) -> Unit) {
    var inputStream: InputStream? = null
    var outputStream: OutputStream? = null

    try {
        inputStream = byteStream()
        outputStream = FileOutputStream(file)

        var totalBytesRead = 0L
        val dataBuffer = ByteArray(8192)

        var bytesRead = inputStream.read(dataBuffer)
        // read returns -1 at the end of the stream, which ends the loop.
        while (bytesRead >= 0) {
            outputStream.write(dataBuffer, 0, bytesRead)
            totalBytesRead += bytesRead
            copiedBytes.invoke(totalBytesRead)
            bytesRead = inputStream.read(dataBuffer)
        }

        outputStream.flush()
    } catch (e: Exception) {
        // On failure the callback receives -1 in place of a total, and the error is logged rather
        // than rethrown; the finally block closes both streams either way.
        copiedBytes.invoke(-1)
        Log.e(Constants.GLOBAL_TAG, "$fileName.writeToFile [Error]: Error saving file: ${e.printStackTrace()}")
    } finally {
        inputStream?.close()

        outputStream?.close()
    }
}

private val fileName = "extension.responseBody"
