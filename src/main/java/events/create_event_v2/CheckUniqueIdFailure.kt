/*
 * Handles a failed uniqueness check of the location id by accepting the id, clearing its error and
 * flagging that the parent id still needs checking.
 */
package events.create_event_v2

import android.util.Log
import constants.Constants
import net.talrolor.xmap.R

internal class CheckUniqueIdFailure(private val eventStepOne: EventStepOne) : (Throwable) -> Unit {

	override fun invoke(value: Throwable) {
		eventStepOne.viewModel.needToCheckParentId = true
		eventStepOne.layoutLocationId.error = null
		// An error during the check does not mark the id as a duplicate.
		eventStepOne.idValid = true
		eventStepOne.layoutLocationId.hint = eventStepOne.getString(
			R.string.hint_id_x_point,
			"Location"
		)
		Log.e(Constants.GLOBAL_TAG, "${eventStepOne.className}.checkUniqueId.onFailCheckId ${value.localizedMessage}")
	}
}
