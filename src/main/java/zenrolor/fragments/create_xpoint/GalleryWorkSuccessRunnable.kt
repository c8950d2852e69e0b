/*
 * Holds a gallery result Uri in a Runnable, so that running it later hands the Uri to the
 * fragment's onGalleryWorkSuccess.
 */
package zenrolor.fragments.create_xpoint

import android.net.Uri
import android.view.View

internal class GalleryWorkSuccessRunnable(private val uri: Uri,
                                          private val fragment: XPointStepBaseFragment,
                                          private val view: View) :
        java.lang.Runnable {
    override fun run() {
        fragment.onGalleryWorkSuccess(uri)
    }

}
