/*
 * Fills the fragment from loaded point details, then calls base.edit with false.
 */
package zenrolor.fragments.xpoint_details

import zenrolor.models.XPointDetails

internal class XPointDetailsBaseConsultDetailsLoaded(private val base: XPointDetailsBase) : Function1<XPointDetails, Unit> {
    override fun invoke(details: XPointDetails) {
        // Without a context, nothing is filled or edited.
        val ctx = base.context ?: return
        base.fillXPointDetails(details)
        base.edit(ctx, false)
    }
}
