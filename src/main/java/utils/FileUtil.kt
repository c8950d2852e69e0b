/*
 * Provides file and media helpers. It downloads an image with Glide on a background thread and
 * passes the bitmap to writeToImagesFolder. It reads video metadata with MediaMetadataRetriever
 * into either a Content or a VideoData. It builds image and video file paths in shared external
 * storage or in the app's external cache, creating the folders when they are first needed. The
 * existence checks reuse that same path logic, getUriFromFile turns a File into a Uri other apps
 * can open, and reseller files go under the files directory of MyArea.myArea.
 */
package utils

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.util.Log
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import constants.Constants
import core.MyArea
import entities.data.message.Content
import extensions.writeToImagesFolder
import java.io.File
import java.util.UUID
import media.utils.MediaUtils

object FileUtil {

    /**
     * Returns at once, because the download and write run on a new thread. Any failure there is
     * only logged, so the caller gets neither a result nor an error. The handler is passed
     * unchanged to writeToImagesFolder.
     */
    fun saveImage(imageUrl: String, ctx: Context, handler: Handler? = null) {
        Thread {
            try {
                val futureTarget = Glide.with(ctx)
                    .asBitmap()
                    .load(imageUrl)
                    .submit()
                // FutureTarget.get blocks until Glide has loaded the bitmap, which is why this
                // work runs off the calling thread.
                val imageBitmap = futureTarget.get()
                val imageFileName = MediaUtils.getFileNameFromUrl(imageUrl)
                imageBitmap.writeToImagesFolder(imageFileName, ctx, handler)
            } catch (e: Exception) {
                Log.e(Constants.GLOBAL_TAG, "FileUtil.saveImage " + e.localizedMessage)
            }
        }.start()
    }

    /**
     * Missing metadata falls back to zero instead of failing, so a file with no video track gives
     * a 0×0 Content with duration 0. Only an unreadable source or a non-numeric value returns
     * null.
     */
    fun getVideoInfoFromFile(path: String): entities.data.message.Content? {
        val metadataRetriever = MediaMetadataRetriever()
        return try {
            metadataRetriever.setDataSource(path)

            val width = (metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) ?: "0").toFloat()
            val height = (metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) ?: "0").toFloat()
            val duration = (metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) ?: "0").toLong()

            entities.data.message.Content(
                width = width,
                height = height,
                duration = duration
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            // Release is wrapped in runCatching so that an error while freeing the retriever
            // cannot replace the returned value or the caught exception.
            runCatching { metadataRetriever.release() }
        }
    }

    /**
     * Returns null if any of the required metadata is missing or unreadable.
     **/
    fun getVideoDataFromFile(file: File): VideoData? {
        val metadataRetriever = MediaMetadataRetriever()
        return try {
            metadataRetriever.setDataSource(file.path)

            // Each early return of null still passes through the finally block, so the retriever
            // is released. A non-numeric value throws NumberFormatException, which is caught and
            // also gives null.
            val width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toFloat() ?: return null
            val height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toFloat() ?: return null
            val duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: return null
            val bitrate = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toLong() ?: return null
            // Size is the file's byte count from the file system, not a metadata value.
            val size = file.length()

            return VideoData(
                width = width,
                height = height,
                duration = duration,
                bitrate = bitrate,
                size = size
            )
        } catch (e: Exception) {
            null
        } finally {
            runCatching { metadataRetriever.release() }
        }
    }

    /**
     * Width, height and duration are mutable. Bitrate (bits per second, as the metadata key
     * reports it) and size in bytes are read-only.
     */
    data class VideoData(
        var width: Float,
        var height: Float,
        var duration: Long,
        val bitrate: Long,
        val size: Long
    )

    /**
     * Returns null only when the public folder path cannot be formed. The returned File is just a
     * path and is not created on disk.
     */
    fun createMediaPublicFile(isImage: Boolean, name: String? = null): File? {
        val dir = createMediaPublicFolder(isImage)
        return if (dir != null) createMediaFile(dir, isImage, name)
        else null
    }

    fun createMediaCacheFile(context: Context, isImage: Boolean): File? {
        val dir = createMediaCacheFolder(context, isImage)
        return if (dir != null) createMediaFile(dir, isImage) else null
    }

    /**
     * With no name given, an image gets JPEG_<random UUID>.jpg and a video gets MP4_<random
     * UUID>.mp4. A given name is used exactly as passed, with no extension added.
     */
    private fun createMediaFile(destDir: File, isImage: Boolean, specifiedName: String? = null): File {
        val ext = if (isImage) "jpg" else "mp4"
        val name = specifiedName
            ?: ((if (isImage) "JPEG" else "MP4") + "_" + UUID.randomUUID() + "." + ext)
        return File(destDir.absolutePath, name)
    }

    /**
     * Builds <external cache dir>/Media/Images or /Videos and creates it if it is absent. Returns
     * null when the app has no external cache directory, for example when shared storage is not
     * mounted.
     */
    fun createMediaCacheFolder(context: Context, isImage: Boolean): File? {
        var result: File? = null
        context.externalCacheDir?.let {
            val sb = StringBuilder(it.absolutePath)
            sb.append(File.separator)
            sb.append("Media")
            sb.append(File.separator)
            sb.append(if (isImage) "Images" else "Videos")
            result = File(sb.toString())
            if (!result!!.exists()) result!!.mkdirs()
        }
        return result
    }

    /**
     * Builds <external storage root>/<app name>/<app name> Images (or Videos), with a space before
     * the type, and creates any missing directories along the way.
     */
    private fun createMediaPublicFolder(isImage: Boolean): File? {
        var result: File? = null
        Environment.getExternalStorageDirectory()?.absolutePath?.let {
            val sb = StringBuilder(it)
            sb.append(File.separator)
            sb.append(MyArea.applicationName)
            sb.append(File.separator)
            sb.append(MyArea.applicationName)
            sb.append(" ")
            sb.append(if (isImage) "Images" else "Videos")
            result = File(sb.toString())
            if (!result!!.exists()) result!!.mkdirs()
        }
        return result
    }

    fun checkIfFileSavingNeeded(
            fileName: String,
            isImage: Boolean
    ): Boolean {
        return !checkMediaPublicFileExist(fileName, isImage)
    }

    /**
     * Calling this creates the public folder as a side effect. If the folder path cannot be formed
     * it reports false, so checkIfFileSavingNeeded then returns true.
     */
    fun checkMediaPublicFileExist(fileName: String, isImage: Boolean): Boolean {
        return createMediaPublicFile(isImage, name = fileName)?.exists() ?: false
    }

    fun getUriFromFile(file: File, context: Context?): Uri? {
        return try {
            context?.let {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    FileProvider.getUriForFile(it, "net.talrolor.calldoctors.provider", file)
                else Uri.fromFile(file)
            } ?: throw Exception("context is null")
        } catch (e: Exception) {
            Log.e(Constants.GLOBAL_TAG, "FileUtil.getUriFromFile fail, " + e.localizedMessage)
            null
        }
    }

    /**
     * The reseller directory is created on every call, so callers of privateResellerFilePath can
     * write into it straight away. The file itself is not created.
     */
    private fun resellerFilePath(): File {
        val myAreaFilesDir = MyArea.myArea.filesDir
        return File(myAreaFilesDir, "reseller").apply { this.mkdirs() }
    }

    fun privateResellerFilePath(name: String): File {
        val resellerPath = resellerFilePath()
        return File(resellerPath, name)
    }
}
