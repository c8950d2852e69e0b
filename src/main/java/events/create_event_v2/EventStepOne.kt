/*
 * Runs the first step of an event create-or-edit wizard: it collects the event's name, type,
 * optional subtype and icon and, in create mode, the host location, which is either a new point
 * (id, title, type, coordinates) or one of the user's known points. Values flow through the shared
 * view model: observers push its LiveData into the widgets, while pickers started with
 * startActivityForResult come back in onActivityResult and write into that LiveData. validData
 * must pass before addInfoToViewModel copies the typed fields back. List loading and the server id
 * check run as Rx jobs held in disposables, and a delayed handler runnable spaces out the id
 * checks.
 */
package events.create_event_v2

import activities.DisplayListActivity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import authentication.signin.AuthenticationActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.mapbox.mapboxsdk.geometry.LatLng

import components.CustomTextWatcher

import constants.Constants

import core.MyArea

import entities.data.map.XPoint
import entities.enums.TypeList

import events.EnumCreateEditEventV2

import extensions.getRealPath
import extensions.getResIdIconByXPointType

import fragments.cropper.CropperRatio
import fragments.cropper.CropperRootFragment
import fragments.cropper.ICropper

import io.reactivex.Single

import map.ChangeCoordinatesActivity

import media.activities.ImageSliderActivity

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody

import utils.CurrentLocationUtils
import utils.MessageUtils
import utils.Repository
import utils.RxHelper
import utils.Utils

import zenrolor.enums.AddressSpanParts
import zenrolor.enums.LoadImageAction
import zenrolor.enums.StepType
import zenrolor.enums.XPointCategory
import zenrolor.interfaces.IOnBackClicked
import zenrolor.models.TypePresenter

/**
 * Purpose is to intercept information:
 * x_point_coords, x_point_title, x_point_category, event_title
 * Check validation
 */
class EventStepOne : EventStepFragment(), View.OnClickListener, CompoundButton.OnCheckedChangeListener, IOnBackClicked {

  /********************UI FIELDS*************************/
  private lateinit var eventType: MaterialTextView //event_type
  private lateinit var parentType: MaterialTextView //x_point_type
  private lateinit var containerChangeCoords: ConstraintLayout
  private lateinit var parentName: TextInputEditText //x_point_title
  private lateinit var parentNameLayout: TextInputLayout
  private lateinit var eventName: TextInputEditText //event_title
  private lateinit var eventNameLayout: TextInputLayout
  private lateinit var eventSubType: TextInputEditText
  private lateinit var eventSubTypeLayout: TextInputLayout

  private lateinit var btnSelectParentType: MaterialButton
  private lateinit var btnSelectEventType: MaterialButton
  private lateinit var containerSwitchMode: ConstraintLayout
  private lateinit var switchChangeMode: SwitchMaterial
  private lateinit var containerCreateNewLocation: ConstraintLayout

  private lateinit var imgIcon: AppCompatImageView
  private lateinit var imgDeleteIcon:AppCompatImageView

  private lateinit var containerLocationType: ConstraintLayout
  // if user want to create new X_POINT as location artifact this field will be active
  var idValid = true
  private lateinit var etLocationId: TextInputEditText
  internal lateinit var layoutLocationId: TextInputLayout

  private lateinit var layoutParentCustomType: TextInputLayout
  private lateinit var etParentCustomType: TextInputEditText

  private lateinit var creatingAddressInfo: MaterialTextView

  internal lateinit var latitudeText: TextInputEditText
  internal lateinit var longitudeText: TextInputEditText
  private lateinit var useCurrentLocation: MaterialTextView
  private lateinit var existingLocationLayout: View
  private lateinit var existingLocationName: MaterialTextView
  /*********************************************************/
  private var xPointTypes: ArrayList<String>? = null
  private var xPointTypesForDisplay: ArrayList<String>? = null
  /**
   * Stays null until the raw resource loads, so until then displayEventList does nothing.
   */
  private var eventTypes: ArrayList<String>? = null

  override var stepNumber = 0
  override var toolBarTitleResId = R.string.title_step_one
  override var stepType = StepType.EVENTS_BASIC
  internal val className = EventStepOne::class.java.simpleName
  /**
   * The request codes must differ from each other and from the 1004 code handled at the end of
   * onActivityResult, because onActivityResult routes results by request code alone.
   */
  private val requestCodeChangeCoordinates = 1612
  private val requestCodeSelectEventType = 1877
  private val requestCodeSelectXPointType = 1312
  private val requestCodeSelectKnownLocation = 1190
  /**
   * Set from the known-location picker. When the switch is off, validData and addInfoToViewModel
   * read it.
   */
  private var selectedKnownXPoint: XPoint? = null
  /**
   * Posted with a delay by the id text watcher and removed in onDestroyView, so at most one
   * pending check is queued.
   */
  private val runnable = Runnable { checkId()  }
  private val tagCropper = "tag_cropper"

  private val handler = Handler()
  /**
   * Suffix removed from the known-location picker result before the point is looked up.
   */
  private val meOnMapDisplay = " (Me on Map)"
  // known location by user. To get exsisting locations
  private var knownPoints: ArrayList<XPoint> = ArrayList()
  /**
   * Created only in the branch that is neither attach nor edit. Elsewhere it stays null, and every
   * call through ?. becomes a no-op.
   */
  private var currentLocationUtils: CurrentLocationUtils? = null

  @SuppressLint("SetTextI18n")
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    val root = inflater.inflate(R.layout.layout_create_event_one_fragment, container, false)
    findViews(root)
    setEditListeners()
    // Each filter accepts one character more than the matching validator's maximum, so an
    // over-long value reaches the text watcher and shows the max-length error. For example, with a
    // maximum of 30 the 31st character is kept and flagged, and the 32nd is refused.
    parentName.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(resources.getInteger(R.integer.max_event_parent_title) + 1))
    eventName.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(resources.getInteger(R.integer.max_event_name) + 1))
    eventSubType.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(resources.getInteger(R.integer.max_event_subtype) + 1))
    etParentCustomType.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(resources.getInteger(R.integer.max_x_point_subtype) + 1))

    layoutLocationId.hint = getString(R.string.hint_id_x_point, getString(R.string.x_point_type_location))

    // Both optional fields start hidden; the type observers in onViewCreated show them when a
    // custom type is chosen.
    eventSubTypeLayout.visibility = View.GONE
    layoutParentCustomType.visibility = View.GONE
    return root
  }

  @SuppressLint("SetTextI18n")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    btnSelectParentType.setOnClickListener { displayXPointList(it) }
    btnSelectEventType.setOnClickListener { displayEventList(it) }
    imgDeleteIcon.setOnClickListener { deleteImage(it) }
    imgIcon.setOnClickListener(this)
    existingLocationLayout.setOnClickListener(this)
    useCurrentLocation.setOnClickListener(this)

    // The observers use the host activity as their lifecycle owner and copy view-model values into
    // the widgets. onActivityResult and setCurrentCoodinates write to the same LiveData, so picker
    // results reach the screen through these observers.
    activity?.let {
      viewModel.parentTitle.observe(it, Observer { title -> parentName.setText(title) })
      viewModel.parentType.observe(it, Observer { f->
        if (f != null) {
          // A parent type that contains "custom" anywhere shows the custom subtype field, so
          // "custom_shop" would show it. A null type hides it.
          if (f.contains("custom")) {
            layoutParentCustomType.visibility = View.VISIBLE
          } else {
            layoutParentCustomType.visibility = View.GONE
          }
        } else {
          layoutParentCustomType.visibility = View.GONE
        }
        parentType.text = f
      })
      viewModel.parentCustomType.observe(it, Observer { cType-> etParentCustomType.setText(cType) })
      viewModel.lat.observe(it, Observer { lat-> latitudeText.setText(lat.toString()) })
      viewModel.lon.observe(it, Observer { lon-> longitudeText.setText(lon.toString()) })
      viewModel.name.observe(it, Observer { name -> eventName.setText(name) })
      viewModel.type.observe(it, Observer { type ->
        eventType.text = type
        // Unlike the parent type, the event type must equal "custom" exactly before the subtype
        // field appears.
        if (type == "custom") {
          eventSubTypeLayout.visibility = View.VISIBLE
        } else {
          eventSubTypeLayout.visibility = View.GONE
        }
      })
      viewModel.subType.observe(it, Observer { subType -> eventSubType.setText(subType) })
      // A null or empty URL goes through the DELETE path, which resets the icon state once the
      // upload placeholder is displayed.
      viewModel.iconUrl.observe(it, Observer { iconUrl ->
        if (!iconUrl.isNullOrEmpty()) {
          loadImage(iconUrl, LoadImageAction.LOAD_REMOTE)
        } else {
          loadImage(null, LoadImageAction.DELETE)
        }
      })
    }

    // The mode is read once here and not observed, so this layout choice is fixed for the life of
    // the view.
    val mode = viewModel.mode.value

    existingLocationLayout.visibility = View.GONE

    // In attach and edit modes the host point is fixed: the id, the switch and the address info
    // are hidden, and the parent fields are disabled.
    if (mode == EnumCreateEditEventV2.CREATE_ATTACH || mode ==  EnumCreateEditEventV2.EDIT) {
      layoutLocationId.visibility = View.GONE
      containerSwitchMode.visibility = View.GONE
      creatingAddressInfo.visibility = View.GONE
      disableParentInfo()
    } else {
      currentLocationUtils = CurrentLocationUtils(this) { setCurrentCoodinates(it) }

      // The text watchers are already attached by onCreateView, so this prefilled random id
      // schedules a uniqueness check one second later.
      etLocationId.setText(Utils.getRandomAlphaNumeric())

      // The listener is set before the switch is checked, so that change, if the switch starts
      // unchecked, runs onCheckedChanged and reveals the new-location views.
      switchChangeMode.setOnCheckedChangeListener(this)

      switchChangeMode.isChecked = true // set default mode scenario with creating new xPoint

      // The two type lists load separately, and the display-to-system mapping in onActivityResult
      // only works once both have arrived.
      loadFromRawResources(R.raw.all_types) { xPointTypes = it }

      loadFromRawResources(R.raw.all_types_display) { xPointTypesForDisplay = it }

    }

    // INVISIBLE rather than GONE, so the delete icon keeps its place in the layout.
    imgDeleteIcon.visibility = View.INVISIBLE // set default value
    setSpannableAddressInfo()
    // Event types are loaded in every mode, unlike the two location type lists.
    loadFromRawResources(R.raw.event_types) { eventTypes = it }
  }

  /**
   * Removing the runnable stops a pending id check from touching views that are being destroyed;
   * the location helper is released too.
   */
  override fun onDestroyView() {
    handler.removeCallbacks(runnable)
    currentLocationUtils?.destruct()
    super.onDestroyView()
  }

  /**
   * Returns true only when a cropper fragment is found by its tag and popped; otherwise it returns
   * false and the back press is not consumed here.
   */
  override fun onBackClicked(): Boolean {
    val isBack = activity?.supportFragmentManager?.let {
      val cropperInstance = it.findFragmentByTag(tagCropper)
      if (cropperInstance != null) {
        it.popBackStack()
        true
      } else {
        false
      }
    } ?: false
    return isBack
  }

  /**
   * Each string of the raw resource's JSON array becomes one list item. On failure the error is
   * only logged and the target list stays null, so the matching picker never opens.
   */
  private fun loadFromRawResources(resourceId: Int, onSuccess: (data: ArrayList<String>) -> Unit) {
    // reads the raw resource as a JSON array of strings, the form AllTypeFragment reads too
    fun loadData(): ArrayList<String> {
      return resources.openRawResource(resourceId).bufferedReader().use { Gson().fromJson(it, object : TypeToken<ArrayList<String>>() {}.type) }
    }

    // fromCallable defers reading the resource until subscription; the subscription is added to
    // disposables, and onSuccess receives the parsed list.
    disposables.add(Single.fromCallable(::loadData)
      .compose(RxHelper<ArrayList<String>>().singleTransformer())
      .subscribe({ onSuccess(it) }, ::onFailLoad))
  }

  /**
   * @param error - error occurred while trying to load a list from raw resources
   */
  fun onFailLoad(error: Throwable) {
    // Errors are only logged, so the affected list stays null.
    Log.e(Constants.GLOBAL_TAG, "$className.loadBusinessTypes.onFailLoad ${error.localizedMessage}")
  }

  override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
    // The switch state is saved in the view model. checkId, validData and addInfoToViewModel read
    // the switch itself rather than this saved value.
    viewModel.isSwitchModeChecked = isChecked
    if (isChecked) {
      creatingAddressInfo.visibility = View.VISIBLE
      containerCreateNewLocation.visibility = View.VISIBLE
      existingLocationLayout.visibility = View.GONE
    } else {
      creatingAddressInfo.visibility = View.GONE
      containerCreateNewLocation.visibility = View.GONE
      existingLocationLayout.visibility = View.VISIBLE
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                          grantResults: IntArray) {
    // Permissions and grantResults are matched by index. Only the fine-location result is passed
    // on, so other permissions are ignored.
    for (i in permissions.indices) {
      when (permissions[i]) {
        Manifest.permission.ACCESS_FINE_LOCATION -> {
          currentLocationUtils?.onPermissionsResponse(grantResults[i])
        }
      }
    }
  }
  /*********************LISTENERS****************************/
  /**
   * if user type new id for new X_POINT we need to check
   * it's uniqueness on back-end. If it is not unique show message.
   */
  private fun checkId() {
    // Local rules run first; if they fail, validId has already shown the error and no request is
    // sent.
    if (!this.validId()) { return }
    val mode = viewModel.mode.value ?: return
    if (mode == EnumCreateEditEventV2.CREATE) {
      if (switchChangeMode.isChecked) { // only if creating new x_point
        layoutLocationId.error = null
        // The old server error is cleared before the new request starts.
        checkUniqueId(etLocationId.text.toString())
      }
    }
  }

  /**
   * Sends {"app_id": id} to the server. While the request runs, the field hint reads "Checking
   * id..."; success restores the normal hint, and failure shows the error's message on the field.
   */
  private fun checkUniqueId(id: String) {
    // Any successful emission counts as "id available"; the result value itself is ignored.
    fun success(result: Any) {
      idValid = true
      layoutLocationId.error = null
      layoutLocationId.hint = getString(R.string.hint_id_x_point, getString(R.string.x_point_type_location))
    }

    // Any error, whether a network failure or a rejection by the server, marks the id as invalid.
    fun failure(error: Throwable) {
      idValid = false
      layoutLocationId.error = error.localizedMessage
      etLocationId.requestFocus()
    }

    val json = JsonObject()
    json.addProperty("app_id", id)

    val body = RequestBody.create(
      MediaType.parse("application/json"),
      json.toString()
    )
    layoutLocationId.hint = "Checking id..."
    disposables.add(Repository.MyArea.getInstance().checkUniqueIdAvailable(body)
      .compose(RxHelper<Any>().singleTransformer())
      .subscribe(::success, ::failure))
  }

  /**
   * Validate field txt_input_layout_id
   * @return true - if value is valid; otherwise false
   */
  private fun validId(): Boolean {
    // A null text is treated as empty. Rules are tried in order and only the first failure's
    // message is shown: empty, longer than max_x_point_id, then any character outside the pattern,
    // so "a b" fails because of the space.
    val valueText = etLocationId.text ?: ""
    return with(valueText) {
      val maxSize = resources.getInteger(R.integer.max_x_point_id)
      val error =
        when {
          isEmpty() -> { getString(R.string.required_field) }
          length > maxSize -> { getString(R.string.max_numbers_of_characters, maxSize.toString()) }
          !matches("^[a-zA-Z0-9-_]*$".toRegex()) -> {
            getString(R.string.only_numbers_and_letters)
          }
          else -> { "" }
        }
      // On success the error is cleared here; on failure the field takes focus so the message is
      // seen.
      if (error.isEmpty()) {
        layoutLocationId.error = null
        true
      } else {
        layoutLocationId.error = error
        etLocationId.requestFocus()
        false
      }
    }
  }

  /**
   * Does nothing until eventTypes has loaded. The chosen name comes back as "key_result" under
   * requestCodeSelectEventType.
   */
  private fun displayEventList(view: View) {
    eventTypes?.let {
      startActivityForResult(Intent(mContext, DisplayListActivity::class.java).apply {
        putStringArrayListExtra("key_data_source_v1", it)
        putExtra("key_type_list", TypeList.WITH_IMAGE.toString())
        putExtra("key_type", XPointCategory.EVENT.str)
        putExtra("key_default_img", R.drawable.icon_event)
        putExtra("key_title", "Event Types")
      }, requestCodeSelectEventType)
    }
  }

  /**
   * Display list with real names that will be translate into system names for backend and db
   */
  private fun displayXPointList(view: View) {
    // The picker shows display names; onActivityResult turns the chosen one back into a system
    // name.
    xPointTypesForDisplay?.let {
      startActivityForResult(Intent(mContext, DisplayListActivity::class.java).apply {
        putStringArrayListExtra("key_data_source_v1", it)
        putExtra("key_type_list", TypeList.WITH_IMAGE.toString())
        putExtra("key_title", "XPoint Types")
      }, requestCodeSelectXPointType)
    }
  }

  /**
   * if mode != [EnumCreateEditEventV2.CREATE]
   * It is not allowed to edit information about parent(host)
   */
  private fun disableParentInfo() {
    // Skipped when the fragment has no context. Otherwise the title is greyed and disabled, and
    // the coordinate and location-type sections are hidden.
    context?.let {
      val color = ContextCompat.getColor(it, R.color.gray3)
      parentName.setTextColor(color)
      parentName.isEnabled = false
      //disable changing location
      containerChangeCoords.visibility = View.GONE
      containerLocationType.visibility = View.GONE
    }
  }

  override fun onClick(view: View?) {
    when(view?.id) {
      R.id.img_icon -> {
        // An empty icon opens the cropper to choose one; an existing icon opens the full-screen
        // viewer instead.
        if (viewModel.iconIsEmpty) {
          openCropper {
            // If no real path can be resolved for the cropped URI, nothing is loaded and the icon
            // stays unchanged.
            it.getRealPath(view.context)?.let { path ->
              loadImage(path, LoadImageAction.LOAD_LOCAL)
            }
          }
        } else {
          runImageSlider()
        }
      }
      R.id.use_current_location -> {
        currentLocationUtils?.clickAction()
      }
      R.id.layout_existing_location -> {
        // Known points need a signed-in user. The sign-in screen is started from the activity, so
        // its result goes to the activity rather than to this fragment's onActivityResult.
        if (MyArea.isAuthenticated()) {
          getKnownLocations()
        } else {
          activity?.let {
            it.startActivityForResult(Intent(it, AuthenticationActivity::class.java),
              1010)
          }
        }
      }
    }
  }

  /**
   * Writes both the text fields and the view model; the lat and lon observers then set the same
   * text again.
   */
  private fun setCurrentCoodinates(newPosition: LatLng) {
    latitudeText.setText(newPosition.latitude.toString())
    longitudeText.setText(newPosition.longitude.toString())
    viewModel.lat.value = newPosition.latitude
    viewModel.lon.value = newPosition.longitude
  }

  private fun getKnownLocations() {
    val items = getUserXPoints()

    // A null or empty list shows "No XPoints" and opens no picker.
    if (items.isNullOrEmpty()) {
      showMessage("No XPoints", requireView())
      return
    }

    // knownPoints is kept as a field because onActivityResult looks up the picked point in it;
    // points whose title contains the holder marker are left out.
    knownPoints = ArrayList(items.filter { !it.title.contains("Orphan event holder") }) //remove from list ORPHAN POINT

    val presenterItems = ArrayList<TypePresenter>()

    knownPoints.forEach {
      presenterItems.add(
        TypePresenter(
          it.id,
          it.title,
          requireContext().getResIdIconByXPointType(it.businessType, null)
        )
      )
    }

    // The picker's "key_result" is matched against a point id in onActivityResult.
    startActivityForResult(
      Intent(mContext, DisplayListActivity::class.java).apply {
        putParcelableArrayListExtra("key_data_source_v2", presenterItems)
        putExtra("key_type_list", TypeList.WITH_IMAGE.toString())
        putExtra("key_title", "Choose locations")
      }, requestCodeSelectKnownLocation)
  }

  /**
   * Makes the parts of the address info text clickable
   */
  private fun setSpannableAddressInfo() {
    // All three parts get a ClickableSpan and are styled as links, but only THIRD responds, by
    // opening the coordinate picker.
    val addressSpanPart: (part: AddressSpanParts) -> ClickableSpan = { part ->
      object : ClickableSpan() {
        override fun onClick(widget: View) {
          if (part == AddressSpanParts.THIRD) {
            onClickChangeLocation()
          }
        }
      }
    }

    val addressSpanOne = getString(R.string.address_info_span_one)
    val addressSpanTwo = getString(R.string.address_info_span_two)
    val addressSpanThree = getString(R.string.address_info_span_three)

    val addressText = getString(R.string.address_creating_details, addressSpanOne ,addressSpanTwo, addressSpanThree)

    // indexOf finds the first occurrence, so if a part's text also appears earlier in the
    // template, the span covers that earlier text.
    val startIndexOne = addressText.indexOf(addressSpanOne)
    val startIndexTwo = addressText.indexOf(addressSpanTwo)
    val startIndexThree = addressText.indexOf(addressSpanThree)

    val spannableString = SpannableString(addressText)
    spannableString.setSpan(
      addressSpanPart(AddressSpanParts.FIRST),
      startIndexOne,
      startIndexOne + addressSpanOne.length,
      Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    spannableString.setSpan(
      addressSpanPart(AddressSpanParts.SECOND),
      startIndexTwo,
      startIndexTwo + addressSpanTwo.length,
      Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    spannableString.setSpan(
      addressSpanPart(AddressSpanParts.THIRD),
      startIndexThree,
      startIndexThree + addressSpanThree.length,
      Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    // LinkMovementMethod is needed for the spans to receive taps; the transparent highlight hides
    // the tint that would otherwise flash on a tap.
    creatingAddressInfo.apply {
      text = spannableString
      movementMethod = LinkMovementMethod.getInstance()
      highlightColor = Color.TRANSPARENT
    }
  }

  /**
   * Sends the current coordinates, or 0.0 when unset, and the last zoom; the result comes back
   * under requestCodeChangeCoordinates.
   */
  fun onClickChangeLocation() {
    startActivityForResult(Intent(context, ChangeCoordinatesActivity::class.java)
      .apply {
        putExtra("key_lat",
          viewModel.lat.value ?: 0.0)
        putExtra("key_lon",
          viewModel.lon.value ?: 0.0)
        putExtra("key_last_zoom",
          viewModel.lastZoomLevel)
      }, requestCodeChangeCoordinates)
  }

  /**
   * Asks for confirmation first. The positive button loads the placeholder in DELETE mode, which
   * marks the icon empty once it is shown; any other button only dismisses the dialog.
   */
  private fun deleteImage(view: View) {
    val listener = DialogInterface.OnClickListener { dialog, which ->
      if (which == DialogInterface.BUTTON_POSITIVE) {
        loadImage(null, LoadImageAction.DELETE)
      } else {
        dialog.dismiss()
      }
    }
    context?.let {
      MessageUtils.showAlert(
        it,
        message = getString(R.string.confirmation_delete_image),
        negativeText = R.string.cancel,
        onClick = listener
      )
    }
  }

  /*******************************************************/

  private fun openCropper(onSuccess: (croppedImgUri: Uri) -> Unit) {
    // Cancel does nothing, a failure shows a short message, and clearBackStack pops the top
    // back-stack entry, which is the cropper added below.
    val cropperListener = object : ICropper {
      override fun onCancel() { }
      override fun onCropSuccess(croppedImgUri: Uri) { onSuccess.invoke(croppedImgUri) }
      override fun onFail(error: Throwable) { showMessage("Fail to crop image") }
      override fun clearBackStack() { activity?.supportFragmentManager?.popBackStack() }
      override fun showSettings(msg: String) { showSettings(msg, null) }
    }

    // The cropper covers android.R.id.content under tagCropper and is added to the back stack,
    // which lets onBackClicked find it and pop it.
    CropperRootFragment().let{ cropperFragment ->
      cropperFragment.arguments = Bundle().apply {
        putInt("key_ration", CropperRatio.RATIO_16_9.number)
      }
      cropperFragment.setCropperListener(cropperListener)

      activity?.supportFragmentManager?.let {
        it.beginTransaction()
          .add(android.R.id.content, cropperFragment, tagCropper)
          .addToBackStack(null)
          .commit()
      }
    }
  }

  private fun runImageSlider() {
    // A locally picked image is preferred over the remote URL; a null URL becomes an empty string
    // in the one-item list.
    val imagePath = if (viewModel.localIconPath.isEmpty()) {
      viewModel.iconUrl.value
    } else {
      viewModel.localIconPath
    }
    startActivity(Intent(mContext, ImageSliderActivity::class.java).apply {
      putExtra("shouldHideIndicator", true) // hide indicator in case we display one photo
      putStringArrayListExtra("images", arrayListOf(imagePath ?: ""))
    })
  }

  @SuppressLint("LogNotTimber")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when (resultCode) {
      Activity.RESULT_OK -> {
        when (requestCode) {
          requestCodeChangeCoordinates -> {
            if (data != null) {
              // Any missing extra falls back to the current value, so a partial result changes
              // only the fields it carries. After the update, eventsFragmentsListener, if set, is
              // asked to update the local event minimum date.
              viewModel.lastZoomLevel =
                data.getIntExtra("key_last_zoom",
                   viewModel.lastZoomLevel)

              viewModel.lat.value = data.getDoubleExtra("key_lat",
                viewModel.lat.value ?: 0.0)
              viewModel.lon.value = data.getDoubleExtra("key_lon",
                viewModel.lon.value ?: 0.0)

              eventsFragmentsListener?.updateLocalEventMinDate()
            } else {
              Log.i("create_event", "fail to get changed coords")
            }
          }
          requestCodeSelectXPointType -> {
            val value = data?.getStringExtra("key_result") ?: return
            // The picker shows display names; the matching system name is stored instead.
            val index = xPointTypesForDisplay?.indexOf(value) ?: -1
            viewModel.parentType.value = xPointTypes?.getOrNull(index) ?: value
          }
          requestCodeSelectEventType -> {
            val value = data?.getStringExtra("key_result") ?: return
            // Stored as chosen; the type observer updates the label and the subtype field's
            // visibility.
            viewModel.type.value = value
          }
          requestCodeSelectKnownLocation -> {
            val result = data?.getStringExtra("key_result") ?: return
            // "abc (Me on Map)" becomes "abc", and a result without the suffix is kept whole. If
            // no known point has that id, the selection becomes null and validData will ask for a
            // location.
            val displayName = result.substringBefore(meOnMapDisplay)
            selectedKnownXPoint = knownPoints.find { it.id == displayName }

            viewModel.parentTitle.value = selectedKnownXPoint?.title
            existingLocationName.text = selectedKnownXPoint?.title
          }
        }
      }
      Activity.RESULT_CANCELED -> {
        Log.i("create_event", "result cancelled")
      }
    }
    when (requestCode) {
      1004 -> {
        currentLocationUtils?.onLocationSettingsResult(resultCode)
      }
    }
  }
  /**
   * Validate field event_location_name
   * @return true - if value is valid; otherwise false
   */
  private fun validParentTitle(): Boolean {
    // Checks run in order: empty, then shorter than the minimum, then longer than the maximum.
    // With a minimum of 3, "ab" gets the min-length message. Success does not clear the error; the
    // text watcher does that.
    val maxSize = resources.getInteger(R.integer.max_event_parent_title)
    val minSize = resources.getInteger(R.integer.min_event_parent_title)
    val title = parentName.text.toString()
    val error = when {
      title.isEmpty() -> { getString(R.string.required_field) }
      title.length < minSize -> { getString(R.string.min_length, minSize.toString()) }
      title.length > maxSize -> { getString(R.string.max_length, maxSize.toString()) }
      else -> { "" }
    }
    return if (error.isEmpty()) {
      true
    } else {
      parentNameLayout.error = error
      parentName.requestFocus()
      false
    }
  }

  /**
   * Validate field businessName
   * @return true - if value is valid; otherwise false
   */
  private fun validEventName(): Boolean {
    // Same ordering as validParentTitle, applied to the event name.
    val maxSize = resources.getInteger(R.integer.max_event_name)
    val minSize = resources.getInteger(R.integer.min_event_name)
    val title = eventName.text.toString()
    val error = when {
      title.isEmpty() -> { getString(R.string.required_field) }
      title.length < minSize -> { getString(R.string.min_length, minSize.toString()) }
      title.length > maxSize -> { getString(R.string.max_length, maxSize.toString()) }
      else -> { "" }
    }
    return if (error.isEmpty()) {
      true
    } else {
      eventNameLayout.error = error
      eventName.requestFocus()
      false
    }
  }

  /**
   * This is optional field.
   * Validate only if it was filled
   */
  private fun validSubtype(): Boolean {
    // Only the upper bound is checked, so an empty subtype passes.
    val maxSize = resources.getInteger(R.integer.max_event_subtype)
    val text = eventSubType.text.toString()
    return if (text.length > maxSize) {
      // show error message
      eventSubTypeLayout.error = getString(R.string.max_length, maxSize.toString())
      eventSubType.requestFocus()
      false
    } else {
      // everything is correct
      true
    }
  }

  /**
   * This is optional field.
   * Validate only if it was filled
   */
  private fun validParentSubtype(): Boolean {
    val maxSize = resources.getInteger(R.integer.max_x_point_subtype)
    val text = etParentCustomType.text.toString()
    return if (text.length > maxSize) {
      // show error message
      layoutParentCustomType.error = getString(R.string.max_length, maxSize.toString())
      etParentCustomType.requestFocus()
      false
    } else {
      // everything is correct
      true
    }
  }

  /**
   * Stops at the first failing check, so only one message or field error shows at a time. Parent
   * checks run only in CREATE mode: with the switch on they check the id's local rules, the last
   * server check, the title, the chosen type and the custom subtype; with it off, a known point
   * must be selected. Event checks follow in every mode, and a mode of null fails at once.
   */
  override fun validData(): Boolean {
    val mode = viewModel.mode.value ?: return false
    // getting data from fields of parent xpoint
    if (mode == EnumCreateEditEventV2.CREATE) {
      if (switchChangeMode.isChecked) { // creating xPoint right now

        if (!this.validId()) { return false }
        // Reflects the last finished server check; it is not reset when the id text changes.
        if (!idValid) { return false }

        if (!validParentTitle()) { return false }
        // The label gets its text only from the parentType observer, so an empty label means no
        // type has been chosen.
        if (parentType.text.isNullOrEmpty()) {
          showMessage(
            getString(R.string.field_is_required,
              getString(R.string.field_location_type)))
          parentType.requestFocus()
          return false
        }

        if (!validParentSubtype()) { return false }
      } else {
        if (selectedKnownXPoint == null) {
          showMessage(getString(R.string.field_is_required, getString(R.string.location)))
          return false
        }
        //used old existed location
      }
    }

    // getting data from fields of current xpoint
    if (!validEventName()) { return false }

    if (eventType.text.isNullOrEmpty()) {
      showMessage(
        getString(R.string.select_from_list,
          getString(R.string.field_event_type)))
      eventType.requestFocus()
      return false
    }

    if (!validSubtype()) { return false }

    // iconIsEmpty becomes false only when loadImage shows a picked or remote image.
    if (viewModel.iconIsEmpty) {
      showMessage(
        getString(R.string.field_is_required,
          getString(R.string.image)))
      return false
    }
    return true
  }

  /**
   * Must run before anything reads the lateinit view fields; onCreateView calls it first.
   */
  private fun findViews(view: View) {
    eventType = view.findViewById(R.id.txt_selected_event_type)
    parentType = view.findViewById(R.id.txt_selected_x_point_type)
    containerChangeCoords = view.findViewById(R.id.container_change_coordinates)
    parentName = view.findViewById(R.id.event_location_name)
    parentNameLayout = view.findViewById(R.id.event_location_name_layout)
    eventName = view.findViewById(R.id.businessName)
    eventNameLayout = view.findViewById(R.id.businessNameLayout)
    eventSubType = view.findViewById(R.id.event_sub_type)
    eventSubTypeLayout = view.findViewById(R.id.event_sub_type_layout)
    btnSelectParentType = view.findViewById(R.id.btn_select_x_point_type)
    btnSelectEventType = view.findViewById(R.id.btn_select_event_type)
    containerSwitchMode = view.findViewById(R.id.container_switch_mode)
    switchChangeMode = view.findViewById(R.id.sw_change_mode)
    containerCreateNewLocation = view.findViewById(R.id.container_create_new_location)
    imgIcon = view.findViewById(R.id.img_icon)
    imgDeleteIcon = view.findViewById(R.id.img_delete_icon)

    containerLocationType = view.findViewById(R.id.container_location_type)
    layoutLocationId = view.findViewById(R.id.txt_input_layout_id)
    etLocationId = view.findViewById(R.id.et_id)

    layoutParentCustomType = view.findViewById(R.id.layout_x_point_custom_type)
    etParentCustomType = view.findViewById(R.id.et_x_point_custom_type)

    latitudeText = view.findViewById(R.id.et_latitude)
    longitudeText = view.findViewById(R.id.et_longitude)

    creatingAddressInfo = view.findViewById(R.id.txt_creating_address_info)
    useCurrentLocation = view.findViewById(R.id.use_current_location)
    existingLocationLayout = view.findViewById(R.id.layout_existing_location)
    existingLocationName = view.findViewById(R.id.txt_location_name)
  }

  private fun setEditListeners() {
    // Each change cancels the pending check and posts a new one a second later. Five characters
    // typed 200 ms apart therefore send one request, one second after the last key.
    etLocationId.addTextChangedListener(object : CustomTextWatcher() {
      override fun onChangedText(newText: CharSequence) {
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 1000L)
      }
    })

    parentName.addTextChangedListener(object : CustomTextWatcher() {
      override fun onChangedText(newText: CharSequence) {
        // The validator sets the error and requests focus on failure; this watcher clears the
        // error once the text passes again. The next three watchers work the same way.
        if (validParentTitle()) parentNameLayout.error = null
      }
    })
    eventName.addTextChangedListener(object : CustomTextWatcher() {
      override fun onChangedText(newText: CharSequence) {
        if (validEventName()) eventNameLayout.error = null
      }
    })
    eventSubType.addTextChangedListener(object : CustomTextWatcher() {
      override fun onChangedText(newText: CharSequence) {
        if (validSubtype()) eventSubTypeLayout.error = null
      }
    })
    etParentCustomType.addTextChangedListener(object : CustomTextWatcher() {
      override fun onChangedText(newText: CharSequence) {
        if (validParentSubtype()) layoutParentCustomType.error = null
      }
    })
  }

  /**
   * The name and subtype are always copied. Parent fields are copied only in CREATE mode: from the
   * form when the switch is on, or from the selected known point when it is off, where a missing
   * id becomes "". Coordinates are not copied here, because they reach the view model when they
   * are picked.
   */
  override fun addInfoToViewModel() {
    // add changes to view model
    with(viewModel) {
      name.value = eventName.text.toString()
      subType.value = eventSubType.text.toString()
    }

    if (viewModel.mode.value == EnumCreateEditEventV2.CREATE) {
      if (switchChangeMode.isChecked) {
        viewModel.parentTitle.value = parentName.text.toString()
        viewModel.parentType.value = parentType.text.toString()
        viewModel.parentId = etLocationId.text.toString()
        viewModel.parentCustomType.value = etParentCustomType.text.toString()
      } else {
        viewModel.parentTitle.value = selectedKnownXPoint?.title
        viewModel.parentType.value = selectedKnownXPoint?.businessType
        viewModel.parentId = selectedKnownXPoint?.id ?: ""
        viewModel.parentCustomType.value = selectedKnownXPoint?.subType
      }
    }
  }

  /**
   * Builds one Glide request for imgIcon with a spinner placeholder and ic_upload as the error
   * image. DELETE loads ic_upload itself, and every other action loads the URL.
   */
  private fun loadImage(url: String?, action: LoadImageAction) {
    var builder = Glide.with(mContext).run {
      val circularProgressDrawable = CircularProgressDrawable(mContext).also {
        it.strokeWidth = 5f
        it.centerRadius = 30f
        it.setStartEndTrim(0f, 0.75f)
        it.start()
      }

      val options = RequestOptions()
        .placeholder(circularProgressDrawable)
        .error(R.drawable.ic_upload)

      // View-model icon state changes only in onResourceReady, so a failed load leaves iconIsEmpty
      // and localIconPath as they were.
      val listener = object : RequestListener<Drawable> {
        override fun onLoadFailed(
          e: GlideException?,
          model: Any?,
          target: Target<Drawable>?,
          isFirstResource: Boolean
        ): Boolean {
          // Returning false lets Glide show the error drawable.
          return false
        }

        override fun onResourceReady(
          resource: Drawable?,
          model: Any?,
          target: Target<Drawable>?,
          dataSource: DataSource?,
          isFirstResource: Boolean
        ): Boolean {
          // DELETE marks the icon empty, clears the local path and hides the delete button. Other
          // actions mark it filled and show the button, and only LOAD_LOCAL records its URL as the
          // local path; a remote load keeps the earlier one.
          when (action) {
            LoadImageAction.DELETE -> {
              viewModel.iconIsEmpty = true
              viewModel.localIconPath = ""
              imgDeleteIcon.visibility = View.INVISIBLE
            }
            else -> {
              viewModel.iconIsEmpty = false
              imgDeleteIcon.visibility = View.VISIBLE
              if (action == LoadImageAction.LOAD_LOCAL) {
                viewModel.localIconPath = url ?: ""
              }
            }
          }
          // Returning false lets Glide put the drawable into imgIcon.
          return false
        }
      }

      when (action) {
        LoadImageAction.DELETE -> {
          load(R.drawable.ic_upload)

        }
        else -> {
          load(url)
        }
      }.apply(options).listener(listener)
    }

    builder.into(imgIcon)

  }
}
