/*
 * Hosts a Mapbox map inside a permission-aware fragment, shows the user's position on it, and
 * turns the map centre into an address line for subclasses. onViewCreated finds the MapView and
 * asks for the map asynchronously. onMapReady stores the MapboxMap and loads the style, and most
 * later methods return early until that style is fully loaded. showUserLocation and
 * enableLocationComponent call each other through permission callbacks: one activates the location
 * component, the other decides whether to show the user, poll the location engine, or ask for
 * location settings. updateAddress reverse-geocodes the camera centre and reports the text through
 * fillAddressLine.
 */
package map.models

import android.content.DialogInterface
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.gson.Gson
import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineRequest
import com.mapbox.android.core.location.LocationEngineResult
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.OnCameraTrackingChangedListener
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style

import constants.Constants

import discover.DiscoverViewModel

import entities.data.map.CustomProperty
import entities.data.map.GeoCodeResponse2
import entities.enums.Permissions

import extensions.getCenter
import extensions.getZoom
import extensions.isLocationProviderEnabled

import fragments.MapCenterFragment
import fragments.PermissionFragment

import io.reactivex.disposables.Disposable

import map.MapFragment

import eltavex.repository.MeOnMapLocationManager

import net.talrolor.xmap.R

import utils.MessageUtils
import utils.Preference
import utils.Repository
import utils.RxHelper

import zenrolor.models.XPointAddress

/**
 * Subclasses supply mapLayoutId, showUser and fillAddressLine. They must also implement
 * onStyleLoaded and onMoveEnd, because this abstract class takes on Style.OnStyleLoaded and
 * MapboxMap.OnMoveListener without overriding those methods.
 */
abstract class MapFragmentBase :
    PermissionFragment(),
    OnMapReadyCallback,
    Style.OnStyleLoaded,
    MapboxMap.OnMoveListener,
    OnCameraTrackingChangedListener,
    MapCenterFragment.IOnAddressClicked
{
    //paramaters
    var mapView: MapView? = null
        protected set

    // Both address fields are cleared when a lookup starts and filled only by a geocoding result
    // that has features. They stay null while a lookup is pending, after a failure, or after an
    // empty result.
    protected var addressParts: XPointAddress? = null
    protected var lastXPointAddress: CustomProperty? = null
    // Held so a newer lookup or onDestroyView can cancel the pending request.
    private var addressDisposable: Disposable? = null

    protected var mapBoxMap: MapboxMap? = null
    // Refreshed from Preference on each permitted showUserLocation call, and set to true when the
    // user accepts the enable-location dialog.
    private var isShowingLocationEnabled = true
    private var mode = MapFragment.LocationMode.LOCATION_POINT
    protected fun isShowingLocationEnabled() = isShowingLocationEnabled
    protected fun setShowingLocationEnabled(enabled: Boolean) { isShowingLocationEnabled = enabled }
    protected fun getMode() = mode
    protected fun setMode(mode: MapFragment.LocationMode) { this.mode = mode }

    // True from the start of a location-engine request until removeEngineCallback runs. While it
    // is set, showUserLocation does not call showUser itself, and onDestroyView uses it to detach
    // the engine callback.
    private var locationRequestInProgress: Boolean = false
    // Counts engine callbacks that brought no location. It resets to zero whenever updates are
    // removed, so each new request gets a fresh allowance.
    private var locationFailCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Mapbox must be initialised with the token before a MapView is created. onCreate runs
        // before the view is inflated, so this comes first; with no context the initialisation is
        // skipped.
        context?.let {
            Mapbox.getInstance(it, getString(R.string.mapbox_token))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If mapLayoutId matches no MapView, mapView stays null and every lifecycle forward below
        // does nothing.
        mapView = view.findViewById(mapLayoutId)
        mapView?.onCreate(savedInstanceState)
        mapView?.getMapAsync(this)
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    override fun onStop() {
        super.onStop()
        mapView?.onStop()
    }

    // The address subscription and engine callback are released first, while mapBoxMap and its
    // location engine are still reachable, and only then is the MapView destroyed.
    override fun onDestroyView() {
        addressDisposable?.dispose()
        if (locationRequestInProgress) removeEngineCallback()
        super.onDestroyView()
        mapView?.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    // Passing this as the style callback means onStyleLoaded runs in the subclass once the style
    // URI has loaded.
    override fun onMapReady(mapBoxMap: MapboxMap) {
        this.mapBoxMap = mapBoxMap
        val mapStyle = Style.Builder().fromUri(getString(R.string.style_placing))
        this.mapBoxMap?.apply {
            setMaxZoomPreference(20.0)
            setStyle(mapStyle, this@MapFragmentBase)
            addOnMoveListener(this@MapFragmentBase)
            uiSettings.apply {
                isLogoEnabled = false
                isAttributionEnabled = false
                isCompassEnabled = false
            }
        }
    }

    // These listener callbacks are deliberately empty; only onMoveEnd, left to subclasses, carries
    // behaviour.
    override fun onMoveBegin(detector: MoveGestureDetector) { /* don`t use */ }

    override fun onMove(detector: MoveGestureDetector) { /* don`t use */ }

    override fun onCameraTrackingChanged(currentMode: Int) { /* don`t use */ }

    override fun onCameraTrackingDismissed() { /* don`t use */ }

    // Returns silently if the map, context or fully loaded style is missing. Otherwise it requests
    // fine location and acts on the result.
    fun showUserLocation() {
        val style = mapBoxMap?.style ?: return
        val context = context ?: return
        if (!style.isFullyLoaded) return

        val locationComponent = mapBoxMap?.locationComponent ?: return
        requestPermissions(arrayOf(Permissions.ACCESS_FINE_LOCATION)) { status ->
            if (status.justGranted) {
                // The ViewModel is scoped to the activity, so the forceUpdate flag set on a fresh
                // grant is seen by other fragments sharing that activity.
                val discoverVm = ViewModelProviders.of(requireActivity()).get(DiscoverViewModel::class.java)
                discoverVm.forceUpdate = true
            }

            // A non-empty showSettingsStr sends the user to settings instead of continuing. An
            // empty one means the normal granted or denied result applies.
            val permForSettings = status.showSettingsStr
            if (permForSettings.isNullOrEmpty()) {
                if (!status.granted) return@requestPermissions

                if (this@MapFragmentBase.context?.isLocationProviderEnabled == true) {
                    isShowingLocationEnabled = Preference.getLocationSetting(context)
                    val componentActive = locationComponent.isLocationComponentActivated
                                        && locationComponent.isLocationComponentEnabled

                    // With the provider on, there are three cases. The setting is on but the
                    // component is inactive: activate it, and enableLocationComponent comes back
                    // here. The setting is off: ask the user. Otherwise, show the user or wait for
                    // a fix.
                    when {
                        isShowingLocationEnabled && !componentActive -> {
                            enableLocationComponent(true)
                            mode = MapFragment.LocationMode.LOCATION_TRACKING
                        }
                        !isShowingLocationEnabled -> {
                            showMessageEnableLocation()
                            mode = MapFragment.LocationMode.LOCATION_LEAVE
                        }
                        else -> {
                            // With no cached fix, updates are requested every 300 ms on the main
                            // looper. engineCallBack then calls showUser on the first real
                            // location, so the request stays in progress until then.
                            if (locationComponent.lastKnownLocation == null) {
                                locationRequestInProgress = true
                                val request = LocationEngineRequest
                                    .Builder(300)
                                    .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                                    .build()
                                try {
                                    locationComponent.locationEngine?.requestLocationUpdates(request, engineCallBack, Looper.getMainLooper())
                                } catch (x: SecurityException) {
                                    Log.w(Constants.GLOBAL_TAG, "locationEngine, ${x.localizedMessage}")
                                }
                            } else {
                                // If an earlier engine request is still running, its callback will
                                // call showUser, so it is not called twice here.
                                if (!locationRequestInProgress) {
                                    showUser()
                                }
                            }
                        }
                    }
                } else {
                    // When the location provider is off, the Play Services settings check is used
                    // to offer turning it on.
                    locationSettingsRequest()
                }
            } else {
                showSettings(permForSettings)
            }
        }
    }

    abstract var mapLayoutId: Int
    open fun setLocationImage(resId: Int) {}
    abstract fun showUser()

    open fun onLocationPermissionNotGranted() {}
    open fun onHaveCoordinates(latitude: Double, longitude: Double) {}

    // The first result carrying a location stops updates and calls showUser. Each empty result or
    // failure is counted instead.
    private val engineCallBack = object : LocationEngineCallback<LocationEngineResult> {
        override fun onSuccess(result: LocationEngineResult?) {
            if (result?.lastLocation != null) {
                removeEngineCallback()
                showUser()
                return
            }
            locationFailCount++
            checkEngineFailCount()
        }

        override fun onFailure(exception: Exception) {
            locationFailCount++
            checkEngineFailCount()
        }
    }

    private fun checkEngineFailCount() {
        // For example, four empty results leave the count at 4, and a fifth failure reaches 5,
        // which removes the callback without ever calling showUser.
        if (locationFailCount >= 5) {
            removeEngineCallback()
        }
    }

    private fun removeEngineCallback() {
        locationFailCount = 0
        locationRequestInProgress = false
        mapBoxMap?.locationComponent?.locationEngine?.removeLocationUpdates(engineCallBack)
    }

    // Only the failure path is handled; when the settings already satisfy the high-accuracy
    // request (5000 ms interval, 1000 ms fastest), nothing further happens here.
    private fun locationSettingsRequest() {
        context?.let {
            val locationRequest = LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(5000)
                .setFastestInterval(1000)

            val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true)

            val result = LocationServices.getSettingsClient(it).checkLocationSettings(builder.build())
            result.addOnFailureListener { error -> onLocationError(error) }
        }
    }

    // RESOLUTION_REQUIRED opens the system dialog, with request code 1004 for the activity's
    // result. With no activity attached, the return exits this method. Other ApiException codes
    // and non-API errors fall back to a GPS hint message.
    private fun onLocationError(error: Exception) {
        if (error is ApiException){
            when (error.statusCode) {
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    try {
                        val rae = error as ResolvableApiException
                        rae.startResolutionForResult(activity ?: return, 1004)
                    } catch (e: IntentSender.SendIntentException) {
                        Log.e(Constants.GLOBAL_TAG, "Error displaying dialogBox", e)
                    }
                }
                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                    showMessage("Unable to turn on location service")
                }
                else -> {
                    showMessage(R.string.enable_gps_to_show_your_location)
                }
            }
        }else{
            showMessage(R.string.enable_gps_to_show_your_location)
        }
    }

    // Restores the camera from the bounds JSON stored in Preference. Missing or unparsable data is
    // logged and leaves the camera unchanged.
    fun mapBoxLastKnownLocation() {
        var position: CameraPosition? = null
        try {
            val pref = Preference.getLastKnownBounds(requireContext())
            if (pref != null) {
                position = Gson().fromJson(pref, CameraPosition::class.java)
            }
        } catch (x: Exception) {
            x.printStackTrace()
        }
        if (position != null) {
            mapBoxMap?.cameraPosition = position
        }
    }

    // Only the "off" icon is set here, also when there is no context; the "on" icon is set by
    // enableLocationComponent.
    fun checkProvider() {
        val ctx = context
        if (ctx == null || !ctx.isLocationProviderEnabled) {
            setLocationImage(R.drawable.icon_location_off)
        }
    }

    protected fun zoomToLocationDo(
        latLng: LatLng,
        zoomLevel: Double?,
        animated: Boolean,
        duration: Int,
        onAnimationEnd: (() -> Unit)? = null
    ) {
        // Zoom precedence is the explicit level, then the map's current zoom, then 15.0. For
        // example, a null zoomLevel with the map at 12.0 keeps 12.0, and with no map it uses 15.0.
        val zoom = zoomLevel ?: mapBoxMap?.getZoom() ?: 15.0
        val position = CameraPosition.Builder()
            .zoom(zoom)
            .target(latLng)
            .build()

        // onAnimationEnd runs only for animated moves that finish. A cancelled animation or a
        // non-animated jump never calls it.
        if (animated && onAnimationEnd != null) {
            val callback = object : MapboxMap.CancelableCallback {
                override fun onFinish() {
                    onAnimationEnd()
                }

                override fun onCancel() { /* don`t use */ }
            }
            val update = CameraUpdateFactory.newCameraPosition(position)
            mapBoxMap?.animateCamera(update, duration, callback)
        } else {
            if (animated) {
                val update = CameraUpdateFactory.newCameraPosition(position)
                mapBoxMap?.animateCamera(update, duration)
            } else {
                mapBoxMap?.cameraPosition = position
            }
        }
    }

    // Stops early without a context or a fully loaded style. If permission is currently denied,
    // the saved camera position is applied before the permission prompt appears.
    fun enableLocationComponent(showUser: Boolean) {
        val context = context ?: return
        val style = mapBoxMap?.style ?: return
        if (!style.isFullyLoaded) return
        if (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            mapBoxLastKnownLocation()
        }
        requestPermissions(arrayOf(Permissions.ACCESS_FINE_LOCATION)) { status ->
            val permForSettings = status.showSettingsStr
            if (permForSettings.isNullOrEmpty()) {
                // On denial, subclasses are notified through onLocationPermissionNotGranted and
                // nothing is activated.
                if (!status.granted) {
                    onLocationPermissionNotGranted()
                    return@requestPermissions
                }

                mapBoxMap?.locationComponent?.also {
                    // Activate the LocationComponent to show the user's location
                    it.activateLocationComponent(
                        LocationComponentActivationOptions
                            .builder(context, style)
                            .build()
                    )

                    // Enable the location component if the user's permission to access their location is granted
                    it.isLocationComponentEnabled = true

                    // Add the camera tracking listener. Fires if the map camera is manually moved.
                    it.addOnCameraTrackingChangedListener(this@MapFragmentBase)

                    // An accuracy alpha of 0 makes the accuracy circle around the puck invisible.
                    val options = it.locationComponentOptions
                        .toBuilder()
                        .accuracyAlpha(0f)
                        .build()
                    it.applyStyle(options)

                    setLocationImage(R.drawable.icon_location_on)

                    MeOnMapLocationManager.onStartLocationUpdateApplication(this@MapFragmentBase.context)

                    // Calling showUserLocation now finds the component active and reaches its
                    // show-or-poll branch.
                    if (showUser) showUserLocation()
                }
            } else {
                showSettings(permForSettings, null)
            }
        }
    }

    // Nothing changes when the map or its centre is unavailable, so the previous address fields
    // are kept in that case.
    fun updateAddress() {
        mapBoxMap?.getCenter()?.apply {
            addressParts = null
            lastXPointAddress = null
            // An earlier lookup still running is dropped, so its late answer can't overwrite this one's.
            addressDisposable?.dispose()
            addressDisposable = Repository.tiles()
                .reverseGeoCoding(this.latitude, this.longitude)
                .compose(RxHelper().singleTransformer())
                .subscribe({ onSuccessUpdateAddress(it) },{ onFailUpdateAddress(it) })
        }
    }

    // An empty feature list falls back to the coordinate text. Otherwise only the first feature is
    // used.
    private fun onSuccessUpdateAddress(response: GeoCodeResponse2) {
        if (response.features.isEmpty()) {
            fillAddressLine(getAddressByCoordinates())
        } else {
            response.features.first().properties.apply {
                addressParts = XPointAddress(
                    street = this.street,
                    city = this.locality,
                    state = this.region,
                    country = this.country
                )
                lastXPointAddress = CustomProperty(
                    null,
                    null,
                    null,
                    this.street,
                    this.label,
                    this.region,
                    this.locality,
                    this.country,
                    this.country_a
                )
                // A non-empty label is shown as it is. Country, region and street are joined only
                // when the label is missing or empty.
                val label = this.label
                if (!label.isNullOrEmpty()) {
                    fillAddressLine(label)
                } else {
                    val country = this.country ?: ""
                    val district = this.region ?: ""
                    val street = this.street ?: ""
                    // Separators go only between non-empty parts. For example, country "Spain", region
                    // "Madrid" and street "Gran Vía" give "Spain, Madrid, Gran Vía".
                    val addressBuilder = StringBuilder().apply {
                        append(country)
                    }.also {
                        val cc = it.toString()
                        if (district.isNotEmpty()) {
                            if (cc.isNotEmpty()) it.append(", ")
                            it.append(district)
                        }
                        val dd = it.toString()
                        if (street.isNotEmpty()) {
                            if (dd.isNotEmpty()) it.append(", ")
                            it.append(street)
                        }
                    }
                    fillAddressLine(addressBuilder.toString())
                }
            }
        }
    }

    // A failed lookup still gives the user the coordinates, so the address line is never left
    // stale.
    private fun onFailUpdateAddress(error: Throwable) {
        fillAddressLine(getAddressByCoordinates())
        Log.e(Constants.GLOBAL_TAG, "onFailUpdateAddress, ${error.localizedMessage}")
    }

    // Returns an empty string when the map or centre is missing. For example, a centre at 40.4,
    // -3.7 gives "lat. = 40.4\nlon. = -3.7".
    private fun getAddressByCoordinates(): String {
        var addressLine = ""
        mapBoxMap?.getCenter()?.apply {
            addressLine = "lat. = ${this.latitude}\n" + "lon. = ${this.longitude}"
        }
        return addressLine
    }

    abstract fun fillAddressLine(text: String)

    // Shown when the stored location setting is off. Accepting saves the setting as on, resets the
    // mode to LOCATION_POINT and reactivates the component; any other button only dismisses the
    // dialog.
    private fun showMessageEnableLocation() {
        context?.also { context ->
            val msg = getString(R.string.enable_location_options)
            MessageUtils.showAlert(
                context,
                message = msg,
                negativeButton = R.string.cancel,
                listener = DialogInterface.OnClickListener { di, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        Preference.setLocationSetting(context, true)
                        isShowingLocationEnabled = true
                        mode = MapFragment.LocationMode.LOCATION_POINT
                        enableLocationComponent(true)
                    } else {
                        di.dismiss()
                    }
                }
            )
        }
    }
}
