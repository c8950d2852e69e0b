/*
 * Runs the second step of a create flow, collecting phone, email, website, facebook and a
 * coordinate pair. Initial values come from an activity-scoped MeOnMapViewModel and are copied
 * into a StepTwoViewModel bound to the layout; an observer then writes each value that model emits
 * back into the shared model. Coordinates start from the shared model or the device's last known
 * fix, and can be replaced by the current-location helper, a Google link dialog, or two activities
 * whose answers arrive in onActivityResult. onCreateView must run first, since it initialises the
 * lateinit location helper that the result and permission callbacks call.
 */
package eltavex.fragments.create

import activities.DisplayLocationActivity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.mapbox.mapboxsdk.geometry.LatLng

import fragments.AlertDialogGoogleLink

import map.ChangeCoordinatesActivity

import eltavex.fragments.MeOnMapBaseFragment
import eltavex.view_models.MeOnMapViewModel
import eltavex.view_models.StepTwoViewModel

import net.talrolor.xmap.R
import net.talrolor.xmap.databinding.FragmentMeOnMapStepTwoBinding

import utils.CurrentLocationUtils

class MeOnMapStepTwoFragment: MeOnMapBaseFragment() {
    companion object {
        fun newInstance(): MeOnMapStepTwoFragment {
            return MeOnMapStepTwoFragment()
        }
    }

    lateinit var currentLocationUtils: CurrentLocationUtils
    private var meOnMapViewModel: MeOnMapViewModel? = null
    /**
     * Built directly rather than through ViewModelProviders, so this model belongs to this
     * fragment instance alone.
     */
    private var stepTwoViewModel: StepTwoViewModel? = StepTwoViewModel()

    /**
     * Both request codes are matched in onActivityResult to tell which launched activity is
     * answering.
     */
    private val requestCodeLocation = 11111
    private val requestCodeChangeCoordinates = 1612

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activityContext = activity ?: return null

        activityContext.setTitle(resources.getString(R.string.meonmap_contact_details))

        val binding: FragmentMeOnMapStepTwoBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_eltavex_step_two, container, false)
        // Scoped to the host activity, so any other code fetching MeOnMapViewModel from the same
        // activity sees the same object.
        meOnMapViewModel = ViewModelProviders.of(activityContext).get(MeOnMapViewModel::class.java)
        binding.viewModel = stepTwoViewModel
        stepTwoViewModel?.bind(meOnMapViewModel?.phone, meOnMapViewModel?.email, meOnMapViewModel?.website, meOnMapViewModel?.facebook)

        // The helper reports a found position as a LatLng, which useCurrentLocation pushes into
        // the step model.
        currentLocationUtils = CurrentLocationUtils(this) { useCurrentLocation(it) }
        var longitude = 0.0
        var latitude: Double

        // A failed parse of either string leaves latitude at 0.0; if longitude "30.5" parses but
        // latitude "abc" does not, the pair becomes (30.5, 0.0) and the check below falls back to
        // the device location.
        try {
            longitude = meOnMapViewModel?.longitude?.toDouble() ?: 0.0
            latitude = meOnMapViewModel?.latitude?.toDouble() ?: 0.0
        } catch (ex: NumberFormatException) {
            latitude = 0.0
        }

        val cLongitude: Double
        val cLatitude: Double

        // 0.0 on either axis is treated as "no stored coordinate", so the device's last known
        // location is used instead.
        if (longitude != 0.0 && latitude != 0.0) {
            cLongitude = longitude
            cLatitude = latitude
        } else {
            // With no usable provider or no cached fix, both coordinates end up 0.0 and are bound
            // as "0.0".
            val loc = initLocationManager()
            cLongitude = loc?.longitude ?: 0.0
            cLatitude = loc?.latitude ?: 0.0

        }

        stepTwoViewModel?.bind(cLongitude.toString(), cLatitude.toString())

        // Tied to viewLifecycleOwner, so the observer is dropped with the view; it forwards every
        // field, including isNext, to the shared model.
        binding.viewModel?.observable?.observe(viewLifecycleOwner, Observer {
            meOnMapViewModel?.bindStepTwo(it.phone, it.email, it.website, it.facebook, it.cStringLongitude, it.cStringLatitude, it.isNext)
        })

        binding.run {
            this.locationClick.text = getLocationEvent()
            // LinkMovementMethod is what delivers taps to the ClickableSpans built in
            // getLocationEvent.
            this.locationClick.movementMethod = LinkMovementMethod.getInstance()

            this.useCurrentLocation.setOnClickListener {
                currentLocationUtils.clickAction()
            }
        }

        return binding.root
    }

    override fun onDestroy() {
        // onCreateView returns early when there is no activity, leaving the lateinit unset, so it
        // is checked before cleanup.
        if (::currentLocationUtils.isInitialized) {
            currentLocationUtils.destruct()
        }
        super.onDestroy()
    }

    /**
     * Builds one sentence with three blue, underlined segments; each ClickableSpan spans its whole
     * segment and calls a different way of choosing a location.
     */
    private fun getLocationEvent(): SpannableStringBuilder {
        val ssb = SpannableStringBuilder()
        ssb.append("You can ")

        val locationByName = SpannableString("enter Location Name")
        locationByName.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                didLocationByName()
            }
        }, 0, locationByName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        locationByName.setSpan(ForegroundColorSpan(Color.BLUE), 0, locationByName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        locationByName.setSpan(UnderlineSpan(), 0, locationByName.length, 0)

        ssb.append(locationByName)
        ssb.append(" and select location from list, also you can ")


        val googleLocationLink = SpannableString("enter Google Map link")
        googleLocationLink.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                didGoogleLink()
            }
        }, 0, googleLocationLink.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        googleLocationLink.setSpan(ForegroundColorSpan(Color.BLUE), 0, googleLocationLink.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        googleLocationLink.setSpan(UnderlineSpan(), 0, googleLocationLink.length, 0)

        ssb.append(googleLocationLink)
        ssb.append(" or change your location ")


        val locationChange = SpannableString("directly on Map")
        locationChange.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                didDirectlyFromMap()
            }
        }, 0, locationChange.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        locationChange.setSpan(ForegroundColorSpan(Color.BLUE), 0, locationChange.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        locationChange.setSpan(UnderlineSpan(), 0, locationChange.length, 0)

        ssb.append(locationChange)
        return ssb
    }

    private fun useCurrentLocation(latLng: LatLng) {
        val latitude = latLng.latitude
        val longitude = latLng.longitude

        stepTwoViewModel?.bind(latitude, longitude)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestCodeLocation) {
                // A missing extra yields -1.0; a null intent yields null for both values, and
                // those are passed to bind as they are.
                val latitude = data?.getDoubleExtra("keyLocationCoordinatesLatitude", -1.0)
                val longitude = data?.getDoubleExtra("keyLocationCoordinatesLongitude", -1.0)

                stepTwoViewModel?.bind(latitude, longitude)
            } else if (requestCode == requestCodeChangeCoordinates) {
                // Same keys that didDirectlyFromMap uses to send the starting point to
                // ChangeCoordinatesActivity.
                val latitude = data?.getDoubleExtra("key_lat", -1.0)
                val longitude = data?.getDoubleExtra("key_lon", -1.0)

                stepTwoViewModel?.bind(latitude, longitude)
            }
        }
        // Result of the location settings dialog shown by CurrentLocationUtils
        if(requestCode == 1004) {
            currentLocationUtils.onLocationSettingsResult(resultCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // permissions and grantResults are parallel arrays, so the same index pairs a permission
        // with its result; only fine location is forwarded to the helper.
        for (i in permissions.indices) {
            val permission = permissions[i]
            // ГЕОЛОКАЦИЯ
            if (permission == Manifest.permission.ACCESS_FINE_LOCATION) {
                currentLocationUtils.onPermissionsResponse(grantResults[i])
            }
        }
    }

    private fun didLocationByName() {
        val context = context ?: return
        val intent = Intent(context, DisplayLocationActivity::class.java)
        startActivityForResult(intent, requestCodeLocation)
    }

    private fun didGoogleLink() {
        val context = context ?: return
        // The callback gets either coordinates with a null link, which are bound to the step
        // model, or a non-null link, which is passed to showMessage instead.
        val customDialog = AlertDialogGoogleLink(context).create { latitude, longitude ,link ->
            if (link == null) {
                stepTwoViewModel?.bind(latitude, longitude)
            } else {
                showMessage(link)
            }

        }
        customDialog.show()
    }

    private fun didDirectlyFromMap() {
        val context = context ?: return

        val intent = Intent(context, ChangeCoordinatesActivity::class.java)
        // Starts the map at the coordinates currently held by the step model, or 0.0 for a null
        // string.
        val latitude = stepTwoViewModel?.cStringLatitude?.toDouble() ?: 0.0
        val longitude = stepTwoViewModel?.cStringLongitude?.toDouble() ?: 0.0

        intent.putExtra("key_lat", latitude)
        intent.putExtra("key_lon", longitude)
        // Zoom level 15 is sent alongside the coordinates for the map screen to open at.
        intent.putExtra("key_last_zoom", 15)

        startActivityForResult(intent, requestCodeChangeCoordinates)
    }

    /**
     * Returns the last cached fix, preferring GPS over network, or null when both providers are
     * disabled, neither has a fix, or the lookup is refused.
     */
    private fun initLocationManager(): Location? {
        val locationManager = ContextCompat.getSystemService(requireContext(), LocationManager::class.java)

        val isGPSEnabled = locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER)?: false
        val isNetworkEnabled = locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER)?: false

        // With neither provider enabled no lookup is attempted.
        if (!isGPSEnabled && !isNetworkEnabled) {
            return null
        } else {

            try {
                val l1 = locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                // A refusal on the network lookup still lets the GPS result, possibly null, be
                // returned.
                try {
                    val l2 = locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                    return l1 ?: l2
                } catch (e: SecurityException) {
                    e.printStackTrace()
                    return l1
                }
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
        }
        return null
    }
}
