package core.main

import entities.data.applications.EventDetailsCorrect
import entities.data.applications.HighlightedPoint

import zenrolor.models.XPointDetails

/**
 * Highlights the event's parent x-point, registers a [MainFragment.FragmentLifecycle] that
 * shows the event, then shows [xPoint] in the secondary view.
 *
 * @param owner [MainFragment].
 * @param event [EventDetailsCorrect] to show.
 * @param xPoint parent [XPointDetails].
 */
internal class MainFragmentXPointThenEventAction(
    internal val owner: MainFragment,
    internal val event: EventDetailsCorrect,
    private val xPoint: XPointDetails
) : () -> Unit {
    override fun invoke() {
        val showEvent = MainFragmentXPointThenEventShowEvent(this)
        // parentId must be non-null here, or !! throws before anything is highlighted or shown.
        val highlightXPointWhenEventShown =
            HighlightedPoint(
                event.parentId!!,
                event.lat,
                event.lon,
                event.businessType,
                event.subtype,
                event.title,
                1
            )
        owner.getMap()?.selectSinglePoint(highlightXPointWhenEventShown)
        val callback = MainFragmentXPointThenEventShowEventCallback(showEvent)
        // The callback is registered before showXPointInSecondary so it is in place for the
        // x-point fragment. With true, nested child fragments are observed too.
        owner
            .childFragmentManager
            .registerFragmentLifecycleCallbacks(
                MainFragment.FragmentLifecycle(callback),
                true
            )
        owner.showXPointInSecondary(xPoint)
    }
}
