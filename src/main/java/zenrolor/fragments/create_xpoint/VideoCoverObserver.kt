/*
 * Loads each non-empty video cover URL into the video cover view, then marks the video cover
 * present and shows its delete button; empty values are ignored.
 */
package zenrolor.fragments.create_xpoint

import android.view.View
import androidx.lifecycle.Observer
import zenrolor.helpers.ImageCropManager

internal class VideoCoverObserver<T>(val fragment: XPointStepBaseFragment) : Observer<String> {
    override fun onChanged(t: String) {
        if (t.isNotEmpty()) {
            ImageCropManager().loadImageBest(fragment.imgVideoCover, t, isLoadFromPlaceholder = true) {
                fragment.viewModel.videoCoverIsEmpty = false
                fragment.imgDeleteVideoCover.visibility = View.VISIBLE
            }
        }
    }

}
