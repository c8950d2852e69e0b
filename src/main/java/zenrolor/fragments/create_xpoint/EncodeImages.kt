/*
 * Reads the view model's local media paths and returns the icon, the screen images and the cover
 * as Base64, in that Triple order, for CreateXPoint to send. Missing files and failed encodings
 * become empty strings rather than errors.
 */
package zenrolor.fragments.create_xpoint

import com.google.gson.JsonArray

import extensions.getRealPath

import java.io.File

import media.utils.MediaUtils

internal class EncodeImages(private val fragment: XPointStepVirtualStoreFragment): () -> Triple<String, JsonArray, String> {
    override operator fun invoke(): Triple<String, JsonArray, String> {
        val screenArray = JsonArray()
        // Every path yields exactly one array entry, an empty string when the file is absent or
        // encoding returns null, so positions match localScreenPaths.
        for (screenImagePath in fragment.viewModel.localScreenPaths) {
            val imageFile = File(screenImagePath)

            if (!imageFile.exists()) {
                screenArray.add("")
                continue
            }

            MediaUtils.getBase64FromPath(screenImagePath)?.let { base64 ->
                screenArray.add(base64)
            } ?: screenArray.add("")
        }

        val iconImageFile = File(fragment.viewModel.localIconPath)
        var iconImageBase64 = ""

        if (iconImageFile.exists()) {
            iconImageBase64 = MediaUtils.getBase64FromPath(fragment.viewModel.localIconPath) ?: ""
        }

        var coverImageBase64 = ""
        val coverBase64 = fragment.viewModel.coverBase64
        // An existing coverBase64 is reused unless it is null, empty or the literal "disable";
        // only then is a cover encoded from a file.
        if (coverBase64.isNullOrEmpty() || fragment.viewModel.coverBase64 == "disable") {
            if (fragment.viewModel.needToUploadVideoFrameAsCoverImage()) {
                // Without a context the video frame is skipped and the cover stays empty.
                // localVideoCoverPath is tried only when localVideoUri is null; a URI whose real
                // path is null gives File(""), which does not exist, so the cover stays empty.
                fragment.context?.let { context ->
                    val videoFile: File? = fragment.viewModel.localVideoUri
                        ?.let { File(it.getRealPath(context) ?: "") }
                        ?: fragment.viewModel.localVideoCoverPath
                            ?.let { File(it) }

                    if (videoFile != null && videoFile.exists()) {
                        MediaUtils.getBase64FromPath(videoFile.absolutePath)
                            ?.apply {
                                coverImageBase64 = this
                            }
                    }
                }
            } else if (File(fragment.viewModel.localCoverPath).exists()) {
                MediaUtils.getBase64FromPath(fragment.viewModel.localCoverPath)
                    ?.apply {
                        coverImageBase64 = this
                    }
            }
        } else {
            coverImageBase64 = fragment.viewModel.coverBase64!!
        }

        return Triple(iconImageBase64, screenArray, coverImageBase64)
    }
}
