/*
 * Forwards each cropped image Uri unchanged to the wrapped CoverImageCropSuccess handler.
 */
package zenrolor.fragments.create_xpoint

import android.net.Uri

internal class CoverImageCropSuccessReference(private val onImageCropSuccess: CoverImageCropSuccess) :
        Function1<Uri, Unit> {
    override fun invoke(p1: Uri) {
        onImageCropSuccess.invoke(p1)
    }
}
