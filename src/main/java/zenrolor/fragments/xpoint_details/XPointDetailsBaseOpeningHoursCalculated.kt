/*
 * Wraps base so its onOpeningHoursCalculated can be passed wherever an (OpenHours) -> Unit
 * callback is expected, and the hours reach it unchanged.
 */
package zenrolor.fragments.xpoint_details

import entities.data.applications.OpenHours

/**
 * Passes the calculated opening hours to base.onOpeningHoursCalculated.
 */
internal class XPointDetailsBaseOpeningHoursCalculated(private val base: XPointDetailsBase) : Function1<OpenHours, Unit> {
    override fun invoke(hours: OpenHours) {
        base.onOpeningHoursCalculated(hours)
    }
}
