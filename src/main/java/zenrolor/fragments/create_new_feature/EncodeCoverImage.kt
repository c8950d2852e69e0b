/*
 * Produces the cover image for a save request as a Base64 string, read from the fragment's view
 * model. A cached Base64 value is returned first. Otherwise it encodes either a video frame file
 * or the local cover photo. The video frame comes from the local video, a local cover path or a
 * downloaded remote cover. It returns "EMPTY" when the cover was removed and an empty string when
 * no file could be read.
 */
package zenrolor.fragments.create_new_feature

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget

import extensions.getRealPath

import java.io.File

import media.utils.MediaUtils

internal class EncodeCoverImage(
    private val fragment: CreateNewFeatureStep1Fragment
) : Function0<String> {
    override fun invoke(): String {
        val string = fragment.viewModel.coverBase64
        // A cached value is reused unless it is the "disable" marker, in which case the cover is
        // rebuilt from files.
        if (!string.isNullOrEmpty() && fragment.viewModel.coverBase64 != "disable")
            return fragment.viewModel.coverBase64!!

        // Check if fragment is bound to context
        var context: Context? = fragment.context ?: return ""

        // Check if cover asset needs to be processed
        if (fragment.viewModel.needToUploadVideoFrameAsCoverImage()) { // We take the image from video
            var videoCover = ""
            var fileToEncode: File? = null

            val videoUri = fragment.viewModel.localVideoUri
            if (videoUri != null) {
                // The content URI is turned into a file path, and a null path becomes an empty
                // one. fileToEncode is still set, so the remote download below is not tried.
                val videoPath: String? = context?.let { videoUri.getRealPath(it) }
                fileToEncode = File(videoPath ?: "")
            } else {
                val videoPath = fragment.viewModel.localVideoCoverPath
                if (videoPath != null) {
                    fileToEncode = File(videoPath)
                }
            }

            // Fall back to downloading the remote video cover
            if (fileToEncode == null) {
                val url = fragment.viewModel.videoCoverUrl.value
                if (url != null) {
                    val futureTarget: FutureTarget<File>? = context?.let {
                        Glide.with(it).asFile().load(url).submit()
                    }
                    if (futureTarget != null) {
                        fileToEncode = try {
                            // get blocks until Glide has fetched the file, so this must not run on
                            // the main thread; any failure leaves fileToEncode null.
                            futureTarget.get()
                        } catch (e: Exception) {
                            null
                        }
                    }
                }
            }

            // A file that does not exist, such as one made from an empty path, gives an empty
            // result.
            if (fileToEncode != null && fileToEncode.exists()) {
                val filePath = fileToEncode.absolutePath
                videoCover = MediaUtils.getBase64FromPath(filePath)
                    ?: ""
            }
            return videoCover
        } else {
            // Check if the cover photo has been removed
            if (fragment.viewModel.coverIsEmpty) return "EMPTY"


            // This is reached only when the cover was not removed; a missing local cover file
            // gives an empty string.
            val coverFile = File(fragment.viewModel.localCoverPath)
            if (coverFile.exists()) {
                val filePath = fragment.viewModel.localCoverPath
                return MediaUtils.getBase64FromPath(filePath)
                    ?: ""
            }

            return ""
        }
    }
}
