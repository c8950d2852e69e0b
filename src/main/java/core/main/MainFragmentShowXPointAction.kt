package core.main

import entities.data.applications.HighlightedPoint

import zenrolor.models.XPointDetails

/**
 * Highlights [xPoint] on the map and shows it in the secondary view.
 *
 * @param owner [MainFragment].
 * @param xPoint [XPointDetails].
 */
internal class MainFragmentShowXPointAction(
    private val owner: MainFragment,
    private val xPoint: XPointDetails
) : () -> Unit {
    override fun invoke() {
        val highlightXPointWhenEventShown = HighlightedPoint(
            xPoint.id,
            xPoint.lat,
            xPoint.lon,
            xPoint.businessType,
            xPoint.subtype,
            xPoint.title,
            1
        )
        // The point is highlighted before the details are shown. With a null map, only the
        // secondary view is shown.
        owner.getMap()?.selectSinglePoint(highlightXPointWhenEventShown)
        owner.showXPointInSecondary(xPoint)
    }
}
