/*
 * Runs the address step of a multi-step point editor: the user types street, city, region, zip and
 * a free-form full address, picks a country, and must give a latitude and longitude, then the step
 * is sent through Repository.MyArea with the stored access token. The shared viewModel is the hub.
 * Its LiveData fields feed the views through observers, and the map picker, the enter-location
 * screen, the map-link dialog, reverse geocoding and the current-location helper all write their
 * results into it. Every edit text re-validates on each change, and validData runs the same
 * validators in a fixed order. addInfoToViewModel copies the views back into the view model, and
 * saveStep sends a request built from it. Screens started with startActivityForResult report back
 * through onActivityResult, which tells them apart by request code.
 */
package zenrolor.fragments.create_xpoint

import activities.DisplayListActivity
import activities.DisplayLocationActivity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.mapbox.mapboxsdk.geometry.LatLng

import components.CustomTextWatcher

import constants.Constants

import entities.data.map.GeoCodeResponse2
import entities.enums.TypeList

import fragments.AlertDialogGoogleLink

import kotlin.Pair

import map.ChangeCoordinatesActivity

import net.talrolor.xmap.R

import utils.CurrentLocationUtils
import utils.Preference
import utils.Repository
import utils.RequestUtils
import utils.RxHelper

import zenrolor.enums.AddressSpanParts
import zenrolor.enums.LoadPage
import zenrolor.enums.StepType
import zenrolor.models.XPointAddress

/**
 * viewModel, xPointFragmentsListener, disposables, showMessage, toggleProgress and onError come
 * from XPointStepFragment. This class adds the address views, their validators and the handling of
 * returned results.
 */
class XPointStepAddressFragment : XPointStepFragment() {

    // ____________________________________ Vars _________________________________________-

    // ui
    private lateinit var etFullAddress: TextInputEditText
    /**
     * Each TextInputLayout wraps the edit text of the same field and is where that field's
     * validator puts or clears its error text.
     */
    private lateinit var layoutFullAddress: TextInputLayout
    private lateinit var etStreet: TextInputEditText
    private lateinit var layoutStreet: TextInputLayout
    private lateinit var etCity: TextInputEditText
    private lateinit var layoutCity: TextInputLayout
    private lateinit var etState: TextInputEditText
    private lateinit var layoutState: TextInputLayout
    private lateinit var etZip: TextInputEditText
    private lateinit var layoutZip: TextInputLayout
    /**
     * Country has no edit text. The chosen name lives only in txtSelectedCountry until
     * addInfoToViewModel copies it into the view model.
     */
    private lateinit var btnSelectCountry: MaterialButton
    private lateinit var txtSelectedCountry: MaterialTextView
    private lateinit var layoutLat: TextInputLayout
    private lateinit var etLat: TextInputEditText
    private lateinit var layoutLon: TextInputLayout
    private lateinit var etLon: TextInputEditText
    /**
     * Holds the sentence with three clickable phrases built by setSpannableAddressInfo.
     */
    private lateinit var txtAddressInfo: MaterialTextView

    /**
     * The container is the collapsible body, the header is the tap target that toggles it, and
     * imgExpandCollapse shows the matching icon.
     */
    private lateinit var containerAddressDetails: ConstraintLayout
    private lateinit var headerAddressDetails: ConstraintLayout
    private lateinit var imgExpandCollapse: AppCompatImageView

    /**
     * Tapping this text starts the flow run by currentLocationUtils; a found position comes back
     * through setCurrentLocation.
     */
    private lateinit var useCurrentLocation: MaterialTextView

    /**
     * Must agree with the container's visibility. It starts false because onCreateView hides the
     * container.
     */
    private var addressDetailsExpanded = false

    // dialogs result
    private val requestCodeDisplayCountries = 1408 // just a number
    /**
     * These codes only route results in onActivityResult, so each must differ from the others and
     * from the 1004 branch there.
     */
    private val requestCodeChangeCoordinates = 1009 // just a number
    /**
     * Also used by the first clickable phrase when it opens DisplayLocationActivity.
     */
    internal val requestCodeEnterLocation = 1902

    // configure
    override var containerId = R.id.container_x_point_address
    override var toolBarTitleResId = R.string.title_step_two
    override var stepType = StepType.ADDRESS
    /**
     * goNext reports stepNumber + 1 to the user, so with 1 here the saved message names step 2.
     */
    override var stepNumber = 1
    /**
     * Only appears in the log line written by onFailUpdateAddress.
     */
    override var className: String = XPointStepAddressFragment::class.java.simpleName

    // helpers
    private lateinit var currentLocationUtils: CurrentLocationUtils

    // ____________________________________ Override _____________________________________

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.layout_create_business_two_fragment,
            container,
            false
        )

        // findViews must run before anything that touches the lateinit views, such as listeners,
        // filters and click handlers. Otherwise an UninitializedPropertyAccessException is thrown.
        findViews(view)     // find views

        //current location
        currentLocationUtils = CurrentLocationUtils(this) {setCurrentLocation(it)}

        // The watchers attached here run on every keystroke. They also run when the observers in
        // onViewCreated call setText, so values coming from the view model are validated too.
        setEditListeners()  // set edit text listeners

        setSpannableAddressInfo()

        // Each filter allows one character past the maximum, so the validator's length > max
        // branch can actually be reached. With a maximum of 50, typing stops at 51 characters and
        // that field shows the max-characters error.
        etFullAddress.filters = arrayOf(InputFilter.LengthFilter(resources.getInteger(R.integer.max_full_address) + 1))
        etStreet.filters = arrayOf(InputFilter.LengthFilter(resources.getInteger(R.integer.max_x_point_street) + 1))
        etCity.filters = arrayOf(InputFilter.LengthFilter(resources.getInteger(R.integer.max_x_point_city) + 1))
        etState.filters = arrayOf(InputFilter.LengthFilter(resources.getInteger(R.integer.max_x_point_region) + 1))
        etZip.filters = arrayOf(InputFilter.LengthFilter(resources.getInteger(R.integer.max_x_point_zip) + 1))

        // Hidden here to match addressDetailsExpanded starting as false.
        containerAddressDetails.visibility = View.GONE
        headerAddressDetails.setOnClickListener{toggleAddressDetails(it)}
        btnSelectCountry.setOnClickListener{selectCountry(it)}
        // Replies from currentLocationUtils come back through onRequestPermissionsResult and
        // through request code 1004 in onActivityResult.
        useCurrentLocation.setOnClickListener { currentLocationUtils.clickAction() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The observers are tied to viewLifecycleOwner, so they stop with this view. Each one
        // writes a view-model value into its view, and because setText fires the text watchers,
        // each update also re-runs that field's validator.
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.also {
            viewModel.lat.observe(it) {etLat.setText(it.toString())}
            viewModel.lon.observe(it) {etLon.setText(it.toString())}
            viewModel.street.observe(it) {etStreet.setText(it)}
            viewModel.city.observe(it) {etCity.setText(it)}
            viewModel.state.observe(it) {etState.setText(it)}
            viewModel.zip.observe(it) {etZip.setText(it)}
            // The country goes to a plain text view, so it has no watcher and no validator.
            viewModel.country.observe(it) {txtSelectedCountry.text = it}
            viewModel.fullAddress.observe(it) {etFullAddress.setText(it)}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This branch handles the result of the map picker opened by openChangeCoordinates.
        if (requestCode == requestCodeChangeCoordinates && resultCode == Activity.RESULT_OK) {
            data?.also {
                // The user returned from map with new picked coordinates
                viewModel.lat.value = data.getDoubleExtra("key_lat", viewModel.lat.value ?: 0.0)
                viewModel.lon.value = data.getDoubleExtra("key_lon", viewModel.lon.value ?: 0.0)
                // lastZoom is sent by openChangeCoordinates and stored back here, so the next
                // launch receives the zoom from this one.
                viewModel.lastZoom = data.getIntExtra("key_last_zoom", viewModel.lastZoom)
                // Address parts are optional. When present, fillAddressParts overwrites country,
                // state, city and street.
                data.getParcelableExtra<XPointAddress>("key_address_parts")?.also { fillAddressParts(it) }
            }
        } else if (requestCode == this.requestCodeDisplayCountries && resultCode == Activity.RESULT_OK) {
            // Picked new country.
            val selectedCountry = data?.getStringExtra("key_result") ?: return
            // An empty result keeps the previous country. The new name reaches the view model only
            // when addInfoToViewModel runs.
            if (selectedCountry.isNotEmpty())
                txtSelectedCountry.text = selectedCountry
        }else if(requestCode == requestCodeEnterLocation && resultCode == Activity.RESULT_OK){
            // Returned from enter location screen with successfully entered location.
            data?.also {
                // get coordinates
                val lat = data.getDoubleExtra("keyLocationCoordinatesLatitude", 0.0)
                // Unlike the map-picker branch, missing coordinates here become 0.0 instead of
                // keeping the current values.
                val lon = data.getDoubleExtra("keyLocationCoordinatesLongitude", 0.0)
                // apply them
                viewModel.lat.value = lat
                viewModel.lon.value = lon
                // fill address parts if are present
                data.getParcelableExtra<XPointAddress>("key_address_parts")?.also { fillAddressParts(it) }
            }
        }else if(requestCode == 1004){
            // The result code is passed on unchanged to currentLocationUtils, and no data is read.
            currentLocationUtils.onLocationSettingsResult(resultCode)
        }
    }

    /**
     * Only entries for ACCESS_FINE_LOCATION are forwarded, each with the grant result at the same
     * index. Other permissions in the same answer are ignored, and the request code is not
     * checked.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        for (i in permissions.indices) {
            if (permissions[i] == Manifest.permission.ACCESS_FINE_LOCATION) {
                currentLocationUtils.onPermissionsResponse(grantResults[i])
            }
        }
    }

    override fun onDestroyView() {
        // free current location resources
        if (::currentLocationUtils.isInitialized) {
            // The isInitialized check avoids an UninitializedPropertyAccessException when
            // onCreateView never created the helper. The helper is released before super tears the
            // view down.
            currentLocationUtils.destruct()
        }

        // super
        super.onDestroyView()
    }

    // ____________________________________ Functions ____________________________________

    override fun validData(): Boolean {
        // The validators stop at the first failure. If the street is too long and latitude is
        // empty, only the street gets an error and focus, and latitude is checked only after the
        // street passes. The text validators request focus, but validLat and validLon do not.
        if (!validFullAddress()) return false
        if (!validStreet()) return false
        if (!validCity()) return false
        if (!validRegion()) return false
        if (!validZip()) return false
        if (!validLat()) return false
        if (!validLon()) return false
        return true
    }

    override fun saveStep() {
        // Without a context or a stored access token this returns silently, with no progress
        // indicator and no message.
        val context = this.context ?: return
        val token = Preference.getAccessToken(context) ?: return

        // goNext runs only inside the success callback of the request below.
        fun goNext(){
            // inform the step model about edit
            viewModel.wasEdited = true

            // call parent to update the step
            xPointFragmentsListener?.also {
                // message to user
                if(stepType == StepType.ADDRESS) {
                    // stepType stays ADDRESS in this class, so the location-change dialog is
                    // checked before the parent updates the step.
                    didChangeLocationMessage()
                }
                it.updateStep(stepType)
                // With stepNumber 1, the formatted message receives "2".
                val message = getString(R.string.changes_successfully_saved, (stepNumber + 1).toString())
                // The dialog, updateStep and this message all depend on xPointFragmentsListener
                // being set. wasEdited is set either way.
                showMessage(message)
            }
        }

        toggleProgress(LoadPage.SHOW_PROGRESS, getString(R.string.saving_step))
        // The body comes from the view model, not the edit texts. It contains whatever
        // addInfoToViewModel or the result handlers last stored there.
        val request = viewModel.getRequestBodyForStep(stepType)
        // The token is passed with an "appnettoken " prefix. The subscription goes into
        // disposables with this fragment's other requests.
        Repository.MyArea.createInstance(null, RequestUtils.customHttpClient)
            .editBusinessStepTwo("appnettoken $token", request)
            .compose(RxHelper().singleTransformer())
            .subscribe(
                {
                    // Progress is hidden before goNext shows its dialog and message. Failures go
                    // to onError instead.
                    toggleProgress(LoadPage.HIDE_PROGRESS)
                    goNext()
                },
                { onError(it) }
            ).also { disposables.add(it) }
    }

    override fun addInfoToViewModel() {
        // street
        viewModel.street.value = etStreet.text.toString()
        // city
        viewModel.city.value = etCity.text.toString()
        // state
        viewModel.state.value = etState.text.toString()
        // zip
        viewModel.zip.value = etZip.text.toString()
        // country
        viewModel.country.value = txtSelectedCountry.text.toString()
        // country Code
        viewModel.countryCode = xPointFragmentsListener?.getCountryCodeByName(viewModel.country.value ?: "") ?: ""
        // full address
        viewModel.fullAddress.value = etFullAddress.text.toString()
        // lat
        viewModel.lat.value = etLat.text.toString().toDouble()
        // lon
        viewModel.lon.value = etLon.text.toString().toDouble()
    }


    // ____________________________________ Private Functions ____________________________

    private fun findViews(
        view: View
    ) {
        // The IDs must exist in layout_create_business_two_fragment, or the cast assignment fails
        // when the first view is used.
        etFullAddress = view.findViewById(R.id.et_full_address)
        layoutFullAddress = view.findViewById(R.id.layout_full_address)
        etStreet = view.findViewById(R.id.et_street)
        layoutStreet = view.findViewById(R.id.txt_input_layout_street)
        etCity = view.findViewById(R.id.et_city)
        layoutCity = view.findViewById(R.id.txt_input_layout_city)
        etState = view.findViewById(R.id.et_state)
        layoutState = view.findViewById(R.id.txt_input_layout_state)
        etZip = view.findViewById(R.id.et_zip)
        layoutZip = view.findViewById(R.id.txt_input_layout_zip)
        btnSelectCountry = view.findViewById(R.id.btn_select_country)
        txtSelectedCountry = view.findViewById(R.id.txt_selected_country)
        layoutLat = view.findViewById(R.id.layout_latitude)
        etLat = view.findViewById(R.id.et_latitude)
        layoutLon = view.findViewById(R.id.layout_longitude)
        etLon = view.findViewById(R.id.et_longitude)
        txtAddressInfo = view.findViewById(R.id.txt_creating_address_info)
        containerAddressDetails = view.findViewById(R.id.container_address_details)
        headerAddressDetails = view.findViewById(R.id.header_address_details)
        imgExpandCollapse = view.findViewById(R.id.img_expand_collapse)
        useCurrentLocation = view.findViewById(R.id.use_current_location)
    }

    /**
     * Flips between collapsed and expanded while keeping the container visibility, the icon and
     * the flag in step. Without a context it returns before changing any of them, so the three
     * stay consistent.
     */
    private fun toggleAddressDetails(view: View) {
        val context = this.context ?: return
        if(addressDetailsExpanded) {
            // currently expanded, so we need to collapse
            containerAddressDetails.visibility = View.GONE
            imgExpandCollapse.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_expand))
            addressDetailsExpanded = false
        } else {
            // currently collapsed, so we need to expand
            containerAddressDetails.visibility = View.VISIBLE
            imgExpandCollapse.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_collapse))
            addressDetailsExpanded = true
        }
    }
    
    /**
     * The watchers only refresh error state. No typed value reaches the view model until
     * addInfoToViewModel. A field that grows too long also takes focus through its validator.
     */
    private fun setEditListeners() {
        etFullAddress.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                validFullAddress()
            }
        })
        etStreet.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                validStreet()
            }
        })

        etCity.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                validCity()
            }
        })

        etState.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                validRegion()
            }
        })

        etZip.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                validZip()
            }
        })

        etLat.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                validLat()
            }
        })

        etLon.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                validLon()
            }
        })
    }

    private fun setSpannableAddressInfo() {
        // Builds one ClickableSpan per phrase. FIRST opens the enter-location screen, SECOND opens
        // the map-link dialog, and THIRD opens the map picker through openChangeCoordinates.
        fun spannableLambda(type: AddressSpanParts): ClickableSpan {
            return object : ClickableSpan() {
                override fun onClick(view: View) {
                    when(type){

                        AddressSpanParts.FIRST -> {
                            // open the enter location screen
                            context?.also {
                                // The result comes back in onActivityResult under
                                // requestCodeEnterLocation.
                                val intent = Intent(it, DisplayLocationActivity::class.java)
                                startActivityForResult(intent, requestCodeEnterLocation)
                            }
                        }
                        AddressSpanParts.SECOND -> {
                            // ask for google maps link
                            context?.also{
                                // The callback gets either an error text, which is shown, or
                                // coordinates. Coordinates are stored in the view model, and
                                // updateAddress then reverse-geocodes them to fill the address
                                // parts.
                                AlertDialogGoogleLink(it).create{ latitude, longitude, error ->
                                    if(error != null) showMessage(error)
                                    else {
                                        viewModel.lat.value = latitude
                                        viewModel.lon.value = longitude
                                        updateAddress()
                                    }
                                }.show()
                            }

                        }
                        AddressSpanParts.THIRD -> {
                            openChangeCoordinates()
                        }
                    }
                }
            }
        }

        val addressSpan1 = getString(R.string.address_info_span_one)
        val addresSpan2 = getString(R.string.address_info_span_two)
        val addressSpan3 = getString(R.string.address_info_span_three)

        // The three phrases are inserted into the sentence as format arguments, so their positions
        // are found afterwards by searching the finished text.
        val string = getString(R.string.address_creating_details, addressSpan1, addresSpan2, addressSpan3)
        // indexOf gives the first occurrence. A phrase of length 8 that starts at index 12 gets a
        // span from 12 to 20.
        val startIndex1 = string.indexOf(addressSpan1)
        val startIndex2 = string.indexOf(addresSpan2)
        val startIndex3 = string.indexOf(addressSpan3)
        // SpannableString keeps the text fixed while spans are attached over its ranges.
        val spannable = SpannableString(string)
        spannable.setSpan(spannableLambda(AddressSpanParts.FIRST), startIndex1, startIndex1 + addressSpan1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(spannableLambda(AddressSpanParts.SECOND), startIndex2, startIndex2 + addresSpan2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(spannableLambda(AddressSpanParts.THIRD), startIndex3, startIndex3 + addressSpan3.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        txtAddressInfo.text = spannable
        // Without LinkMovementMethod the ClickableSpans would receive no taps. The transparent
        // highlight removes the colored background shown while a phrase is pressed.
        txtAddressInfo.movementMethod = LinkMovementMethod.getInstance()
        txtAddressInfo.highlightColor = Color.TRANSPARENT
    }

    /**
     * The map opens at the typed coordinates when both pass validation, and otherwise at the
     * view-model values, with 0.0 for either one missing. The check has a side effect: latitude
     * "abc" gets the wrong-format error, and the map opens at the stored coordinate.
     */
    internal fun openChangeCoordinates() {
        val context = this.context ?: return

        // choose the values for origin coordinates based on valid flag for each coordinate
        val pair = if(validLat() && validLon()) {
            // get the values from the edit text views
            val latitude = etLat.text.toString().toDouble()
            val longitude = etLon.text.toString().toDouble()
            Pair(latitude, longitude)
        } else {
            // get the values from the viewmodel
            val latitude = viewModel.lat.value ?: 0.0
            val longitude = viewModel.lon.value ?: 0.0
            Pair(latitude, longitude)
        }

        val intent = Intent(context, ChangeCoordinatesActivity::class.java)
        intent.putExtra("key_lat", pair.first)
        intent.putExtra("key_lon", pair.second)
        intent.putExtra("key_last_zoom", viewModel.lastZoom)
        // The picked result is handled by the first branch of onActivityResult.
        startActivityForResult(intent, requestCodeChangeCoordinates)
    }

    /**
     * Writes both the edit texts and the view model. The observers then set the same text again,
     * which re-runs the coordinate validators.
     */
    private fun setCurrentLocation(it: LatLng){
        etLat.setText(it.latitude.toString())
        etLon.setText(it.longitude.toString())
        viewModel.lat.value = it.latitude
        viewModel.lon.value = it.longitude
    }

    /**
     * Nothing opens without a context, without a listener, or with an empty list. The safe cast
     * lets only an ArrayList through, so any other List type also opens nothing.
     */
    private fun selectCountry(view: View) {
        val context = this.context ?: return
        val countryList = xPointFragmentsListener?.getCountryList()
        if(countryList == null || countryList.isEmpty()) return

        // open activity with country list
        (countryList as? ArrayList<String>)?.also {
            val intent = Intent(context, DisplayListActivity::class.java)
            intent.putStringArrayListExtra("key_data_source_v1", it)
            intent.putExtra("key_type_list", TypeList.NORMAL.toString())
            intent.putExtra("key_title", "Select Country")
            // The chosen name comes back under "key_result" in onActivityResult.
            startActivityForResult(intent, this.requestCodeDisplayCountries)
        }
    }


    // _______________________________________ Update Address _____________________________________________

    internal fun updateAddress(){
        // Both coordinates must be set, or no request is made.
        val lat = viewModel.lat.value ?: return
        val lon = viewModel.lon.value ?: return
        // A failure is only logged, so the address fields keep their previous values.
        Repository.tiles()
            .reverseGeoCoding(lat, lon)
            .compose(RxHelper().singleTransformer())
            .subscribe({onSuccessUpdateAddress(it)}, {onFailUpdateAddress(it)}) .also { disposables.add(it) }
    }

    private fun onSuccessUpdateAddress(response: GeoCodeResponse2){
        // An empty result leaves every field untouched. Otherwise only the first feature is used.
        if(response.features.isEmpty()) return
        val props = response.features.first().properties
        // The zip argument is "", but fillAddressParts never writes zip, so the typed zip is kept.
        val addressParts = XPointAddress(props.street, props.locality, props.region, "", props.country)
        fillAddressParts(addressParts)
    }

    private fun onFailUpdateAddress(error: Throwable){
        Log.e(Constants.GLOBAL_TAG, "${className}.onFailUpdateAddress, ${error.localizedMessage}")
    }

    /**
     * Null parts become "", so a missing city clears the old city instead of keeping it. Zip and
     * full address are never touched. Every assignment reaches the views through the observers.
     */
    private fun fillAddressParts(addressParts: XPointAddress){
        viewModel.country.value = addressParts.country ?: ""
        viewModel.state.value = addressParts.state ?: ""
        viewModel.city.value = addressParts.city ?: ""
        viewModel.street.value = addressParts.street ?: ""
    }

    // _________________________ How To Edit Data Functions ______________________________________

    private fun validFullAddress(): Boolean {
        // The five text validators share this pattern: empty is valid because the field is
        // optional, longer than the resource maximum sets an error and takes focus, and anything
        // else clears the error.
        val data = etFullAddress.text ?: ""
        val maxChars = resources.getInteger(R.integer.max_full_address)
        return when {
            data.isEmpty() -> {
                // valid since the data is not required
                layoutFullAddress.error = null
                true
            }
            // Exactly maxChars characters still passes. One more, which the filter set in
            // onCreateView allows, fails.
            data.length > maxChars -> {
                layoutFullAddress.error = getString(R.string.max_numbers_of_characters, maxChars.toString())
                etFullAddress.requestFocus()
                false
            }
            else -> {
                // valid
                layoutFullAddress.error = null
                true
            }
        }
    }

    /**
     * Same rules as validFullAddress, using the street maximum.
     */
    private fun validStreet(): Boolean {
        val data = etStreet.text ?: ""
        val maxChars = resources.getInteger(R.integer.max_x_point_street)
        return when {
            data.isEmpty() -> {
                // valid since street is not required
                layoutStreet.error = null
                true
            }
            data.length > maxChars -> {
                layoutStreet.error = getString(R.string.max_numbers_of_characters, maxChars.toString())
                etStreet.requestFocus()
                false
            }
            else -> {
                // valid
                layoutStreet.error = null
                true
            }
        }
    }

    /**
     * Same rules as validFullAddress, using the city maximum.
     */
    private fun validCity(): Boolean {
        val data = etCity.text ?: ""
        val maxChars = resources.getInteger(R.integer.max_x_point_city)
        return when {
            data.isEmpty() -> {
                // valid since city is not required
                layoutCity.error = null
                true
            }
            data.length > maxChars -> {
                layoutCity.error = getString(R.string.max_numbers_of_characters, maxChars.toString())
                etCity.requestFocus()
                false
            }
            else -> {
                // valid
                layoutCity.error = null
                true
            }
        }
    }

    /**
     * Same rules for the field called state, using the region maximum.
     */
    private fun validRegion(): Boolean {
        val data = etState.text ?: ""
        val maxChars = resources.getInteger(R.integer.max_x_point_region)
        return when {
            data.isEmpty() -> {
                // valid since Region is not required
                layoutState.error = null
                true
            }
            data.length > maxChars -> {
                layoutState.error = getString(R.string.max_numbers_of_characters, maxChars.toString())
                etState.requestFocus()
                false
            }
            else -> {
                // valid
                layoutState.error = null
                true
            }
        }
    }

    /**
     * Same rules for the zip, using the zip maximum.
     */
    private fun validZip(): Boolean {
        val data = etZip.text ?: ""
        val maxChars = resources.getInteger(R.integer.max_x_point_zip)
        return when {
            data.isEmpty() -> {
                // valid since zip is not required
                layoutZip.error = null
                true
            }
            data.length > maxChars -> {
                layoutZip.error = getString(R.string.max_numbers_of_characters, maxChars.toString())
                etZip.requestFocus()
                false
            }
            else -> {
                // valid
                layoutZip.error = null
                true
            }
        }
    }

    /**
     * Latitude is required. Empty, unparsable and out-of-range text each set their own error and
     * return false. The integer bounds from resources are compared as Doubles, inclusive at both
     * ends.
     */
    private fun validLat(): Boolean {
        val data = etLat.text ?: ""
        return when {
            data.isEmpty() -> {
                // lat is required
                layoutLat.error = getString(R.string.required_field)
                false
            }
            else -> {
                try {
                    // we have a number
                    val number = data.toString().toDouble()
                    // check validity
                    val min = resources.getInteger(R.integer.min_latitude).toDouble()
                    val max = resources.getInteger(R.integer.max_latitude).toDouble()
                    if(!(number >= min && number <= max)) {
                        // not in range
                        layoutLat.error = getString(R.string.value_should_be_in_range, min.toString(), max.toString())
                        false
                    } else {
                        // in range
                        layoutLat.error = null
                        true
                    }
                } catch (e: NumberFormatException) {
                    // Text such as "12,5" or "1.2.3" fails parsing and lands here.
                    layoutLat.error = getString(R.string.wrong_number_format)
                    false
                }
            }
        }
    }

    /**
     * Mirrors validLat with the longitude bounds and the longitude views.
     */
    private fun validLon(): Boolean {
        val data = etLon.text ?: ""
        return when {
            data.isEmpty() -> {
                // lon is required
                layoutLon.error = getString(R.string.required_field)
                false
            }
            else -> {
                try {
                    // we have a number
                    val number = data.toString().toDouble()
                    // check validity
                    val min = resources.getInteger(R.integer.min_longitude).toDouble()
                    val max = resources.getInteger(R.integer.max_longitude).toDouble()
                    if(!(number >= min && number <= max)) {
                        // not in range
                        layoutLon.error = getString(R.string.value_should_be_in_range, min.toString(), max.toString())
                        false
                    } else {
                        // in range
                        layoutLon.error = null
                        true
                    }
                } catch (e: NumberFormatException) {
                    layoutLon.error = getString(R.string.wrong_number_format)
                    false
                }
            }
        }
    }

    /**
     * Compares the coordinate from xPointFragmentsListener with the view model using exact Double
     * equality, so 10.0 against 10.00001 shows the dialog. With no listener the left side is null,
     * and it matches only if the stored value is also null.
     */
    internal fun didChangeLocationMessage() {
        val originalCoordinate = xPointFragmentsListener?.getPointCoordinate()
        val enteredLat = viewModel.lat.value
        val enteredLon = viewModel.lon.value
        if(originalCoordinate?.first == enteredLat && originalCoordinate?.second == enteredLon)
            return

        // else notify user
        context?.also {
            // The dialog only informs. Its OK button does nothing beyond closing it.
            MaterialAlertDialogBuilder(it)
                .setTitle(R.string.title_info)
                .setMessage(R.string.xpoint_update_location)
                .setPositiveButton(android.R.string.ok) { _, _ -> }
                .setCancelable(true)
                .show()
        }
    }
}
