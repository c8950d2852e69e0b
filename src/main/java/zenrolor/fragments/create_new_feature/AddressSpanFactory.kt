/*
 * Builds the click handlers for the three parts of an address span, each bound to the host
 * fragment and to whether the delivery or the other location is being edited. A click on the first
 * part starts DisplayLocationActivity for a result. A click on the second opens a link dialog
 * whose coordinates go into the view model and its text fields. A click on the third hands off to
 * the fragment's own location change handler.
 */
package zenrolor.fragments.create_new_feature

import activities.DisplayLocationActivity

import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View

import fragments.AlertDialogGoogleLink

import zenrolor.enums.AddressSpanParts

internal class AddressSpanFactory(private val fragment: CreateNewFeatureStep1Fragment) : Function2<AddressSpanParts, Boolean, ClickableSpan> {
    /**
     * A new span is made on each call and captures part and isDelivery, so one factory serves
     * every part of both addresses.
     */
    override fun invoke(part: AddressSpanParts, isDelivery: Boolean): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(p0: View) {
                when(part) {
                    AddressSpanParts.FIRST -> {
                        // If the fragment is detached, its context is null and the click does
                        // nothing.
                        val ctx = fragment.context ?: return
                        val intent = Intent(ctx, DisplayLocationActivity::class.java)
                        // The request code is 4 for the delivery location and 3 otherwise.
                        fragment.startActivityForResult(intent, if (isDelivery) 4 else 3)
                    }
                    AddressSpanParts.SECOND -> {
                        val ctx = fragment.context ?: return
                        AlertDialogGoogleLink(ctx).create { latitude: Double, longitude: Double, error: String? ->
                            if (error != null) {
                                // An error from the dialog is shown, and no coordinate is changed.
                                fragment.showMessage(error)
                                return@create
                            }

                            if (isDelivery) {
                                fragment.viewModel.latDest.value = latitude
                                fragment.viewModel.lonDest.value = longitude

                                // The text fields are filled from the view model values just set,
                                // so field and model show the same number, e.g. 41.9 becomes
                                // "41.9".
                                fragment.latitudeDestText.setText(fragment.viewModel.latDest.value.toString())
                                fragment.longitudeDestText.setText(fragment.viewModel.lonDest.value.toString())
                            } else {
                                fragment.viewModel.lat.value = latitude
                                fragment.viewModel.lon.value = longitude

                                fragment.latitudeText.setText(fragment.viewModel.lat.value.toString())
                                fragment.longitudeText.setText(fragment.viewModel.lon.value.toString())
                            }
                        }.show()
                    }
                    AddressSpanParts.THIRD -> {
                        fragment.onClickChangeLocation(isDelivery)
                    }
                }
            }
        }
    }
}
