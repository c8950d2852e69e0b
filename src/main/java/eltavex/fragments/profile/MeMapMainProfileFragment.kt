/*
 * Shows an existing profile in a bottom sheet and lets the user change its map visibility,
 * availability status and background location sending, or edit, promote, delete it or attach an
 * event to it. The profile is loaded from MeOnMapRepository on every start. onMeOnMap caches the
 * enabled flag, the status and the label, so views are rewritten only when these change. Before
 * sending, each action checks connectivity; when offline it records a MeMapMainProfileError in
 * profileError, and showDialog turns that into a matching message and then resets it. Server
 * failures go through onMeOnMapError, which closes the sheet for certain error codes and otherwise
 * shows a message.
 */
package eltavex.fragments.profile

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.widget.NestedScrollView

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.Task
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.mapbox.mapboxsdk.geometry.LatLng

import core.data.Reseller

import entities.enums.Permissions

import events.EnumCreateEditEventV2
import events.EventStepActivity

import fragments.PermissionFragment
import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.SupportBottomSheet

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.net.UnknownHostException
import java.util.NoSuchElementException

import eltavex.activities.MeOnMapEditProfile
import eltavex.fragments.profile.MeMapMainProfileError.ELTAVEX_ERROR_DEFAULT
import eltavex.fragments.profile.MeMapMainProfileError.ELTAVEX_ERROR_SEND_LOCATION_UPDATE
import eltavex.fragments.profile.MeMapMainProfileError.ELTAVEX_ERROR_STATUS
import eltavex.fragments.profile.MeMapMainProfileError.ELTAVEX_ERROR_VISIBLE_ON_MAP
import eltavex.models.MeOnMapM
import eltavex.repository.MeOnMapLocationManager
import eltavex.repository.MeOnMapRepository

import net.talrolor.xmap.R

import retrofit2.HttpException

import subscriptions.PermissionManager
import subscriptions.UserPermission

import utils.MessageUtils
import utils.Preference
import utils.RxHelper
import utils.Utils

private const val ARG_MEONMAP = "ARG_MEONMAP_ID"

class MeMapMainProfileFragment : PermissionFragment(), SupportBottomSheet {

    /**
     * Last loaded profile, or null before the first load. createEvent reads its coordinates and
     * business type.
     */
    private var details: MeOnMapM? = null

    /**
     * Profile id read from the arguments. While it is null, onStart returns before loading the
     * profile or wiring any button.
     */
    private var meOnMapId: String? = null

    private lateinit var meOnMapRepository: MeOnMapRepository

    private var disposables = CompositeDisposable()

    /**
     * Last enabled flag seen from the server. It starts false, so the visibility switch is written
     * only when a load reports a different value.
     */
    private var oldMeOnMapEnabled = false

    /**
     * True while the profile is available. It decides which of the two status buttons actually
     * sends a request.
     */
    private var oldMeOnMapStatus = false

    /**
     * Label last written to the business text view. It starts empty, so the first non-empty label
     * is always written.
     */
    private var oldFinalText: String? = ""

    /**
     * Set from each loaded profile's id, or empty when the load yields null. createEvent and promo
     * read it.
     */
    private var applicationId = ""

    private lateinit var scrollContent: NestedScrollView

    /**
     * Which action hit the offline check; showDialog reads it and then puts it back to
     * ELTAVEX_ERROR_DEFAULT.
     */
    private var profileError = ELTAVEX_ERROR_DEFAULT

    companion object {
        private const val ARG_ELTAVEX_ID = "ARG_MEONMAP_ID"

        /**
         * The id travels in the arguments bundle, so it is restored together with the fragment.
         */
        fun newInstance(meOnMapId: String) = MeMapMainProfileFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_ELTAVEX_ID, meOnMapId)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        meOnMapRepository = MeOnMapRepository(context.applicationContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws when a bundle exists without the id; with no bundle at all, the id
            // simply stays null.
            meOnMapId = it.getString(ARG_ELTAVEX_ID)!!
        }
        // Paired with unregisterReceiver in onDestroy. intentFilter and the receiver are property
        // initializers, so they already exist when onCreate runs even though they are declared
        // below it.
        requireActivity().registerReceiver(locationAvailableReceiver, intentFilter)
    }

    private val intentFilter = IntentFilter().apply {
        addAction("stop_update_intent_key")
    }

    /**
     * When a "stop_update_intent_key" broadcast arrives, it unchecks the send-location switch if
     * the view exists. It does not call stopLocationUpdate itself.
     */
    private val locationAvailableReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            view?.findViewById<SwitchMaterial>(R.id.switch_send_location)?.isChecked = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_me_map_profile, container, false)
        scrollContent = view.findViewById(net.talrolor.calldoctors.R.id.scroll_content)
        scrollContent.isNestedScrollingEnabled = savedInstanceState?.getBoolean("isNestedScrollingEnabled", true) ?: true
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isNestedScrollingEnabled", scrollContent.isNestedScrollingEnabled)
    }

    /**
     * Listeners are set on every start, so they bind again to a recreated view. A missing id or
     * activity skips both the load and the wiring. The local applicationId here is the argument
     * id, not the field that onMeOnMap sets.
     */
    override fun onStart() {
        super.onStart()
        val applicationId = meOnMapId ?: return
        val context = activity ?: return

        // onMeOnMapError is handed to the repository as a callback and is also used as the
        // subscriber's error handler.
        val observable = meOnMapRepository.meOnMapById(applicationId, this::onMeOnMapError).compose(RxHelper().observableTransformer())

        // The subscription is kept in disposables so that onStop clears it.
        disposables.add(observable.subscribe(Consumer { meonmap: MeOnMapM? -> onMeOnMap(meonmap) }, Consumer { t: Throwable -> onMeOnMapError(t) }))


        // By the time the click runs, the switch has already toggled, so isChecked is the
        // requested state. On success, didVisibleOnMapCheck still reverts the switch if the device
        // is offline. On failure, the switch is flipped back first and then checked, and the error
        // is passed to onMeOnMapError.
        view?.findViewById<SwitchMaterial>(R.id.switch_visible_on_map)?.setOnClickListener {
            profileError = ELTAVEX_ERROR_VISIBLE_ON_MAP
            meOnMapRepository.changeVisibleOnMap(requireView().findViewById<SwitchMaterial>(R.id.switch_visible_on_map).isChecked, applicationId).compose(RxHelper().observableTransformer()).subscribe(Consumer {
                didVisibleOnMapCheck(requireView().findViewById<SwitchMaterial>(R.id.switch_visible_on_map).isChecked)
            }, Consumer {
                requireView().findViewById<SwitchMaterial>(R.id.switch_visible_on_map).isChecked = !requireView().findViewById<SwitchMaterial>(R.id.switch_visible_on_map).isChecked
                didVisibleOnMapCheck(requireView().findViewById<SwitchMaterial>(R.id.switch_visible_on_map).isChecked)
                onMeOnMapError(it)
            })

        }

        requireView().findViewById<SwitchMaterial>(R.id.switch_send_location)?.setOnClickListener {
            profileError = ELTAVEX_ERROR_SEND_LOCATION_UPDATE
            didLocationUpdate(requireView().findViewById<SwitchMaterial>(R.id.switch_send_location).isChecked)
        }

        // The initial state comes from the flag that MeOnMapLocationManager keeps, not from the
        // server profile.
        requireView().findViewById<SwitchMaterial>(R.id.switch_send_location).apply {
            isChecked = MeOnMapLocationManager.getMeOnMapUpdateLocation(context)
        }

        requireView().findViewById<MaterialButton>(R.id.delete)?.setOnClickListener {
            deleteMeOnMap()
        }

        requireView().findViewById<MaterialButton>(R.id.edit)?.setOnClickListener {
            // The editor launch is passed as the block to PermissionManager.autoEvaluate for
            // MEONMAP_EDIT. It receives edit mode and the profile id under
            // ARGUMENT_KEY_ELTAVEX_MODE.
            PermissionManager.autoEvaluate(context, UserPermission.MEONMAP_EDIT) {
                val intent = Intent(context, MeOnMapEditProfile::class.java)
                intent.putExtra("ARGUMENT_KEY_EDIT_MODE", true)
                intent.putExtra("ARGUMENT_KEY_ELTAVEX_MODE", applicationId)
                startActivity(intent)
            }
        }

        requireView().findViewById<MaterialButton>(R.id.service_category)?.setOnClickListener {
            // meOnMapId!! is reached only after onStart has already returned for a null id.
            val controller = parentFragment as? BottomSheetController
            controller?.showFragment(
                MeOnMapProfileUserFragment.newInstance(meOnMapId!!, true)
            )
        }

        requireView().findViewById<MaterialButton>(R.id.promote)?.setOnClickListener {
            promo()
        }

        requireView().findViewById<MaterialButton>(R.id.create_event).also {
            it.setOnClickListener { createEvent() }
        }

        requireView().findViewById<MaterialButton>(R.id.btn_busy).also {
            it.setOnClickListener { didStatusAvailableDisable() }
        }

        requireView().findViewById<MaterialButton>(R.id.btn_available).also {
            it.setOnClickListener { didStatusAvailableEnable() }
        }
    }

    override fun onStop() {
        // clear rather than dispose keeps the same CompositeDisposable usable for the
        // subscriptions added at the next start.
        disposables.clear()
        super.onStop()
    }

    override fun onDestroy() {
        // Releases the receiver registered in onCreate and the repository built in onAttach.
        requireActivity().unregisterReceiver(locationAvailableReceiver)
        meOnMapRepository.close()
        super.onDestroy()
    }

    override fun appear() {
        scrollContent.isNestedScrollingEnabled = true
    }

    override fun leave() {
        scrollContent.isNestedScrollingEnabled = false
    }

    override fun getTitle(): String {
        return "Me on Map"
    }

    override fun showDivider() = true

    override fun canFinish() = true

    override fun caught(action: String, data: Bundle?) = Unit

    /**
     * When offline, shows the status dialog. When online, a request is sent only if the profile is
     * currently available, so pressing busy while already busy does nothing. The emitted value is
     * then tested: a NoSuchElementException value marks the profile busy, and any other value goes
     * to onMeOnMapError.
     */
    private fun didStatusAvailableDisable() {
        if (!checkInternetConnection()) {
            profileError = ELTAVEX_ERROR_STATUS
            showDialog()
            return
        }

        val meOnMapId = meOnMapId ?: return
        profileError = ELTAVEX_ERROR_STATUS
        if (oldMeOnMapStatus) {
            // status 1 marks the profile as busy
            meOnMapRepository.changeAvailableStatus(1, meOnMapId).compose(RxHelper().observableTransformer()).subscribe(Consumer {
                if (it is NoSuchElementException) {
                    didChangeMeOnMapStatus(false)
                } else {
                    onMeOnMapError(it)
                }
            }, Consumer { onMeOnMapError(it) })
        }
    }

    /**
     * Mirrors didStatusAvailableDisable. A request is sent only if the profile is currently busy,
     * and a NoSuchElementException value marks it available.
     */
    private fun didStatusAvailableEnable() {
        if (!checkInternetConnection()) {
            profileError = ELTAVEX_ERROR_STATUS
            showDialog()
            return
        }

        val meOnMapId = meOnMapId ?: return
        if (!oldMeOnMapStatus) {
            // status 0 marks the profile as available
            meOnMapRepository.changeAvailableStatus(0, meOnMapId).compose(RxHelper().observableTransformer()).subscribe(Consumer {
                if (it is NoSuchElementException) {
                    didChangeMeOnMapStatus(true)
                } else {
                    onMeOnMapError(it)
                }
            }, Consumer { onMeOnMapError(it) })
        }
    }

    /**
     * Turning the switch off stops updates at once, even when offline; offline then shows the
     * dialog and flips the switch back. With fine-location permission and location services on,
     * updates start or stop and the switch shows the outcome. Otherwise, only for a turn-on
     * request, the switch is unchecked and permission is requested. For example, with permission
     * granted but location off, the request returns granted, and because status1 is false,
     * showEnableLocationSetting runs. Turning off without permission just leaves updates stopped.
     */
    private fun didLocationUpdate(status: Boolean) {
        val context = context ?: return
        if (!status) {
            MeOnMapLocationManager.stopLocationUpdate(context)
        }
        val subscribe = if (checkInternetConnection()) status else {
            profileError = ELTAVEX_ERROR_SEND_LOCATION_UPDATE
            showDialog()
            requireView().findViewById<SwitchMaterial>(R.id.switch_send_location).isChecked = !status
            return
        }
        val permissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // status1 is read before the permission request, so the permission callback decides using
        // this earlier reading.
        val status1 = LocationManagerCompat.isLocationEnabled(locationManager)
        if (permissionStatus == PackageManager.PERMISSION_GRANTED && status1) {
            if (subscribe) {
                MeOnMapLocationManager.startLocationUpdate(context)
            } else {
                MeOnMapLocationManager.stopLocationUpdate(context)
            }
            requireView().findViewById<SwitchMaterial>(R.id.switch_send_location).isChecked = subscribe
        } else if (subscribe) {
            requireView().findViewById<SwitchMaterial>(R.id.switch_send_location).isChecked = false
            val permissions = arrayOf(
                Permissions.ACCESS_FINE_LOCATION
            )

            requestPermissions(
                permissions
            ) {
                when {
                    // A non-empty showSettingsStr wins over granted. If neither holds, the
                    // callback does nothing.
                    it.showSettingsStr.isNullOrEmpty().not() -> showSettings(it.showSettingsStr ?: "")
                    it.granted -> if (status1) didLocationUpdate(status) else showEnableLocationSetting()
                }
            }
        }
    }

    /**
     * Checks settings for a high-accuracy request at a 5000 ms interval and at most every 1000 ms,
     * with setAlwaysShow set. Only failures get a listener; success does nothing here.
     */
    private fun showEnableLocationSetting() {
        activity?.let {
            val locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(5000)
                .setFastestInterval(1000)
            val builder = LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest)
                    .setAlwaysShow(true)

            val task: Task<LocationSettingsResponse> = LocationServices.getSettingsClient(it).checkLocationSettings((builder.build()))

            task.addOnFailureListener { exception: Exception ->
                onLocationError(exception)
            }
        }
    }

    /**
     * A ResolvableApiException with RESOLUTION_REQUIRED opens the system resolution dialog under
     * request code 1004, whose result goes to the activity. Any other error shows a GPS snackbar.
     * Nothing is shown once the view is gone.
     */
    private fun onLocationError(error: Throwable) {
        view?.let {
            if (error is ResolvableApiException) {
                when (error.statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                        error.startResolutionForResult(activity, 1004)
                    else -> Snackbar.make(it, R.string.enable_gps_to_show_your_location, Snackbar.LENGTH_SHORT).show()
                }
            } else {
                Snackbar.make(it, R.string.enable_gps_to_show_your_location, Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Public entry that runs didLocationUpdate again as a turn-on request.
     */
    fun didRequestCodeLocation() {
        didLocationUpdate(true)
    }

    /**
     * Records the status first. True highlights the available button in green with white text and
     * turns busy white with grey text; false does the reverse, using red for busy. From API 23 on,
     * the getColor overload that takes a theme is used, and older versions use the one without a
     * theme.
     */
    private fun didChangeMeOnMapStatus(status: Boolean) {
        oldMeOnMapStatus = status
        if (status) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requireView().findViewById<MaterialButton>(R.id.btn_available).backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.holo_green_dark, null))
                requireView().findViewById<MaterialButton>(R.id.btn_busy).setTextColor(resources.getColor(R.color.gray3, null))
            } else {
                requireView().findViewById<MaterialButton>(R.id.btn_available).backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.holo_green_dark))
                requireView().findViewById<MaterialButton>(R.id.btn_busy).setTextColor(resources.getColor(R.color.gray3))
            }
            requireView().findViewById<MaterialButton>(R.id.btn_available).setTextColor(Color.WHITE)
            requireView().findViewById<MaterialButton>(R.id.btn_busy).backgroundTintList = ColorStateList.valueOf(Color.WHITE)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requireView().findViewById<MaterialButton>(R.id.btn_busy).backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.holo_red_light, null))
                requireView().findViewById<MaterialButton>(R.id.btn_available).setTextColor(resources.getColor(R.color.gray3, null))
            } else {
                requireView().findViewById<MaterialButton>(R.id.btn_busy).backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.holo_red_light))
                requireView().findViewById<MaterialButton>(R.id.btn_available).setTextColor(resources.getColor(R.color.gray3))
            }
            requireView().findViewById<MaterialButton>(R.id.btn_busy).setTextColor(Color.WHITE)
            requireView().findViewById<MaterialButton>(R.id.btn_available).backgroundTintList = ColorStateList.valueOf(Color.WHITE)
        }
    }

    /**
     * Acts only when offline, setting the switch to the opposite of state and showing the
     * visibility dialog.
     */
    fun didVisibleOnMapCheck(state: Boolean) {
        if (!checkInternetConnection()) {
            profileError = ELTAVEX_ERROR_VISIBLE_ON_MAP
            showDialog()
            requireView().findViewById<SwitchMaterial>(R.id.switch_visible_on_map).isChecked = !state
        }
    }

    /**
     * Returns false when there is no context or ConnectivityManager. Otherwise it uses
     * activeNetworkInfo, where connecting counts as connected.
     */
    private fun checkInternetConnection(): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false

        val isConnected: Boolean
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        isConnected = activeNetwork?.isConnectedOrConnecting == true
        return isConnected
    }

    /**
     * Coordinates and business type come from the last loaded profile. Before any load, the
     * coordinates extra is left out and the type is an empty string.
     */
    private fun createEvent() {
        val coordinates = details?.let {
            LatLng(it.lat, it.lon)
        }
        val i = Intent(context, EventStepActivity::class.java)
        i.putExtra("parent_id", applicationId)
        i.putExtra("parent_type", details?.businessType ?: "")
        i.putExtra("parent_title", "Me On Map")
        i.putExtra("mode", EnumCreateEditEventV2.CREATE_ATTACH.number)
        coordinates?.let {
            i.putExtra("parent_coordinates", it)
        }
        startActivity(i)
    }

    private fun promo() {
        val context = activity ?: return
        // The access token goes into the query string. The next path is already URL-encoded and
        // ends with the profile id, and any app handling ACTION_VIEW opens it.
        val uri = Uri.parse("https://myarea.example/home/appnettokenauth?token=" + Preference.getAccessToken(context) +
                "&nexturl=%2FMyXPoints%2FPromoteAppNet%2F" + applicationId)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = uri
        startActivity(intent)
    }

    private fun deleteMeOnMap() {
        // Every button dismisses the dialog; deletion runs only when the alert reports
        // BUTTON_NEGATIVE.
        val listener = DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                markMeOnMapDeleted()
            }
        }
        context?.let { context ->
            val question = context.resources.getString(R.string.meonmap_profile_remove_title)
            MessageUtils.showAlert(context, null, question, android.R.string.cancel, R.string.meonmap_profile_remove_remove, null, listener)
        } ?: return
    }

    private fun markMeOnMapDeleted() {

        val applicationId = meOnMapId ?: return
        val context = activity ?: return

        // On success, location updates are stopped before the sheet is hidden, so the deleted
        // profile stops receiving them.
        meOnMapRepository.deleteMeOnMap(applicationId).subscribe(Consumer {
            MeOnMapLocationManager.stopLocationUpdate(context)
            val controller = parentFragment as? BottomSheetController
            controller?.hideFragment()
        }, Consumer { t: Throwable ->
            onMeOnMapError(t)
        })
    }

    /**
     * meonmapStatus 0 shows the profile as available, and any other value shows it as busy. The
     * visibility switch changes only when the enabled flag differs from the cached one. Example:
     * two loads with meonmapEnabled true set the switch once.
     */
    private fun onMeOnMap(item: MeOnMapM?) {
        val context = this.context ?: return
        this.applicationId = item?.id ?: ""
        item?.let {
            it.account?.let { account ->
                if (account.meonmapEnabled != this.oldMeOnMapEnabled) {
                    this.oldMeOnMapEnabled = account.meonmapEnabled
                    requireView().findViewById<SwitchMaterial>(R.id.switch_visible_on_map)?.isChecked = account.meonmapEnabled
                }
                didChangeMeOnMapStatus(account.meonmapStatus == 0)
            }
        }
        item?.let stuff@{
            // When no Reseller service has a type equal to the subtype, the custom icon is shown
            // with the raw subtype, or "Other" when it is empty; in that case subtype!! throws if
            // the subtype is null. Otherwise the service name is shown with the icon for the
            // subtype.
            val service = Reseller.services().firstOrNull { service -> service.type == it.subtype } ?: run {
                val typeId = Utils.getMeOnMapTypeId(context, "custom")
                requireView().findViewById<AppCompatImageView>(R.id.meonmap_image_type)?.setImageDrawable(ContextCompat.getDrawable(context, typeId))
                val finalText: String = it.subtype!!.let {
                    if (it.isEmpty()) {
                        "Other"
                    } else {
                        it
                    }
                }
                // Written only on change: two loads with subtype "" write "Other" once.
                if (finalText != oldFinalText) {
                    oldFinalText = finalText
                    requireView().findViewById<MaterialTextView>(R.id.meonmap_text_business)?.text = finalText
                }
                return@stuff
            }
            val typeId = Utils.getMeOnMapTypeId(context, it.subtype)
            requireView().findViewById<AppCompatImageView>(R.id.meonmap_image_type)?.setImageDrawable(ContextCompat.getDrawable(context, typeId))
            val finalText: String = service.name

            if (finalText != oldFinalText) {
                oldFinalText = finalText
                requireView().findViewById<MaterialTextView>(R.id.meonmap_text_business)?.text = finalText
            }
        }
        // Updated last, and also set to null when the load yields null.
        details = item

    }

    /**
     * Reads an HttpException body as JSON. If it carries errorcode 200 or 112, the sheet is hidden
     * on the UI thread. Any body with an errorcode returns without a message.
     */
    fun onMeOnMapError(error: Throwable) {
        activity?.let { activity ->
            val json = (error as? HttpException)?.response()?.errorBody()?.string()
            json?.let {
                val gson = Gson()
                val jsonObject: JsonObject = try { gson.fromJson(json, JsonObject::class.java) } catch (e: Exception) { null } ?: return@let null
                if (jsonObject.has("errorcode")) {
                    if (jsonObject["errorcode"].asInt == 200 || jsonObject["errorcode"].asInt == 112) {
                        (activity)?.runOnUiThread {
                            val controller = parentFragment as? BottomSheetController
                            controller?.hideFragment()
                        }
                    }
                    return
                }
                // Like a missing or non-JSON body, this null falls through to the messages below.
                null
            } ?: run {
                // UnknownHostException gets the no-internet message; every other error gets the
                // generic one.
                if (error is UnknownHostException) {
                    showMessage(R.string.meonmap_no_internet)
                } else {
                    showMessage(R.string.consulting_balance_error)
                }
            }
        } ?: return
    }

    private fun showDialog() {

        // The when covers every MeMapMainProfileError value. After it, profileError is reset so
        // that the next offline dialog starts from the default.
        val message = when (profileError) {
            ELTAVEX_ERROR_VISIBLE_ON_MAP -> R.string.meonmap_no_internet_visibility
            ELTAVEX_ERROR_STATUS -> R.string.meonmap_no_internet_send_status
            ELTAVEX_ERROR_SEND_LOCATION_UPDATE -> R.string.meonmap_no_internet_send_location
            ELTAVEX_ERROR_DEFAULT -> R.string.meonmap_no_internet
        }
        profileError = ELTAVEX_ERROR_DEFAULT
        showDialog(message)
    }

    private fun showDialog(resource: Int) {
        showDialog(resources.getString(resource))
    }

    /**
     * Shows only a cancel button, which just dismisses the dialog; nothing is shown without a
     * context.
     */
    private fun showDialog(msg: String) {
        context?.let {
            val listener = DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }
            MessageUtils.showAlert(it, null, msg, android.R.string.cancel, null, null, listener)
        }
    }
}
