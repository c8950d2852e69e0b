/*
 * Takes a cropped cover image Uri, resolves it to a file path and loads that path into the cover
 * view.
 */
package zenrolor.fragments.create_xpoint

import android.net.Uri
import android.view.View
import extensions.getRealPath
import zenrolor.helpers.ImageCropManager

internal class CoverImageCropSuccess(val fragment: XPointStepBaseFragment, private val view: View) :
        Function1<Uri, Unit> {
    override fun invoke(uri: Uri) {
        // If no path can be resolved, nothing happens and the cover state stays as it was.
        uri.getRealPath(view.context)?.run {
            ImageCropManager().loadImageBest(fragment.imgViewCover, this) {
                // Cover state changes only inside the loader callback.
                fragment.viewModel.coverIsEmpty = false
                fragment.imgViewDeleteCover.visibility = View.VISIBLE
                fragment.viewModel.localCoverPath = this
            }
        }
    }
}
