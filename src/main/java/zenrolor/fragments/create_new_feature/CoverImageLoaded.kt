/*
 * Runs once a chosen cover image loads: marks the cover as present, shows the delete control and
 * records the image's local path.
 */
package zenrolor.fragments.create_new_feature

import android.graphics.drawable.Drawable
import android.view.View

internal class CoverImageLoaded(private val selector: CoverImageSelected, private val path: String) : (Drawable?) -> Unit {
    override fun invoke(drawable: Drawable?) {
        selector.fragment.viewModel.coverIsEmpty = false
        selector.fragment.deleteImage.visibility = View.VISIBLE
        selector.fragment.viewModel.localCoverPath = path
    }
}
