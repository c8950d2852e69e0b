/*
 * Wraps an event with mutable date, status and location fields; data class equality compares only
 * the event.
 */
package events.model

import entities.data.applications.EventDetailsCorrect
import entities.enums.EnumStatusEvents

data class EventPresenter(val event: EventDetailsCorrect) {
    var date: Long = 0L
    var status: EnumStatusEvents = EnumStatusEvents.UNDEFINED
    var location: String? = null
}
