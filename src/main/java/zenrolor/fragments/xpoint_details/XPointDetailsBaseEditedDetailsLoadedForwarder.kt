/*
 * Passes edited details unchanged to the wrapped XPointDetailsBaseEditedDetailsLoaded, which
 * refills the fragment and reports the edit.
 */
package zenrolor.fragments.xpoint_details

import zenrolor.models.XPointDetails

internal class XPointDetailsBaseEditedDetailsLoadedForwarder(private val onSuccess: XPointDetailsBaseEditedDetailsLoaded) : Function1<XPointDetails, Unit> {
    override fun invoke(p1: XPointDetails) {
        onSuccess.invoke(p1)
    }
}
