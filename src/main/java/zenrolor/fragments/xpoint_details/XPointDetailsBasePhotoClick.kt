/*
 * Passes a clicked photo item to base.didClickItem, adapting that fragment method to a Function1.
 */
package zenrolor.fragments.xpoint_details

import zenrolor.models.PhotoBusinessModel

internal class XPointDetailsBasePhotoClick(private val base: XPointDetailsBase) : Function1<PhotoBusinessModel, Unit> {
    override fun invoke(p1: PhotoBusinessModel) {
        base.didClickItem(p1)
    }
}
