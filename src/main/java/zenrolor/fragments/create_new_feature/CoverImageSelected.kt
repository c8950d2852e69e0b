/*
 * Handles a picked image Uri by resolving it to a file path, loading that file into the fragment's
 * cover view and giving CoverImageLoaded the path. A Uri that resolves to no path is ignored.
 */
package zenrolor.fragments.create_new_feature

import android.net.Uri
import android.view.View

import extensions.getRealPath

import zenrolor.helpers.ImageCropManager

internal class CoverImageSelected(val fragment: CreateNewFeatureStep1Fragment, private val view: View) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        uri.getRealPath(view.context)
            ?.let { path ->
                fragment.viewModel.coverBase64 = "disable"
                ImageCropManager().loadImageBest(fragment.coverImage, path, onSuccess = CoverImageLoaded(this, path))
            }
    }
}
