/*
 * Shows the event details sheet for the event held by the given MainFragmentXPointThenEventAction.
 */
package core.main

import android.os.Bundle

import events.event_details.EventDetailsBottomSheetFragment

internal class MainFragmentXPointThenEventShowEvent(private val action: MainFragmentXPointThenEventAction) : () -> Unit {

    /**
     * Uses the same "eventDetails" key as MainFragmentShowEventAction, so the sheet reads both
     * paths alike.
     */
    override fun invoke() {
        val argsToEvent = Bundle().apply {
            putParcelable("eventDetails", action.event)
        }
        action.owner.showSecondary(
            EventDetailsBottomSheetFragment().apply {
                arguments = argsToEvent
            },
            false,
            null
        )
    }
}
