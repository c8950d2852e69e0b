/*
 * Obtains the device's current position for a fragment and hands it to a callback as a LatLng once
 * permission, location settings and a fix are all in place. It starts CurrentLocationService and
 * listens for its broadcasts, which update the availability flag and, on an update, deliver the
 * service's stored location if a request is pending. clickAction marks a request as pending and
 * walks through the checks; the settings check runs asynchronously and re-enters clickAction on
 * success. The hosting fragment has to forward permission and settings-dialog results to
 * onPermissionsResponse and onLocationSettingsResult, and call destruct to unregister the receiver
 * and tell the service to stop updating.
 */
package utils

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.mapbox.mapboxsdk.geometry.LatLng
import fragments.BaseFragment
import net.talrolor.xmap.R
import services.CurrentLocationService

/**
 * Registers its receiver and starts the service as soon as it is constructed, so the fragment must
 * already be attached; requireActivity and requireContext throw otherwise.
 */
class CurrentLocationUtils constructor(
    private val baseFragment: BaseFragment,
    private val callback:(latLng: LatLng) -> Unit
) {
    /**
     * Marks a pending request for the location; cleared once a location is delivered or the
     * settings dialog is declined.
     */
    private var isClicked = false
    /**
     * Set and cleared by the service's availability broadcasts, and also set after an update is
     * delivered.
     */
    private var isLocationAvailable = false
    /**
     * True only after the most recent settings check succeeded; it gates both clickAction and
     * delivery from broadcasts.
     */
    private var isLocationSettings = false

    /**
     * Covers the three service actions that the receiver handles.
     */
    private val intentFilter: IntentFilter = IntentFilter().apply {
        addAction(CurrentLocationService.locationAvailableAction)
        addAction(CurrentLocationService.locationDisableAction)
        addAction(CurrentLocationService.locationUpdateAction)
    }

    private val locationAvailableReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // A broadcast without an action is ignored.
            when (intent?.action ?: return) {
                CurrentLocationService.locationAvailableAction -> isLocationAvailable = true;
                CurrentLocationService.locationDisableAction -> isLocationAvailable = false
                CurrentLocationService.locationUpdateAction -> {
                    // Updates deliver only while a request is pending and settings are satisfied;
                    // otherwise the fix stays in the service for a later clickAction to read.
                    if (!isClicked || !isLocationSettings) return
                    // If the service has no stored location yet, the flags are left as they are,
                    // so the request stays pending for the next update.
                    CurrentLocationService.location?.let {
                        callback.invoke(LatLng(it.latitude, it.longitude))
                    } ?: return
                    isLocationAvailable = true
                    // Clearing the flag stops later updates from calling the callback until the
                    // next clickAction.
                    isClicked = false
                }
                else -> isLocationAvailable = false
            }
        }
    }

    init {
        baseFragment.requireActivity().registerReceiver(locationAvailableReceiver, intentFilter)
        baseFragment.requireContext().startService(
            Intent(
                baseFragment.requireContext(),
                CurrentLocationService::class.java
            )
        )
        // An early settings check fills isLocationSettings before any click; because isClicked is
        // still false, a failure here shows no dialog.
        locationSettingsRequest()
    }

    fun destruct() {
        // Call this only once: unregistering a receiver that is no longer registered throws
        // IllegalArgumentException.
        baseFragment.requireActivity().unregisterReceiver(locationAvailableReceiver)
        Intent(baseFragment.requireContext(), CurrentLocationService::class.java).apply {
            // Sends the service a start intent carrying a boolean extra set to true, instead of
            // calling stopService.
            putExtra(
                "com.google.android.gms.location.sample.locationupdatesforegroundservice.EXTRA_STOP_UPDATELOCATION",
                true
            )
            baseFragment.requireContext().startService(this)
        }
    }

    //permission flow
    fun onPermissionsResponse(grand: Int) {
        // Treats any non-negative value as granted; PERMISSION_GRANTED is 0 and PERMISSION_DENIED
        // is -1, so a raw grant result can be passed straight in.
        if (grand >= 0) {
            //restart the location service
            baseFragment.requireActivity()
                .stopService(
                    Intent(
                        baseFragment.requireContext(),
                        CurrentLocationService::class.java
                    )
                )
            baseFragment.requireContext()
                .startService(
                    Intent(
                        baseFragment.requireContext(),
                        CurrentLocationService::class.java
                    )
                )
            // Retrying through clickAction re-checks permission and settings with the request
            // marked as pending.
            clickAction()
        }

    }

    fun clickAction() {
        isClicked = true

        // Starts the service on every call; if it is already running, startService only delivers
        // another start command.
        baseFragment.requireContext().startService(
            Intent(
                baseFragment.requireContext(),
                CurrentLocationService::class.java
            )
        )

        val permissionState = ContextCompat.checkSelfPermission(
            baseFragment.requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        // Below API 23, permissions are granted at install time, so the runtime check is skipped.
        if (permissionState == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!isLocationSettings) {
                //location settings are not satisfied yet

                locationSettingsRequest()
                // Leaves isClicked set, so the success listener of the settings check re-enters
                // clickAction and finishes the request.
                return
            } else {
                // When no fix is available yet, isClicked stays true and the next update broadcast
                // delivers the location instead.
                if (isLocationAvailable && CurrentLocationService.location != null) {
                    CurrentLocationService.location?:return
                    with(CurrentLocationService.location!!){
                        //todo better use one place for get current location
                        callback.invoke(LatLng(latitude,longitude))
                    }
                    isClicked = false
                }
            }
        } else {
            // When the system reports that no rationale should be shown, the user is pointed to
            // settings instead of being asked; a new request is made only when a rationale is due.
            if (!baseFragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
                MessageUtils.showSettings(
                    msg = "Location permission is not granted",
                    view = baseFragment.view
                )
            else {

                // The grant result reaches the fragment's permission callback with request code 1,
                // not this class directly.
                baseFragment.requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    1
                )
            }
        }
    }

    /**
     * RESULT_OK re-runs the check, which on success resumes the pending request; any other result,
     * such as declining the dialog, drops the request.
     */
    fun onLocationSettingsResult(result: Int) {
        if (result == AppCompatActivity.RESULT_OK) {
            locationSettingsRequest()
        } else isClicked = false
    }

    /**
     * Asynchronously checks whether device settings satisfy a high-accuracy request with a 5000 ms
     * interval and a 1000 ms fastest interval; the listeners run later on the main thread.
     */
    private fun locationSettingsRequest() {
        val locationRequest = LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(5000)
            .setFastestInterval(1000)

        val locationSettingsRequest = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
            .setAlwaysShow(true)
            .build()
        LocationServices.getSettingsClient(baseFragment.requireContext())
            .checkLocationSettings(locationSettingsRequest)
            .addOnFailureListener {
                isLocationSettings = false
                // A failure during the startup probe stays silent; only a pending request brings
                // up the resolution dialog or a message.
                if (!isClicked) return@addOnFailureListener
                onLocationError(it)

            }.addOnSuccessListener {
                isLocationSettings = true
                // Re-entering clickAction is what completes a request that was waiting on
                // settings.
                if (isClicked) clickAction()
            }
    }

    /**
     * Maps a failed settings check to user feedback: a resolvable failure opens the system dialog,
     * and the others show a message.
     */
    private fun onLocationError(it: Exception) {
        when (it) {
            is ApiException -> {
                when (it.statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        try {
                            val rae = it as ResolvableApiException
                            // Launches the system dialog through the fragment with request code
                            // 1004; its result arrives in the fragment's onActivityResult and must
                            // be passed on to onLocationSettingsResult.
                            baseFragment.startIntentSenderForResult(
                                rae.resolution.intentSender,
                                1004,
                                null,
                                0,
                                0,
                                0,
                                null
                            )
                        } catch (sie: IntentSender.SendIntentException) {
                            // If the resolution cannot be launched, the failure is only logged and
                            // isClicked stays set.
                            Log.e(
                                constants.Constants.GLOBAL_TAG,
                                "Error displaying dialogBox",
                                sie
                            )
                        }
                    }
                    // This status means a dialog cannot fix the settings, so only a message is
                    // shown.
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                        baseFragment.showMessage("Unable to turn on location service")
                    }
                    else -> baseFragment.showMessage(R.string.enable_gps_to_show_your_location)
                }
            }
            else -> baseFragment.showMessage(R.string.enable_gps_to_show_your_location)
        }
    }
}
