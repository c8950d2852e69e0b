/*
 * Accepts edited point details and discards them, as a no-op callback.
 */
package zenrolor.fragments.xpoint_details

import zenrolor.models.XPointDetails

internal object XPointDetailsBaseEditedDetailsIgnored : Function1<XPointDetails, Unit> {
    override fun invoke(it: XPointDetails) {
    }
}
