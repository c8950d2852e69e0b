/*
 * Shows a centered map marker with an address label, an accept button and an optional close icon,
 * and forwards taps to an IOnAddressClicked listener. newInstance stores the hide-close flag in
 * the arguments, and onCreateView reads it back when it binds the views. The host sets the
 * listener and later pushes the looked-up address through setText, which only works after
 * onCreateView has assigned the lateinit views.
 */
package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

import net.talrolor.xmap.R

class MapCenterFragment : Fragment() {

	/**
	 * Stays null until setAddressListener is called, so taps before then do nothing.
	 */
	private var addressListener: IOnAddressClicked? = null
	private lateinit var closeTooltip: AppCompatImageView
	private lateinit var newBusinessAddress: MaterialTextView
	private lateinit var markerIcon: AppCompatImageView

	private lateinit var btnAcceptLocation: MaterialButton

	companion object {
		const val keyHideCloseButton = "key_hide_close_button"

		fun newInstance(hideCloseButton: Boolean = false) =
			MapCenterFragment().apply {
				arguments = Bundle()
					.apply {
					putBoolean(keyHideCloseButton, hideCloseButton)
				}
			}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {

		val view = inflater.inflate( R.layout.layout_map_center, container, false )
		closeTooltip = view.findViewById(R.id.close_tooltip)
		newBusinessAddress = view.findViewById(R.id.new_business_address)
		markerIcon = view.findViewById(R.id.marker_icon)
		btnAcceptLocation = view.findViewById(R.id.btn_accept_location)

		// Missing arguments and a missing key both read as false, so by default the close icon is
		// shown and wired.
		val hideCloseButton = arguments?.getBoolean(keyHideCloseButton, false) == true
		if (hideCloseButton) {
			closeTooltip.visibility = View.GONE
		} else {
			closeTooltip.setOnClickListener{
				addressListener?.onCloseAddress()
			}
		}


		btnAcceptLocation.setOnClickListener {
			addressListener?.onAcceptAddress()
		}

		newBusinessAddress.text = "looking up \n the address..."
		markerIcon.visibility = View.VISIBLE
		return view
	}

	fun setAddressListener(listener: IOnAddressClicked){
		addressListener = listener
	}

	fun setText(text: String){
		newBusinessAddress.text = text
	}

	interface IOnAddressClicked {
		fun onAcceptAddress()
		fun onCloseAddress()
	}

}
