/*
 * Produces the cover value sent when a step is saved: base64 image text, the marker "EMPTY", or an
 * empty string. The branches are tried in order: a preset cover value, then a cover taken from the
 * video, then a remote cover flagged empty, then the local cover file.
 */
package zenrolor.fragments.create_xpoint

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import extensions.getRealPath
import java.io.File
import media.utils.MediaUtils

internal class SaveStepCoverEncoder(
    private val fragment: XPointStepBaseFragment,
    private val ctx: Context
) : () -> String {
    override fun invoke(): String {
        val coverBase64 = fragment.viewModel.coverBase64
        // Order matters here: any preset value other than "disable" wins, even when a video frame
        // cover is needed.
        return when {
            !coverBase64.isNullOrEmpty() && coverBase64 != "disable" -> coverBase64
            fragment.viewModel.needToUploadVideoFrameAsCoverImage() -> {
                // Prefer a local video file or cover, otherwise download the remote video cover
                val videoCover = when {
                    // A local video URI takes precedence over the local cover path, and the remote
                    // cover URL is the last choice.
                    fragment.viewModel.localVideoUri != null -> File(fragment.viewModel.localVideoUri?.getRealPath(ctx) ?: "")

                    fragment.viewModel.localVideoCoverPath != null -> File(fragment.viewModel.localVideoCoverPath)

                    else -> {
                        val url = fragment.viewModel.videoCoverUrl.value
                        url?.let {
                            val target: FutureTarget<File> = Glide.with(ctx).asFile().load(it).submit()
                            try {
                                // This blocks the calling thread until Glide downloads the remote
                                // cover, and the finally clears the target even when get throws.
                                target.get()
                            } finally {
                                Glide.with(ctx).clear(target)
                            }
                        }
                    }
                }

                when {
                    // A null URL or a missing file yields an empty string rather than an error.
                    videoCover?.exists() == true -> MediaUtils.getBase64FromPath(videoCover.absolutePath) ?: ""
                    else -> ""
                }
            }

            // A remote cover flagged as empty is sent as the literal marker "EMPTY".
            !fragment.viewModel.coverUrl.value.isNullOrEmpty() && fragment.viewModel.coverIsEmpty -> "EMPTY"
            fragment.viewModel.localCoverPath.isEmpty() -> ""
            !File(fragment.viewModel.localCoverPath).exists() -> ""
            else -> MediaUtils.getBase64FromPath(fragment.viewModel.localCoverPath) ?: ""
        }
    }
}
