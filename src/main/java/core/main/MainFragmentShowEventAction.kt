/*
 * When invoked, puts the event into a bundle under "eventDetails", attaches it to a new
 * EventDetailsBottomSheetFragment and passes that sheet to the owner's showSecondary.
 */
package core.main

import android.os.Bundle

import entities.data.applications.EventDetailsCorrect

import events.event_details.EventDetailsBottomSheetFragment

/**
 * Shows [EventDetailsBottomSheetFragment] for [event].
 *
 * @param owner [MainFragment].
 * @param event [EventDetailsCorrect] to show.
 */
internal class MainFragmentShowEventAction(
    private val owner: MainFragment,
    private val event: EventDetailsCorrect
) : () -> Unit {

    override fun invoke() {
        val argsToEvent = Bundle().apply {
            putParcelable("eventDetails", event)
        }
        val bottomSheetEvent = EventDetailsBottomSheetFragment().apply {
            arguments = argsToEvent
        }
        // A new sheet is built on every invocation, so repeated calls never reuse an earlier
        // fragment.
        owner.showSecondary(
            bottomSheetEvent,
            false,
            null
        )
    }
}
