/*
 * Callback that accepts loaded point details and does nothing with them.
 */
package zenrolor.fragments.xpoint_details

import zenrolor.models.XPointDetails

internal object XPointDetailsBaseDetailsIgnored : Function1<XPointDetails, Unit> {
    override fun invoke(p1: XPointDetails) {
    }
}
