/*
 * Drives the first step of creating or editing a point feature: collecting a title, type,
 * description, origin coordinates, optional delivery destination and pickup time, and optional
 * cover image and video. onCreateView binds the views, restores values from the shared viewModel
 * when editing or copying, then loads the type list from a raw JSON resource and builds the
 * clickable address hints. The user's choices come back through onActivityResult, the location
 * helper and the MediaListener callbacks, and each writes into both the fields and viewModel. On
 * save, validData and addInfoToViewModel gate and copy the form into viewModel, and saveStep posts
 * a multipart form through the subclass's saveStep1. After the post succeeds, an optional video
 * upload runs, then the saved point's details are fetched and handed to the listener.
 */
package zenrolor.fragments.create_new_feature

import activities.DisplayListActivity

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.format.DateFormat
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Base64
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import contracts.requests.MyArea

import entities.enums.TypeList

import extensions.getRealPath
import extensions.toMaxSize

import fragments.cropper.CropperRatio

import io.reactivex.Single

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Callable

import map.ChangeCoordinatesActivity

import media.activities.VideoPlayerActivity
import media.fragments.MediaFragment
import media.fragments.MediaListener

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import utils.CurrentLocationUtils
import utils.FileUtil
import utils.Repository
import utils.RxHelper

import zenrolor.UploadVideoInfo
import zenrolor.UploadVideoUtils
import zenrolor.enums.AddressSpanParts
import zenrolor.enums.LoadPage
import zenrolor.fragments.create_xpoint.XPointStepFragment
import zenrolor.helpers.ImageCropManager
import zenrolor.interfaces.UploadVideoListener
import zenrolor.models.TypePresenter
import zenrolor.models.XPointDetails

/**
 * Subclasses supply the raw types resource, the title string, the save endpoint and the type error
 * message; everything else, including viewModel state, is shared through XPointStepFragment.
 */
abstract class CreateNewFeatureStep1Fragment : XPointStepFragment(), MediaListener, UploadVideoListener{

    /**
     * Tag under which the headless MediaFragment is added, so removeMediaFragment can find and
     * remove it later.
     */
    private val tagMedia = "tag_media"

    private lateinit var creatingAddressInfo: MaterialTextView
    private lateinit var creatingAddressDestInfo: MaterialTextView
    internal lateinit var selectedTypeText: MaterialButton
    internal lateinit var selectTypeButton: AppCompatImageView

    internal lateinit var coverImage: AppCompatImageView
    private lateinit var coverVideo: AppCompatImageView
    private lateinit var selectCoverImage: AppCompatImageView
    private lateinit var selectCoverVideo: AppCompatImageView
    internal lateinit var deleteImage: AppCompatImageView
    private lateinit var deleteVideo: AppCompatImageView
    private lateinit var titleInputLayout: TextInputLayout
    private lateinit var descriptionInputLayout: TextInputLayout
    private lateinit var latitudeLayout: TextInputLayout
    private lateinit var longitudeLayout: TextInputLayout
    private lateinit var latitudeDestLayout: TextInputLayout
    private lateinit var longitudeDestLayout: TextInputLayout

    private var alertVideoOptions: AlertDialog? = null

    private lateinit var titleInput: TextInputEditText
    internal lateinit var customTypeLayout: TextInputLayout
    internal lateinit var customTypeText: TextInputEditText
    private lateinit var descriptionInput: TextInputEditText
    internal lateinit var latitudeText: TextInputEditText
    internal lateinit var longitudeText: TextInputEditText
    internal lateinit var latitudeDestText: TextInputEditText
    internal lateinit var longitudeDestText: TextInputEditText

    private lateinit var useCurrentLocation: MaterialTextView
    private lateinit var useCurrentLocationDest: MaterialTextView
    private lateinit var deliveryGroup: Group
    private lateinit var pickupDateTxt: MaterialTextView
    private lateinit var pickupTimeTxt: MaterialTextView
    private lateinit var pickupLocationTxt: MaterialTextView
    private lateinit var pickupCal: Calendar
    /**
     * Decides which coordinate pair the current-location callback fills: true targets the
     * destination fields, false the origin fields. useCurrentLocation and the address spans set it
     * before each request.
     */
    private var isDestClicked: Boolean = false
    internal lateinit var currentLocationUtils: CurrentLocationUtils
    /**
     * Read from the "copy" argument; when true the form is prefilled like an edit, and stepSave
     * re-encodes the shown cover image.
     */
    internal var copy = false

    /**
     * Held only while a video upload runs, so clearUploadVideo can detach it from the lifecycle
     * afterwards.
     */
    private var uploadVideoUtils: UploadVideoUtils? = null

    /**
     * Background JPEG encode of a video frame used as the cover. saveStep and onClickDeleteImage
     * join it before they read or overwrite coverBase64.
     */
    private var coverEncodeThread: Thread? = null

    /**
     * typeCustomKey marks the free-text type, which shows customTypeLayout; a type in deliverTypes
     * turns on the destination and pickup fields, their validation and the extra form parts.
     */
    companion object{
        const val typeCustomKey = "custom"
        val deliverTypes = listOf("delivery", "guy_with_truck", "transportation")
    }

    /**
     * Filled asynchronously by loadTypes. It stays empty until that finishes, so an early type
     * pick matches nothing and shows the raw key.
     */
    internal var types = ArrayList<TypePresenter>()
    override var containerId: Int = R.id.new_feature_step_1_container
    override var className: String = CreateNewFeatureStep1Fragment::class.java.simpleName
    override var toolBarTitleResId: Int = R.string.new_feature_main_info
    override var stepNumber: Int = 0

    /**
     * Raw resource id of the JSON array that loadTypes parses into TypePresenter items.
     */
    abstract fun resourceTypesId(): Int
    /**
     * String id inserted into the custom-type hint through R.string.hint_subtype_x_point.
     */
    abstract fun getTitleId(): Int

    //region --- override methods ---
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing arguments bundle leaves copy false; getBoolean also gives false when the key
        // is absent.
        arguments?.let {
            copy = it.getBoolean("copy")
        }
        val view = inflater.inflate(R.layout.layout_new_feature_step_1, container, false)
        coverImage = view.findViewById(R.id.img_cover)
        selectCoverImage = view.findViewById(R.id.img_select_img_cover)
        coverImage.setOnClickListener { onClickSelectCoverImage(it) }
        deleteImage = view.findViewById(R.id.img_delete_cover)
        deleteImage.setOnClickListener { onClickDeleteImage(it) }
        deleteImage.visibility = View.INVISIBLE
        coverVideo = view.findViewById(R.id.img_video_cover)
        selectCoverVideo = view.findViewById(R.id.img_select_video_cover)
        coverVideo.setOnClickListener { onClickSelectCoverVideo(it) }
        deleteVideo = view.findViewById(R.id.img_delete_cover_video)
        deleteVideo.setOnClickListener { onClickDeleteVideo(it) }
        deleteVideo.visibility = View.INVISIBLE
        titleInputLayout = view.findViewById(R.id.txt_input_layout_title)
        titleInput = view.findViewById(R.id.et_title)
        titleInput.addTextChangedListener(resetFocus(titleInputLayout))
        titleInput.setOnFocusChangeListener { _, hasFocus ->
            onFocusChangedInput(titleInput, titleInputLayout, hasFocus, TextTypes.TITLE_TYPE)
        }

        selectedTypeText = view.findViewById(R.id.txt_selected_type)
        selectedTypeText.setOnClickListener { onClickSelectType(it) }
        selectTypeButton = view.findViewById(R.id.btn_select_type)
        selectTypeButton.setOnClickListener { onClickSelectType(it) }

        customTypeLayout = view.findViewById(R.id.txt_input_layout_subtype)
        customTypeText = view.findViewById(R.id.et_subtype)
        customTypeLayout.hint = getString(R.string.hint_subtype_x_point, getString(getTitleId()))

        descriptionInputLayout = view.findViewById(R.id.txt_input_layout_details)
        descriptionInput = view.findViewById(R.id.et_details)
        descriptionInput.addTextChangedListener(resetFocus(descriptionInputLayout))
        descriptionInput.setOnFocusChangeListener { _, hasFocus ->
            onFocusChangedInput(descriptionInput, descriptionInputLayout, hasFocus, TextTypes.DESC_TYPE)
        }

        latitudeLayout = view.findViewById(R.id.layout_latitude)
        latitudeText = view.findViewById(R.id.et_latitude)
        latitudeText.addTextChangedListener(resetFocus(latitudeLayout))
        latitudeText.setOnFocusChangeListener { _, hasFocus ->
            onFocusChangedInput(latitudeText, latitudeLayout, hasFocus, TextTypes.LAT_TYPE)
        }

        longitudeLayout = view.findViewById(R.id.layout_longitude)
        longitudeText = view.findViewById(R.id.et_longitude)
        longitudeText.addTextChangedListener(resetFocus(longitudeLayout))
        longitudeText.setOnFocusChangeListener { _, hasFocus ->
            onFocusChangedInput(longitudeText, longitudeLayout, hasFocus, TextTypes.LON_TYPE)
        }

        useCurrentLocation = view.findViewById(R.id.use_current_location)
        useCurrentLocation.setOnClickListener { useCurrentLocation(it) }

        useCurrentLocationDest = view.findViewById(R.id.use_current_location_dest)
        useCurrentLocationDest.setOnClickListener { useCurrentLocation(it) }

        creatingAddressInfo = view.findViewById(R.id.txt_creating_address_info)
        creatingAddressDestInfo = view.findViewById(R.id.txt_creating_address_info_dest)

        deliveryGroup = view.findViewById(R.id.delivery_group)
        pickupDateTxt = view.findViewById(R.id.pickup_date_txt)
        pickupTimeTxt = view.findViewById(R.id.pickup_time_txt)
        pickupLocationTxt = view.findViewById(R.id.pickup_location_txt)

        latitudeDestText = view.findViewById(R.id.et_latitude_dest)
        latitudeDestLayout = view.findViewById(R.id.layout_latitude_dest)
        longitudeDestText = view.findViewById(R.id.et_longitude_dest)
        longitudeDestLayout = view.findViewById(R.id.layout_longitude_dest)

        latitudeDestText.addTextChangedListener(resetFocus(latitudeDestLayout))
        latitudeDestText.setOnFocusChangeListener { _, hasFocus ->
            onFocusChangedInput(latitudeDestText, latitudeDestLayout, hasFocus, TextTypes.LAT_TYPE)
        }

        longitudeDestText.addTextChangedListener(resetFocus(longitudeDestLayout))
        longitudeDestText.setOnFocusChangeListener { _, hasFocus ->
            onFocusChangedInput(longitudeDestText, longitudeDestLayout, hasFocus, TextTypes.LON_TYPE)
        }

        pickupTimeTxt.setOnClickListener { showTimePicker(it) }
        pickupDateTxt.setOnClickListener { showDatePicker(it) }
        // Seeds the origin fields from viewModel even for a new feature, so a null value shows as
        // the text "null" until it is replaced.
        latitudeText.setText("${viewModel.lat.value}")
        longitudeText.setText("${viewModel.lon.value}")
        // Defaults to now. In edit or copy mode it is overwritten from deliverDateTime, and
        // populate formats it into the pickup labels, so it must be set before populate runs.
        pickupCal = Calendar.getInstance()

        if (viewModel.isEditing || copy) {
            titleInput.setText(viewModel.title.value)
            selectedTypeText.text = viewModel.subType.value
            descriptionInput.setText(viewModel.description.value)
            // Same pattern used when deliverDateTime is written, so a stored value round-trips,
            // for example "2020-03-04T09:05:00".
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            try {

                // A value containing "0001-01-01" marks an unset pickup time, so pickupCal keeps
                // the current time. A null value throws at the !! and lands in the catch, with the
                // same result.
                if (viewModel.deliverDateTime.value!!.contains("0001-01-01")) {
                }else{
                    pickupCal.time = sdf.parse(viewModel.deliverDateTime.value!!)!!
                }

            } catch (e: Exception) {
                Log.w("CreateFeature", "Error: " + e.message)
            }

            }

        // The callback receives each resolved position and writes it to the fields and to
        // viewModel, choosing origin or destination by isDestClicked at the moment the position
        // arrives.
        currentLocationUtils = CurrentLocationUtils(this) { latLng ->
            if (isDestClicked){
                latitudeDestText.setText(latLng.latitude.toString())
                longitudeDestText.setText(latLng.longitude.toString())
                viewModel.latDest.value = latLng.latitude
                viewModel.lonDest.value = latLng.longitude
            }else{
                latitudeText.setText(latLng.latitude.toString())
                longitudeText.setText(latLng.longitude.toString())
                viewModel.lat.value = latLng.latitude
                viewModel.lon.value = latLng.longitude
            }

        }

        // Runs after every view is bound and pickupCal is set. setSpannableAddressInfo comes after
        // currentLocationUtils exists, because its spans call clickAction.
        populate()
        loadTypes()
        setSpannableAddressInfo()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When viewModel already holds a picked local video, for example after returning to this
        // step, its thumbnail is reloaded. Posting waits until coverVideo has been laid out.
        viewModel.localVideoUri?.let { uri ->
            uri.path?.let {
                coverVideo.post {
                    ImageCropManager().loadImageBest(coverVideo, uri = uri, asDrawable = true) {
                        viewModel.videoCoverIsEmpty = false
                        deleteVideo.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // The guard covers a destroy that happens before onCreateView has created the helper.
        if (::currentLocationUtils.isInitialized)
            currentLocationUtils.destruct()
        super.onDestroy()

    }

    /**
     * Request codes map to the callers: 1 is the type list, 2 and 5 are ChangeCoordinatesActivity
     * for origin and destination, 3 and 4 return keyLocationCoordinates extras, and 1004 is the
     * location-settings resolution.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Destination from the map picker. A missing extra keeps the current value, or 0.0 if
            // that is null, and the returned zoom is remembered for the next launch.
            5 -> {
                data?.let {
                    viewModel.lastZoom = it.getIntExtra("key_last_zoom", viewModel.lastZoom)
                    viewModel.latDest.value = it.getDoubleExtra("key_lat", viewModel.latDest.value ?: 0.0)
                    viewModel.lonDest.value = it.getDoubleExtra("key_lon", viewModel.lonDest.value ?: 0.0)
                    latitudeDestText.setText("${viewModel.latDest.value}")
                    longitudeDestText.setText("${viewModel.lonDest.value}")
                }
            }
            // Same as code 5 but for the origin pair.
            2 -> {
                data?.let {
                    viewModel.lastZoom = it.getIntExtra("key_last_zoom", viewModel.lastZoom)
                    viewModel.lat.value = it.getDoubleExtra("key_lat", viewModel.lat.value ?: 0.0)
                    viewModel.lon.value = it.getDoubleExtra("key_lon", viewModel.lon.value ?: 0.0)
                    latitudeText.setText("${viewModel.lat.value}")
                    longitudeText.setText("${viewModel.lon.value}")
                }
            }

            // With no result data nothing changes. Missing extras are written as 0.0 rather than
            // keeping the old value.
            3 -> {
                data ?: return
                val lat = data.getDoubleExtra("keyLocationCoordinatesLatitude", 0.0)
                val lon = data.getDoubleExtra("keyLocationCoordinatesLongitude", 0.0)

                viewModel.lat.value = lat
                viewModel.lon.value = lon
                latitudeText.setText("${viewModel.lat.value}")
                longitudeText.setText("${viewModel.lon.value}")
            }

            // Destination counterpart of code 3.
            4 -> {
                data ?: return
                val lat = data.getDoubleExtra("keyLocationCoordinatesLatitude", 0.0)
                val lon = data.getDoubleExtra("keyLocationCoordinatesLongitude", 0.0)

                viewModel.latDest.value = lat
                viewModel.lonDest.value = lon
                latitudeDestText.setText("${viewModel.latDest.value}")
                longitudeDestText.setText("${viewModel.lonDest.value}")
            }

            // Only an OK result counts; a cancelled list leaves the current type untouched.
            1 -> {
                if (resultCode != Activity.RESULT_OK)
                    return
                data?.let {
                    val typeId = it.getStringExtra("key_result")
                    typeId?.let { typeStr ->
                        viewModel.subType.value = typeStr
                        if (typeStr == typeCustomKey)
                            customTypeLayout.visibility = View.VISIBLE
                        else
                            customTypeLayout.visibility = View.GONE
                        // An unknown key, for example while types has not loaded yet, shows the
                        // raw key and returns before the delivery fields and the icon are updated.
                        val type = types.firstOrNull { it.key == typeStr }
                        if (type == null) {
                            selectedTypeText.text = typeStr
                            return
                        }

                        // Picking "delivery" shows the pickup group and fills an empty or
                        // "0001-01-01" deliverDateTime from pickupCal; a non-delivery type hides
                        // the group but keeps any stored date.
                        if (deliverTypes.contains(type.key)){
                            if(viewModel
                                    .deliverDateTime.value.isNullOrEmpty()
                                || viewModel.deliverDateTime.value!!.contains("0001-01-01")) {
                                viewModel.deliverDateTime.setValue(
                                    SimpleDateFormat(
                                        "yyyy-MM-dd'T'HH:mm:ss",
                                        Locale.getDefault()
                                    ).format(pickupCal.time)
                                )
                            }

                            // Time label follows the device setting: 14:30 in 24-hour mode, 02:30
                            // PM otherwise.
                            val sdf = if (DateFormat.is24HourFormat(requireContext())) {
                                SimpleDateFormat("HH:mm", Locale.getDefault())
                            } else {
                                SimpleDateFormat("hh:mm a", Locale.getDefault())
                            }

                            val dateFormat =
                                SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())

                            pickupDateTxt.text = dateFormat.format(pickupCal.time)
                            pickupTimeTxt.text = sdf.format(pickupCal.time)

                            deliveryGroup.visibility = View.VISIBLE
                            pickupLocationTxt.visibility = View.VISIBLE

                        } else {
                            deliveryGroup.visibility = View.GONE
                            pickupLocationTxt.visibility = View.GONE
                        }

                        // subType keeps the key sent to the server, while the button and
                        // subTypeDisplayValue show the readable value and the icon from the type
                        // entry.
                        viewModel.subTypeDisplayValue = type.value
                        selectedTypeText.text = type.value
                        selectTypeButton.setImageResource(type.resourceId)
                    }
                }
            }

            // Hands the location-settings dialog result back to the helper so it can continue or
            // stop its request.
            1004 -> { currentLocationUtils.onLocationSettingsResult(resultCode) }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the fine-location entry is forwarded, paired by index with its grant result; other
        // permissions in the same request are ignored.
        permissions.forEachIndexed { index, permission ->
            if (permission == android.Manifest.permission.ACCESS_FINE_LOCATION)
                currentLocationUtils.onPermissionsResponse(grantResults[index])
        }
    }

    /**
     * Only copies need this: the cover is re-encoded from the shown bitmap into coverBase64
     * instead of reusing a stored path.
     */
    override suspend fun stepSave() {

        if (!copy)
            return

        // "disable" is set by onClickDeleteImage, so a deleted cover is not re-encoded.
        if (viewModel.coverBase64 == "disable")
            return

        // A vector drawable has no bitmap to compress, so it is skipped.
        if (coverImage.drawable is VectorDrawable)
            return

        // Any other non-bitmap drawable, or none, makes the cast throw; the exception is printed
        // and coverBase64 keeps its value.
        ByteArrayOutputStream().use { byteArrayOutputStream ->
            try {
                (coverImage.drawable as BitmapDrawable)
                        .bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
                val byteArray = byteArrayOutputStream.toByteArray()
                val encoded = Base64.encodeToString(byteArray, Base64.DEFAULT)
                viewModel.coverBase64 = encoded
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Reads all form values from viewModel, so addInfoToViewModel must already have run. The
     * progress shown here stays up through the post, the video upload and the details fetch.
     */
    override fun saveStep() {

        toggleProgress(LoadPage.SHOW_PROGRESS, getString(R.string.saving_step))

        // Read once on the calling thread and reused inside the callable for the type part and the
        // delivery and custom checks.
        val subTypeValue = viewModel.subType.value ?: ""

        val disposable = Single
            .fromCallable {

                // Blocks until any frame-to-cover encode finishes, so the cover_base part below
                // sees the finished string.
                coverEncodeThread?.join()
                val mutableBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("xpointid", viewModel.id.value ?: "")
                    .addFormDataPart("title", viewModel.title.value ?: "")
                    .addFormDataPart("type", subTypeValue)
                    .addFormDataPart("description", viewModel.description.value ?: "")
                    .addFormDataPart("latitude", viewModel.lat.value?.toString() ?: "")
                    .addFormDataPart("longitude", viewModel.lon.value?.toString() ?: "")

                // Destination and pickup time are sent only for delivery keys, matching the checks
                // in validData and addInfoToViewModel.
                if (deliverTypes.contains(subTypeValue)){
                    mutableBody
                        .addFormDataPart("delivery_destination_latitude", viewModel.latDest.value?.toString() ?: "")
                        .addFormDataPart("delivery_destination_longitude", viewModel.lonDest.value?.toString() ?: "")
                        .addFormDataPart("delivery_datetime", viewModel.deliverDateTime.value ?: "")

                }

                // The free text is sent only when the key is typeCustomKey; addInfoToViewModel
                // turns an empty key into that value beforehand.
                if (subTypeValue == typeCustomKey) {
                    mutableBody.addFormDataPart("type_custom", viewModel.customType ?: "")
                }


                // Sent as a plain text field holding the local path string, and only when a cover
                // is set.
                if (!viewModel.coverIsEmpty) {
                    mutableBody.addFormDataPart("cover", viewModel.localCoverPath ?: "")
                }

                // Sent whenever it is non-null, including the "disable" marker after a delete.
                viewModel.coverBase64?.let { mutableBody.addFormDataPart("cover_base", it) }

                mutableBody.build() as RequestBody

            }
            .flatMap { requestBody ->
                 saveStep1(Repository.MyArea.getInstance(), ClientConstants.bearerToken.value!!, requestBody)
            }
            .compose(RxHelper().singleTransformer())
            .subscribe({

                // When the listener asks for it, a video upload starts, and its callbacks later
                // run actionAfterUploadVideo; otherwise the details fetch runs at once.
                if (xPointFragmentsListener?.uploadVideoNeeded() == true) {
                    val utils = UploadVideoUtils(
                        context,
                        UploadVideoInfo(
                            viewModel.id.value,
                            viewModel.localVideoUri,
                            viewModel.localVideoCoverPath
                        ),
                        this
                    )

                    // Observing the lifecycle lets UploadVideoUtils react to this fragment's
                    // lifecycle events; clearUploadVideo removes the observer when the upload
                    // ends.
                    lifecycle.addObserver(utils)
                    utils.upload()
                    uploadVideoUtils = utils
                }else{
                    actionAfterUploadVideo()
                }
            }, {
                onError(it)
            })
        disposables.add(disposable)
    }

    /**
     * 101 and 102 switch the progress dialog to its compress and upload phases, each starting from
     * 0. Any other integer, such as 45, is shown as the current progress value.
     */
    override fun onNextUploadVideo(any: Any) {
        if (any is Int){
            when (any) {
                101 -> {
                    toggleProgress(LoadPage.SHOW_PROGRESS, "Compressing Video", 0, false)
                }

                102 -> {
                    toggleProgress(LoadPage.SHOW_PROGRESS, "Uploading Video", 0, true)
                }

                else -> toggleProgress(LoadPage.SET_PROGRESS_AT, progress = any)
            }
        }
    }

    /**
     * Completion and failure end the same way, so a failed video upload still moves on to the
     * saved point's details.
     */
    override fun onCompleteUploadVideo() {
        clearUploadVideo()
        actionAfterUploadVideo()
    }

    override fun onFailUploadVideo(error: Throwable) {
        clearUploadVideo()
        actionAfterUploadVideo()
    }

    /**
     * Detaches the observer before the reference is dropped, so the finished helper stops
     * receiving lifecycle events.
     */
    private fun clearUploadVideo() {
        uploadVideoUtils?.let{
            lifecycle.removeObserver(it)
        }
        uploadVideoUtils = null
    }

    //endregion --- override methods ---

    //region --- Time picker methods ---

    private fun showTimePicker(v: View) {
        // Opens at pickupCal's current hour and minute; the chosen time is written into pickupCal
        // by getFormattedTime before deliverDateTime is re-serialized from it.
        val hour = pickupCal.get(Calendar.HOUR_OF_DAY)
        val min = pickupCal.get(Calendar.MINUTE)

        TimePickerDialog(requireContext(), R.style.DialogScheme, { _, h, m ->
            pickupTimeTxt.text = getFormattedTime(h, m)
            // deliverDateTime is rebuilt from the whole calendar, so it also carries the date
            // already chosen.
            viewModel.deliverDateTime.setValue(
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()
                ).format(pickupCal.time))
        }, hour, min, DateFormat.is24HourFormat(activity)).show()
    }

    /**
     * Sets pickupCal as a side effect. The 24-hour text is zero-padded: 9 and 5 give "09:05".
     */
    private fun getFormattedTime(hour: Int, minute: Int): String {

        pickupCal.set(Calendar.HOUR_OF_DAY, hour)
        pickupCal.set(Calendar.MINUTE, minute)

        if(DateFormat.is24HourFormat(context))
            return SimpleDateFormat("HH:mm", Locale.getDefault()).format(pickupCal.time)

        val sdf = SimpleDateFormat("hh:mm a", Locale.getDefault())
        return sdf.format(pickupCal.time)
    }

    /**
     * DatePickerDialog months are zero-based like Calendar.MONTH, so the values pass through
     * unchanged in both directions.
     */
    private fun showDatePicker(v: View) {
        val year = pickupCal.get(Calendar.YEAR)
        val month = pickupCal.get(Calendar.MONTH)
        val day = pickupCal.get(Calendar.DATE)

        // As with the time picker, getDateFormatted updates pickupCal first, and the stored string
        // then combines the new date with the kept time.
        DatePickerDialog(requireContext(), R.style.DialogScheme, { _, y, m, d ->
            pickupDateTxt.text = getDateFormatted(y, m, d)

            viewModel.deliverDateTime.setValue(
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()
                ).format(pickupCal.time))
        }, year, month, day).show()
    }

    /**
     * Sets pickupCal as a side effect and returns a label such as "Mar 04, 2020".
     */
    private fun getDateFormatted(year: Int, month: Int, day: Int): String {
        pickupCal.set(Calendar.YEAR, year)
        pickupCal.set(Calendar.MONTH, month)
        pickupCal.set(Calendar.DATE, day)
        val dateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
        return dateFormat.format(pickupCal.time)
    }

    //endregion --- Time picker methods ---

    //region --- Private methods ---

    private fun onFocusChangedInput(edit: TextInputEditText, layout: TextInputLayout, hasFocus: Boolean, type: TextTypes) {
        // Gaining focus clears the old error; losing focus validates that field, with titles
        // limited to 3–100 characters and descriptions to 3–5000.
        if (hasFocus) {
            layout.error = null
        } else {
            when (type) {
                TextTypes.TITLE_TYPE -> validText(edit, layout, 3, 100)
                TextTypes.DESC_TYPE -> validText(edit, layout, 3, 5000)
                TextTypes.LAT_TYPE -> validLat(edit, layout)
                TextTypes.LON_TYPE -> validLon(edit, layout)
            }
        }
    }

    /**
     * A frame from a picked video fills the image cover only when no cover exists; the callers
     * check coverIsEmpty before calling this.
     */
    private fun showVideoFrameAsCoverImage(drawable: Drawable?) {
        coverImage.setImageDrawable(drawable)
        deleteImage.visibility = View.VISIBLE
        convertCoverImageFromVideoToBase64(drawable)
    }

    private fun convertCoverImageFromVideoToBase64(drawable: Drawable?) {
        // get when drawable set to first image view all ready to get bitmap again and convert
        if (drawable !is BitmapDrawable)
            return

        // Encodes at JPEG quality 100 off the main thread. The thread is kept so later readers can
        // wait for it with join.
        coverEncodeThread = Thread {
            ByteArrayOutputStream().use { byteArrayOutputStream ->
                try {
                    drawable.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
                    val byteArray = byteArrayOutputStream.toByteArray()
                    val encoded = Base64.encodeToString(byteArray, Base64.DEFAULT)
                    viewModel.coverBase64 = encoded
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.apply { start() }
    }

    /**
     * Loads the saved point by its id and opens its details. Errors go to onError and leave the
     * user on this step.
     */
    private fun actionAfterUploadVideo() {
        // Wrapped in a lambda so the request is built only when invoke runs, below; the JSON body
        // is {"app_id": id}.
        val body = {
            val json = JsonObject()
            json.addProperty("app_id", viewModel.id.value)
            val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
            Repository.MyArea.getInstance().getXPointDetails(body)
        }

        val actionSuccess = { xPoint: XPointDetails ->
            xPointFragmentsListener?.startDetails(xPoint)
        }

        // Shown again because video upload callbacks may have replaced the progress text.
        toggleProgress(LoadPage.SHOW_PROGRESS, getString(R.string.saving_step))

        disposables.add(body
            .invoke()
            .compose(RxHelper().singleTransformer())
            .subscribe({
                actionSuccess.invoke(it)
            }, {
                onError(it)
            }))
    }

    //region --- Image Video Picker Selector methods ---

    private fun resetFocus(view: TextInputLayout): TextWatcher {
        // Clears the layout's error on every edit, so a stale message disappears as soon as the
        // user types.
        return object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                view.error = null
            }
        }
    }

    /**
     * Bounds are inclusive: with 3–100, "ab" fails on length 2, "abc" passes, and 101 characters
     * fails.
     */
    private fun validText(edit: TextInputEditText, layout: TextInputLayout, min: Int, max: Int): Boolean {
        val txt = edit.text.toString()
        if (txt.length < min) {
            layout.error = getString(R.string.min_numbers_of_characters, min.toString())
            return false
        }
        if (txt.length > max) {
            layout.error = getString(R.string.max_numbers_of_characters, max.toString())
            return false
        }
        return true
    }

    /**
     * Opens the slider only when a cover exists.
     */
    private fun onClickImage(view: View) {
        if (viewModel.coverIsEmpty)
            return

        val manager = ImageCropManager()
        manager.runImageSlider(view.context, viewModel)
    }

    private fun onClickSelectCoverImage(view: View) {
        // The cropper is fixed at 16:9. CoverImageSelectedRef wraps the callback that receives the
        // cropped image.
        openCropper(CropperRatio.RATIO_16_9, CoverImageSelectedRef(CoverImageSelected(this, view)))
    }

    private fun onClickDeleteImage(view: View) {
        // Waiting first stops a running encode from overwriting the "disable" marker after it is
        // set.
        coverEncodeThread?.join()
        // Marks the cover as removed so stepSave skips re-encoding and saveStep sends the marker
        // as cover_base.
        viewModel.coverBase64 = "disable"
        val manager = ImageCropManager()
        val action = {
            coverImage.setImageDrawable(null)
            viewModel.coverIsEmpty = true
            viewModel.localCoverPath = ""
            deleteImage.visibility = View.INVISIBLE
        }

        // The action clears the view and viewModel cover state; false here and true in
        // onClickDeleteVideo pick the image or the video case.
        manager.deleteImageBest(view.context, false, action)
    }

    /**
     * Does nothing without a video. Otherwise it plays the local video file path if set, then the
     * path resolved from the picked uri, and finally the remote URL.
     */
    private fun onClickVideo(view: View) {
        if (viewModel.videoCoverIsEmpty)
            return

        val context = context ?: return
        val intent = Intent(context, VideoPlayerActivity::class.java)
        if (viewModel.localVideoCoverPath != null)
            intent.putExtra("KEY_VIDEO_FILEPATH", viewModel.localVideoCoverPath)
        else if (viewModel.localVideoUri != null) {
            // If the uri cannot be resolved to a file path, the non-local return leaves without
            // starting the player.
            intent.putExtra("KEY_VIDEO_FILEPATH", run { viewModel.localVideoUri!!.getRealPath(context) ?: return })
        } else
            intent.putExtra("VIDEO_URL", viewModel.videoCoverUrl.value ?: "")

        startActivity(intent)

    }

    /**
     * Index 0 picks a video from the gallery and index 1 records one with the camera; both go
     * through a headless MediaFragment.
     */
    private fun onClickSelectCoverVideo(view: View) {
        val items = arrayOf("Gallery", "Camera")
        val builder = MaterialAlertDialogBuilder(view.context)
        builder.setTitle("Add video from")

        builder.setItems(items) { _, which ->
            when(which){
                0-> {
                    openMedia(media.models.MediaType.GALLERY_ONLY_VIDEOS)
                }

                1-> {
                    openMedia(media.models.MediaType.VIDEO)
                }
            }
        }

        alertVideoOptions = builder.create()
        alertVideoOptions?.show()

    }

    /**
     * The media type number travels in the arguments bundle; results come back through the
     * MediaListener callbacks on this fragment.
     */
    private fun openMedia(mediaType: media.models.MediaType){
        val media = MediaFragment()
        media.setMediaListener(this@CreateNewFeatureStep1Fragment)
        val b = Bundle()
        b.putInt("key_media_type", mediaType.number)
        media.arguments = b
        // Added without a container, tagged so removeMediaFragment can find and remove it.
        childFragmentManager.beginTransaction().add(media, tagMedia).commit()
    }

    /**
     * With no fragment under the tag, nothing is committed.
     */
    private fun removeMediaFragment(){

        val media = childFragmentManager.findFragmentByTag(tagMedia)
        media?.let {
            childFragmentManager.beginTransaction().remove(it).commit()
        }

    }

    /**
     * Called through MediaListener once media work ends, which removes the headless fragment.
     */
    override fun clearFragmentManager() {
        removeMediaFragment()
    }

    override fun onMediaWorkFail(msg: String) {}

    override fun showSettings(msg: String) {}

    /**
     * Rejects files of 100 MiB or more before any thumbnail work starts.
     */
    override fun onVideoWorkSuccess(path: String) {
        if (!checkFileSize(File(path).length()))
            return

        // The thumbnail is bounded by 910×512 through toMaxSize; if the video's size cannot be
        // read, that bound itself is used.
        val size = FileUtil.getVideoInfoFromFile(path)?.videoSize()?.toMaxSize(910, 512) ?: Size(910, 512)
        val manager = ImageCropManager()
        // After the frame loads, it also becomes the image cover when none is set, and the file
        // path is stored for the player and the upload.
        manager.loadImageBest(coverVideo, path, asDrawable = true, maxSize = size) {
            if (viewModel.coverIsEmpty){
                showVideoFrameAsCoverImage(it)
            }
            viewModel.videoCoverIsEmpty = false
            viewModel.localVideoCoverPath = path
            deleteVideo.visibility = View.VISIBLE
        }
    }

    /**
     * Gallery uris have no file path, so the size comes from the content resolver's file
     * descriptor.
     */
    override fun onGalleryWorkSuccess(uri: Uri) {

        // The return inside use and let leaves onGalleryWorkSuccess itself. A null context or
        // descriptor skips the size check and the video is accepted.
        context?.let { ctx->
            ctx.contentResolver?.openFileDescriptor(uri, "r")?.use {
                if (!checkFileSize(it.statSize))
                    return
            }
        }

        // Unlike the camera path, this stores the uri rather than a file path, and onClickVideo
        // resolves it when playing.
        val manager = ImageCropManager()
        manager.loadImageBest(coverVideo, uri = uri, asDrawable = true) {
            if (viewModel.coverIsEmpty){
                showVideoFrameAsCoverImage(it)
            }
            viewModel.videoCoverIsEmpty = false
            viewModel.localVideoUri = uri
            deleteVideo.visibility = View.VISIBLE
        }
    }

    /**
     * The limit is 104857600 bytes, that is 100 × 1024 × 1024; a file of exactly that size is
     * already rejected.
     */
    private fun checkFileSize(fileSize: Long): Boolean{

        if (fileSize >= 104857600){
            showMessage(R.string.file_size_large)
            return false
        }

        return true
    }

    /**
     * Clears both the uri and the path so neither onClickVideo nor the upload finds an old video.
     */
    private fun onClickDeleteVideo(view: View) {
        val context = view.context ?: return
        val manager = ImageCropManager()
        val action = {
            viewModel.localVideoUri = null
            viewModel.localVideoCoverPath = null
            viewModel.videoCoverIsEmpty = true
            deleteVideo.visibility = View.INVISIBLE
            coverVideo.setImageDrawable(null)
        }

        manager.deleteImageBest(context, true, action)
    }

    //endregion --- Image Video Picker Selector methods ---

    private fun onClickSelectType(view: View) {
        // Sends the loaded types to a list screen and expects a key under key_result, which is
        // handled by request code 1 in onActivityResult.
        val intent = Intent(view.context, DisplayListActivity::class.java)
        intent.putParcelableArrayListExtra("key_data_source_v2", types)
        intent.putExtra("key_type_list", TypeList.WITH_IMAGE.toString())
        intent.putExtra("key_title", "Select Type")
        startActivityForResult(intent, 1)
    }

    private fun useCurrentLocation(v: View) {
        // The two "use current location" views share this handler, and the clicked view's id
        // chooses the target pair.
        isDestClicked =  (v.id == R.id.use_current_location_dest)
        currentLocationUtils.clickAction()
    }

    /**
     * Also reached from the SECOND address span for either pair.
     */
    fun onClickChangeLocation(isDelivery: Boolean) {

        // Each branch pairs the LiveData to prefill with the request code onActivityResult uses to
        // write back: 5 for the destination, 2 for the origin.
        val latLonPack = if (isDelivery){
            Triple(viewModel.latDest, viewModel.lonDest, 5)
        }else{
            Triple(viewModel.lat, viewModel.lon, 2)
        }

        val intent = Intent(context, ChangeCoordinatesActivity::class.java)

        intent.putExtra("key_lat", latLonPack.first.value ?: 0.0)
        intent.putExtra("key_lon", latLonPack.second.value ?: 0.0)
        intent.putExtra("key_last_zoom", viewModel.lastZoom)
        startActivityForResult(intent, latLonPack.third)

    }

    /**
     * Public and callable again, so it resets every visible field from viewModel; outside edit or
     * copy it only hides the custom type field and formats the pickup labels.
     */
    fun populate() {
        if (viewModel.isEditing || copy) {

            // The flags and delete buttons change only after a remote cover or video actually
            // loads, so a failed load leaves them empty.
            if (!viewModel.coverUrl.value.isNullOrEmpty()) {
                ImageCropManager().loadImageBest(coverImage, viewModel.coverUrl.value, asDrawable = true) {
                    viewModel.coverIsEmpty = false
                    deleteImage.visibility = View.VISIBLE
                }
            }

            if (!viewModel.videoCoverUrl.value.isNullOrEmpty()) {
                ImageCropManager().loadImageBest(coverVideo, viewModel.videoCoverUrl.value, asDrawable = true) {
                    viewModel.videoCoverIsEmpty = false
                    deleteVideo.visibility = View.VISIBLE
                }
            }

                // A null subType is not in deliverTypes, so the group is hidden.
                if(deliverTypes.contains(viewModel.subType.value)){
                latitudeDestText.setText("${viewModel.latDest.value}")
                longitudeDestText.setText("${viewModel.lonDest.value}")

                deliveryGroup.visibility = View.VISIBLE
            } else {
                deliveryGroup.visibility = View.GONE
            }

            titleInput.setText(viewModel.title.value)
            // An empty stored type is shown as the custom type, matching addInfoToViewModel, which
            // saves an empty key as "custom".
            if (viewModel.subType.value.isNullOrEmpty()) {
                selectedTypeText.text = getString(R.string.type_custom)
                customTypeLayout.visibility = View.VISIBLE
            } else {
                selectedTypeText.text = viewModel.subType.value
                customTypeLayout.visibility = View.GONE
            }

            descriptionInput.setText(viewModel.description.value)

        } else {
            customTypeLayout.visibility = View.GONE
        }

        // Labels come from pickupCal, which onCreateView has already set from deliverDateTime or
        // left at now.
        val sdf = if (DateFormat.is24HourFormat(requireContext())) {
            SimpleDateFormat("HH:mm", Locale.getDefault())
        } else {
            SimpleDateFormat("hh:mm a", Locale.getDefault())
        }

        val dateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())

        pickupDateTxt.text = dateFormat.format(pickupCal.time)
        pickupTimeTxt.text = sdf.format(pickupCal.time)
    }

    /**
     * Parses the raw JSON array with Gson into TypePresenter items and replaces types on success;
     * a failure is only printed, and types stays empty.
     */
    private fun loadTypes() {

        val body = { resources: Resources ->
            resources.openRawResource(resourceTypesId())
        }

        // Runs when the Single is subscribed; the reader is closed by use even if parsing throws.
        val typesOb = Callable {
            val gson = Gson()
            BufferedReader(
                    InputStreamReader(
                            body.invoke(resources),
                            "UTF-8"
                    )
            ).use { reader ->
                gson.fromJson<ArrayList<TypePresenter>>(
                        reader,
                        object : TypeToken<ArrayList<TypePresenter>>() {}.type
                )
            }
        }

        // Replaces the list outright, so a later call swaps in a new list instead of appending.
        val success = { responseTypes: ArrayList<TypePresenter> ->
            this.types = responseTypes
        }

        val errorAction : (Throwable) -> Unit = {
            it.printStackTrace()
        }

        val disposable = Single
                .fromCallable(typesOb)
                .compose(RxHelper().singleTransformer())
                .subscribe({
                    success.invoke(it)
                }, errorAction)
        disposables.add(disposable)
    }

    /**
     * Builds the same three-link hint twice, once for the origin and once for the destination, and
     * each link acts on its own pair.
     */
    private fun setSpannableAddressInfo() {
        // FIRST requests the current location, SECOND opens the map picker, and THIRD moves focus
        // to the latitude field for manual entry.
        val clickSpan = { part: AddressSpanParts, isDest: Boolean ->
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    when (part) {
                        AddressSpanParts.FIRST -> {
                            isDestClicked = isDest
                            currentLocationUtils.clickAction()
                        }
                        AddressSpanParts.SECOND -> onClickChangeLocation(isDest)
                        AddressSpanParts.THIRD -> (if (isDest) latitudeDestText else latitudeText).requestFocus()
                    }
                }

                // Links are drawn underlined in white instead of the default link color.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = true
                    ds.color = ResourcesCompat.getColor(
                            resources,
                            android.R.color.white,
                            requireContext().theme
                    )
                }
            }
        }


        // The three link texts are inserted into one formatted string, and their positions are
        // then located in it.
        val spanText = getString(
                R.string.address_creating_details,
                getString(R.string.address_info_span_one),
                getString(R.string.address_info_span_two),
                getString(R.string.address_info_span_three)
        )

        // indexOf returns the first match, so each link text must appear in the formatted string
        // for setSpan to get a valid range.
        val firstSpanIndex = spanText.indexOf(getString(R.string.address_info_span_one))
        val secondSpanIndex = spanText.indexOf(getString(R.string.address_info_span_two))
        val thirdSpanIndex = spanText.indexOf(getString(R.string.address_info_span_three))

        // LinkMovementMethod makes the spans clickable, and the transparent highlight hides the
        // press color.
        SpannableString(spanText).apply {
            setSpan(clickSpan.invoke(AddressSpanParts.FIRST, false), firstSpanIndex, firstSpanIndex + getString(R.string.address_info_span_one).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(clickSpan.invoke(AddressSpanParts.SECOND, false), secondSpanIndex, secondSpanIndex + getString(R.string.address_info_span_two).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(clickSpan.invoke(AddressSpanParts.THIRD, false), thirdSpanIndex, thirdSpanIndex + getString(R.string.address_info_span_three).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            creatingAddressInfo.text = this
            creatingAddressInfo.movementMethod = LinkMovementMethod.getInstance()
            creatingAddressInfo.highlightColor = Color.TRANSPARENT
        }


        // Same text and ranges as the origin hint, with isDest true for each span.
        SpannableString(spanText).apply {
            setSpan(clickSpan.invoke(AddressSpanParts.FIRST, true), firstSpanIndex, firstSpanIndex + getString(R.string.address_info_span_one).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(clickSpan.invoke(AddressSpanParts.SECOND, true), secondSpanIndex, secondSpanIndex + getString(R.string.address_info_span_two).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(clickSpan.invoke(AddressSpanParts.THIRD, true), thirdSpanIndex, thirdSpanIndex + getString(R.string.address_info_span_three).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            creatingAddressDestInfo.text = this
            creatingAddressDestInfo.movementMethod = LinkMovementMethod.getInstance()
            creatingAddressDestInfo.highlightColor = Color.TRANSPARENT
        }
    }

    /**
     * Bounds come from integer resources and are widened to Double for the range check.
     */
    private fun validLat(edit: TextInputEditText, layout: TextInputLayout): Boolean{
        return validLatLon(edit, layout, resources.getInteger(R.integer.min_latitude).toDouble(), resources.getInteger(R.integer.max_latitude).toDouble())
    }

    private fun validLon(edit: TextInputEditText, layout: TextInputLayout): Boolean{
        return validLatLon(edit, layout, resources.getInteger(R.integer.min_longitude).toDouble(), resources.getInteger(R.integer.max_longitude).toDouble())
    }

    /**
     * Checks run in order: empty text gives required_field, unparsable text gives
     * wrong_number_format, and a value outside [min, max] gives the range error. Text like "1e2"
     * parses as 100.0 and is then range-checked.
     */
    private fun validLatLon(edit: TextInputEditText, layout: TextInputLayout, min: Double, max: Double): Boolean{

        val str: String = (edit.text ?: "").toString()

        if (str.isEmpty()) {
            layout.error = getString(R.string.required_field)
            return false
        }

        var value = 0.0

        try {
            value = str.toDouble()
        } catch (ex: NumberFormatException) {
            layout.error = getString(R.string.wrong_number_format)
            return false
        }

        if (value < min || value > max) {
            layout.error = getString(R.string.value_should_be_in_range, min.toString(), max.toString())
            return false
        }

        // Passing clears any earlier error on the layout.
        layout.error = null

        return true
    }

    /**
     * Stops at the first invalid field, in form order, and the destination pair is checked only
     * for delivery types.
     */
    override fun validData(): Boolean {
        if (!validText(titleInput, titleInputLayout, 3, 100)) {
            // The listener is removed during requestFocus because gaining focus would clear the
            // error validText just set; it is reattached right after.
            titleInput.onFocusChangeListener = null
            titleInput.requestFocus()
            titleInput.setOnFocusChangeListener { _, hasFocus ->
                onFocusChangedInput(titleInput, titleInputLayout, hasFocus, TextTypes.TITLE_TYPE)
            }
            return false
        }

        // A blank type label fails with the subclass's message from selectTypeError.
        if (selectedTypeText.text.isNullOrEmpty()) {
            showMessage(selectTypeError())
            return false
        }

        if (!validText(descriptionInput, descriptionInputLayout, 3, 5000)) {
            descriptionInput.onFocusChangeListener = null
            descriptionInput.requestFocus()
            descriptionInput.setOnFocusChangeListener { _, hasFocus ->
                onFocusChangedInput(descriptionInput, descriptionInputLayout, hasFocus, TextTypes.DESC_TYPE)
            }
            return false
        }

        // Coordinate errors are shown on their layouts without moving focus.
        if (!validLat(latitudeText, latitudeLayout)) return false
        if (!validLon(longitudeText, longitudeLayout)) return false

        if (deliverTypes.contains(viewModel.subType.value)){
            if (!validLat(latitudeDestText, latitudeDestLayout)) return false
            if (!validLon(longitudeDestText, longitudeDestLayout)) return false
        }

        return true
    }

    override fun addInfoToViewModel() {
        viewModel.title.value = titleInput.text.toString()
        // An empty key is stored as "custom", so the check below then saves the free text for it.
        if (viewModel.subType.value == "") {
            // CUSTOM_TYPE
            viewModel.subType.value = "custom"
        }
        // Any other type clears customType, so no stale text is sent as type_custom.
        if (viewModel.subType.value == "custom") {
            viewModel.customType = customTypeText.text.toString()
        } else {
            viewModel.customType = ""
        }
        viewModel.description.value = descriptionInput.text.toString()
        // Coordinates are read from the text fields, so manual edits take precedence over values
        // set earlier by the pickers.
        viewModel.lat.value = latitudeText.text.toString().toDouble()
        viewModel.lon.value = longitudeText.text.toString().toDouble()
        // The destination is copied only for delivery types; for other types viewModel keeps
        // whatever destination it held.
        if (deliverTypes.contains(viewModel.subType.value)) {
            viewModel.latDest.value = latitudeDestText.text.toString().toDouble()
            viewModel.lonDest.value = longitudeDestText.text.toString().toDouble()
        }
    }

    /**
     * Subclass-specific endpoint that saveStep calls with the bearer token and the multipart body
     * built there.
     */
    abstract fun saveStep1(repo: MyArea, authorization: String, requestBody: RequestBody): Single<ResponseBody>

    abstract fun prefix(): String

    /**
     * String resource shown by validData when no type has been chosen.
     */
    @StringRes
    abstract fun selectTypeError(): Int

    //endregion --- Private methods ---
}
