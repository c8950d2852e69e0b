/*
 * Reacts to changes of the cover URL. An empty string resets the cover for deleting; any other
 * value is loaded into the cover view, then the cover is marked present and its delete button is
 * shown.
 */
package zenrolor.fragments.create_xpoint

import android.view.View
import androidx.lifecycle.Observer
import zenrolor.helpers.ImageCropManager

internal class CoverObserver<T>(val fragment: XPointStepBaseFragment) : Observer<String> {
    override fun onChanged(t: String) {
        if (t.isEmpty()) {
            fragment.setupCoverImageForDeleting()
        } else {
            ImageCropManager().loadImageBest(fragment.imgViewCover, t, isLoadFromPlaceholder = true) {
                fragment.viewModel.coverIsEmpty = false
                fragment.imgViewDeleteCover.visibility = View.VISIBLE
            }
        }
    }
}
