/*
 * Builds an AddressSpan for the given part, handing it this object so the span can reach the first
 * event step fragment.
 */
package events.create_event_v2

import zenrolor.enums.AddressSpanParts

class SpannableLambda(val eventStepOne: EventStepOne): (AddressSpanParts) -> AddressSpan {

	override fun invoke(p1: AddressSpanParts): AddressSpan {
		return AddressSpan(this, p1)
	}
}
