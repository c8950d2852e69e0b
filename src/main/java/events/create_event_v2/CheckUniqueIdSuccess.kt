/*
 * Applies the answer of the location id uniqueness check, rejecting the id with an error message
 * when the answer is the string "false".
 */
package events.create_event_v2

import net.talrolor.xmap.R

internal class CheckUniqueIdSuccess(private val eventStepOne: EventStepOne) : (String) -> Unit {

	override fun invoke(value: String) {
		eventStepOne.viewModel.needToCheckParentId = false
		eventStepOne.layoutLocationId.hint = eventStepOne.getString(
			R.string.hint_id_x_point,
			eventStepOne.getString(R.string.x_point_type_location)
		)
		// Only the exact text "false" rejects the id; any other answer accepts it and clears the
		// error.
		if (value == "false") {
			eventStepOne.idValid = false
			eventStepOne.layoutLocationId.error = eventStepOne.getString(R.string.id_already_exists)
		} else {
			eventStepOne.idValid = true
			eventStepOne.layoutLocationId.error = null
		}
	}
}
