/*
 * Produces the base64 text of the cover image to upload, or an empty string when there is nothing
 * to send. When the view model asks for the video as cover, the video file is found from the local
 * URI, then from the local path, then by downloading the URL through Glide, and that file is
 * encoded. Otherwise the local cover image path is encoded if its file exists.
 */
package eltavex.fragments.create

import com.bumptech.glide.Glide

import extensions.getRealPath

import java.io.File

import media.utils.MediaUtils

internal class EncodeCoverImage(private val main: MeOnMapEditMain) : () -> String {

    override fun invoke(): String {
        main.context?.let { context ->
            if (main.viewModel?.needToUploadVideoFrameAsCoverImage() == true) {
                val localVideoUri = main.viewModel?.localVideoUri
                // A non-null local URI always wins, and the fallbacks are skipped. If its real
                // path is null, the code uses File(""), which fails the exists check below.
                val file = if (main.viewModel != null && localVideoUri != null)
                    File(localVideoUri.getRealPath(context) ?: "")
                else main.viewModel?.let { viewModel ->
                    viewModel.localVideoPath?.let { File(it) }
                } ?: main.viewModel?.videoUrl?.let { videoUrl ->
                    Glide.with(context)
                        .asFile()
                        .load(videoUrl)
                        .submit()
                        ?.get()
                }

                // A missing file and a null encoding both end as the empty string.
                return (if (file       != null &&
                            file.exists() 
                    )
                        MediaUtils.getBase64FromPath(file.absolutePath)
                    else null
                        ) ?: ""
            }

            else main.viewModel?.localCoverImagePath?.takeIf {
                // The path must be non-empty and its file must exist. A null encoding falls
                // through to the final empty return.
                it.isNotEmpty() &&
                File(main.viewModel?.localCoverImagePath ?: "").exists()
            }?.let { MediaUtils.getBase64FromPath(it) }?.let {
                return it
            }
        }

        // Reached when there is no context or when no cover path passes the checks.
        return ""
    }
}
