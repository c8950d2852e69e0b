/*
 * Passes loaded details unchanged to the wrapped XPointDetailsBaseConsultDetailsLoaded, which
 * fills the fragment and calls edit.
 */
package zenrolor.fragments.xpoint_details

import zenrolor.models.XPointDetails

internal class XPointDetailsBaseConsultDetailsLoadedForwarder(private val loadXPointSuccess: XPointDetailsBaseConsultDetailsLoaded) : Function1<XPointDetails, Unit> {
    override fun invoke(p1: XPointDetails) {
        loadXPointSuccess.invoke(p1)
    }
}
