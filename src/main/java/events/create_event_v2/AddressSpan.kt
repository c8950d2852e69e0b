/*
 * A clickable text span that acts on the first event step fragment according to the address part
 * it represents. The first part opens a location screen for a result. The second shows a link
 * dialog that fills in coordinates. The third triggers a location change. It reaches that
 * fragment, its view model and its fields through the SpannableLambda that created it.
 */
package events.create_event_v2

import activities.DisplayLocationActivity
import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View
import fragments.AlertDialogGoogleLink
import zenrolor.enums.AddressSpanParts

class AddressSpan(
	private val spannableLambda: SpannableLambda,
	private val parts: AddressSpanParts
) : ClickableSpan() {

	override fun onClick(view: View) {
		when (parts) {
			AddressSpanParts.FIRST -> {
				// When the fragment is detached, its context is null and the click does nothing.
				spannableLambda.eventStepOne.context?.let { context ->
					val intent = Intent(context, DisplayLocationActivity::class.java)
					// Request code 3 identifies this result when it comes back to the fragment.
					spannableLambda.eventStepOne.startActivityForResult(intent, 3)
				}
			}
			AddressSpanParts.SECOND -> {
				spannableLambda.eventStepOne.context?.let {
					// A non-null message means the dialog could not produce coordinates, so only
					// the message is shown. Otherwise lat and lon are stored in the view model and
					// then copied into the two text fields.
					AlertDialogGoogleLink(it).create { lat, lon, msg ->
						msg?.let { msg ->
							spannableLambda.eventStepOne.showMessage(msg)
						} ?: run {
							spannableLambda.eventStepOne.viewModel.lat.value = lat
							spannableLambda.eventStepOne.viewModel.lon.value = lon
							spannableLambda.eventStepOne.latitudeText.setText(spannableLambda.eventStepOne.viewModel.lat.value.toString())
							spannableLambda.eventStepOne.longitudeText.setText(spannableLambda.eventStepOne.viewModel.lon.value.toString())
						}
					}.show()
				}
			}
			AddressSpanParts.THIRD -> spannableLambda.eventStepOne.onClickChangeLocation()
		}
	}
}
