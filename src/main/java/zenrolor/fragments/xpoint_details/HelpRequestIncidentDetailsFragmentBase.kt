/*
 * Shows the details of one help request or incident point and lets the viewer share it, chat about
 * it, open it in a maps app or on the in-app map, and, when they own it, edit, copy or delete it.
 * Arguments read in onCreate give an immediate title and type from a tile or a short point;
 * onViewCreated then fetches the full details from the repository, and fillXPointDetails renders
 * them and starts an owner lookup by username that decides whether the owner buttons appear. Every
 * Rx subscription goes into one CompositeDisposable that is cleared in onDestroyView. Navigation
 * this class does not perform itself, such as chat, profile and map updates, is handed to
 * subclasses through three abstract callbacks.
 */
package zenrolor.fragments.xpoint_details

import android.animation.ObjectAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import authentication.signin.AuthenticationActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import components.MarginItemDecorationV2
import constants.Constants
import core.MyArea
import entities.data.applications.HighlightedPoint
import entities.data.common.User
import entities.data.map.XPoint
import extensions.getResIdIconByXPointType
import extensions.loadImage
import extensions.loadImageFromResources
import fragments.BaseFragment
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.NoSuchElementException
import map.models.XPointTileInfo
import media.activities.ImageSliderActivity
import media.activities.VideoPlayerActivity
import net.talrolor.xmap.R
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import utils.MessageUtils
import utils.Preference
import utils.Repository
import utils.RxHelper
import utils.Utils
import zenrolor.activities.CreateHelpRequestActivity
import zenrolor.activities.CreateIncidentActivity
import zenrolor.adapters.AdapterHelpRequestIncident
import zenrolor.enums.XPointCategory
import zenrolor.fragments.create_new_feature.CreateNewFeatureStep1Fragment
import zenrolor.models.DetailsImage
import zenrolor.models.DetailsImageType
import zenrolor.models.XPointDetails

/**
 * Subclasses supply navigation through the abstract callbacks and may override isReady to hold
 * back rendering of loaded details.
 */
abstract class HelpRequestIncidentDetailsFragmentBase : BaseFragment() {

    companion object {
        /**
         * Argument keys read in onCreate and onCreateView; keyXPointDetails is also the extra name
         * used when launching the edit or copy activity.
         */
        const val keyXPointId = "key_x_point_id"
        const val keyXPointCategory = "key_x_point_category"
        const val keyXPointDetails = "key_x_point_details"
        const val keyXPointShort = "key_x_point_short"
        const val keyTileInfo = "key_tile_info"
        /**
         * Property name for the point id in the JSON body of the details request.
         */
        private const val appId = "app_id"
    }

    /**
     * When false, fillXPointDetails returns without touching any view, so loaded details are
     * stored but not shown.
     */
    open var isReady = true
    /**
     * Holds the image-click, details, owner, delete and display-type subscriptions; clearing it in
     * onDestroyView disposes them together with the view.
     */
    private val disposables = CompositeDisposable()
    /**
     * Icon used when no context is attached or the type lookup yields no resource.
     */
    private val defaultResId : Int = R.drawable.helprequest_custom
    private val className = HelpRequestIncidentDetailsFragmentBase::class.java.simpleName
    /**
     * Number of description lines shown when collapsed, and also the threshold above which the
     * more/less button appears.
     */
    private val collapsedLineCount = 4
    private val toggleDescriptionDuration = 200L
    /**
     * Request code shared by the edit and copy launches and matched in onActivityResult.
     */
    private val requestCodeEdit = 22

    /**
     * Id from the arguments, used by getXPointId only when none of the other sources carries one.
     */
    private var xPointId: String? = null
    /**
     * Read in onCreateView; decides which raw type list loadDisplayType reads.
     */
    protected var xPointCategory: String? = null
    /**
     * Null until loaded from the repository or returned by an edit; once set, its fields take
     * precedence over tileInfo and xPointShort in every getXPoint lookup.
     */
    protected var xPointDetails: XPointDetails? = null
    private var tileInfo: XPointTileInfo? = null
    private var xPointShort: XPoint? = null
    /**
     * Set only by onSuccessLoadUser; the owner row stays hidden while it is null.
     */
    private var owner: User? = null

    private lateinit var imgShare: AppCompatImageView
    private lateinit var imgChat: AppCompatImageView
    private lateinit var txtShareText: MaterialTextView
    private lateinit var txtChatText: MaterialTextView
    private lateinit var txtTitle: MaterialTextView
    private lateinit var locationContainer: View
    private lateinit var txtLocationTitle: MaterialTextView
    private lateinit var txtLocation: MaterialTextView
    private lateinit var showOnMapContainer: View
    private lateinit var showOnMapDestContainer: View
    private lateinit var ownerContainer: View
    internal lateinit var txtType: MaterialTextView
    private lateinit var imgIcon: AppCompatImageView
    private lateinit var recyclerImages: RecyclerView
    private lateinit var txtDescription: MaterialTextView
    private lateinit var btnShowMoreLess: MaterialButton
    private lateinit var imgProfileOwner: AppCompatImageView
    private lateinit var txtOwnerName: MaterialTextView
    private lateinit var containerDelete: ConstraintLayout
    private lateinit var containerEdit: ConstraintLayout
    private lateinit var containerCopy: ConstraintLayout
    private lateinit var loadingContainer: ConstraintLayout
    private lateinit var loadingMessage: MaterialTextView
    private lateinit var loadingProgress: ContentLoadingProgressBar
    private lateinit var content: ConstraintLayout
    private lateinit var destinationContainer: View
    private lateinit var txtDestination: MaterialTextView
    private lateinit var dateTimeContainer: View
    private lateinit var txtDateTime: MaterialTextView

    /**
     * Backing list for the image strip; refreshImages clears and refills this same list and then
     * notifies the adapter constructed with it.
     */
    private var imageList: MutableList<DetailsImage> = mutableListOf()
    /**
     * Emits the item the user taps in the strip; subscribed in initRecyclerImages.
     */
    private var imageClickSubject: PublishSubject<DetailsImage> = PublishSubject.create()
    private var imagesAdapter: AdapterHelpRequestIncident =
        AdapterHelpRequestIncident(imageList, imageClickSubject)

    /**
     * Reads the data sources once per fragment instance; the category is read later, in
     * onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        xPointId = arguments?.getString(keyXPointId)
        xPointDetails = arguments?.getParcelable(keyXPointDetails)
        tileInfo = arguments?.getParcelable(keyTileInfo)
        xPointShort = arguments?.getParcelable(keyXPointShort)
    }

    /**
     * Order matters: initViews must assign every lateinit view before initRecyclerImages and
     * setupInitialViewsState use them. The two location containers share one handler, as do the
     * two show-on-map containers, and each handler tells them apart by view id.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        xPointCategory = arguments?.getString(keyXPointCategory)
        val view = inflater.inflate(R.layout.fragment_help_request_incident_details, container, false)
        initViews(view, savedInstanceState)
        initRecyclerImages()
        setupInitialViewsState()
        imgShare.setOnClickListener { onShareClicked(it) }
        txtShareText.setOnClickListener { onShareClicked(it) }
        imgChat.setOnClickListener { onChatClicked(it) }
        txtChatText.setOnClickListener { onChatClicked(it) }
        btnShowMoreLess.setOnClickListener { toggleDescription(it) }
        locationContainer.setOnClickListener { onLocationClicked(it) }
        destinationContainer.setOnClickListener { onLocationClicked(it) }
        showOnMapContainer.setOnClickListener { showOnMapClicked(it) }
        showOnMapDestContainer.setOnClickListener { showOnMapClicked(it) }
        containerDelete.setOnClickListener { onDeleteClicked(it) }
        containerEdit.setOnClickListener { onEditClicked(it) }
        containerCopy.setOnClickListener { onCopyClicked(it) }
        return view
    }

    /**
     * Shows what the arguments already know before the network call: tile info first, then the
     * short point, so the short point's title and type win when both are given. With no id from
     * any source nothing is fetched.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tileInfo?.let { fillXPointDetailsByTileInfo(it) }
        xPointShort?.let { fillXPointDetailsByXPointShort(it) }
        val id = getXPointId() ?: return
        loadXPointRemote(id)
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Handles results from both edit and copy launches, since they share requestCodeEdit.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            requestCodeEdit -> {
                // Without result data nothing is refreshed or reported.
                data ?: return
                // The returned details may come under either extra name; the first non-null one is
                // used, and with neither the result is ignored.
                val xPoint = data.getParcelableExtra<XPointDetails>("xPoint") ?: data.getParcelableExtra<XPointDetails>("key_x_point_details") ?: return
                val type = if (data.hasExtra("type")) data.getStringExtra("type") else null
                // Makes the edited details the current ones and re-renders the screen with them.
                onSuccessLoadXPointRemote(xPoint)
                // Builds a short point from the edited details for the host; subtype fills two
                // consecutive arguments and the two text arguments after it are empty.
                val xPointShort = XPoint(
                    xPoint.id,
                    xPoint.lat,
                    xPoint.lon,
                    xPoint.title,
                    xPoint.tagLine,
                    xPoint.businessType,
                    xPoint.subtype,
                    xPoint.subtype,
                    "",
                    "",
                    xPoint.isHotPoint,
                    null,
                    null
                )
                val bundle = Bundle()
                bundle.putParcelable("key_x_point_details", xPointShort)
                bundle.putString("type", type)
                // The bundle carries the short point and the optional type string from the result.
                onActionHappened("action_on_x_point_edited", bundle)
            }
        }
    }

    /**
     * Open so subclasses can bind more views; an override still has to run this body, because
     * every lateinit view here is assigned only in this method.
     */
    open fun initViews(rootView: View, savedState: Bundle?) {
        // A clickable root consumes taps on empty areas instead of letting them reach views
        // beneath it, and the white background keeps it opaque.
        rootView.isClickable = true
        rootView.isFocusable = true
        rootView.setBackgroundColor(Color.WHITE)
        imgShare = rootView.findViewById(R.id.img_share)
        txtShareText = rootView.findViewById(R.id.txt_share)
        imgChat = rootView.findViewById(R.id.img_chat)
        txtChatText = rootView.findViewById(R.id.txt_chat)
        txtTitle = rootView.findViewById(R.id.txt_title)
        locationContainer = rootView.findViewById(R.id.location_container)
        txtLocationTitle = rootView.findViewById(R.id.txt_location_title)
        txtLocation = rootView.findViewById(R.id.txt_location)
        showOnMapContainer = rootView.findViewById(R.id.show_on_map_container)
        ownerContainer = rootView.findViewById(R.id.container_owner)
        txtType = rootView.findViewById(R.id.txt_type)
        imgIcon = rootView.findViewById(R.id.img_icon)
        recyclerImages = rootView.findViewById(R.id.recycler_horizontal_images)
        txtDescription = rootView.findViewById(R.id.txt_description)
        btnShowMoreLess = rootView.findViewById(R.id.btn_view_more_less_description)
        imgProfileOwner = rootView.findViewById(R.id.img_profile_owner)
        txtOwnerName = rootView.findViewById(R.id.txt_owner_name)
        containerDelete = rootView.findViewById(R.id.container_delete)
        containerCopy = rootView.findViewById(R.id.container_copy_to_new)
        containerEdit = rootView.findViewById(R.id.container_edit)
        loadingContainer = rootView.findViewById(R.id.container_loading)
        loadingMessage = rootView.findViewById(mlib.R.id.message)
        loadingProgress = rootView.findViewById(net.talrolor.calldoctors.R.id.progress)
        content = rootView.findViewById(mlib.R.id.content)
        destinationContainer = rootView.findViewById(R.id.deliver_container)
        txtDestination = rootView.findViewById(R.id.txt_deliver)
        showOnMapDestContainer = rootView.findViewById(R.id.show_on_map_deliver_container)
        dateTimeContainer = rootView.findViewById(R.id.datetime_container)
        txtDateTime = rootView.findViewById(R.id.txt_datetime)
    }

    /**
     * Starting state before full details: placeholder description, share and chat enabled only if
     * an argument source exists, owner row hidden, and images, location, owner actions and loading
     * overlay hidden until needed.
     */
    private fun setupInitialViewsState() {
        refreshDescription(null)
        refreshChatAndShare()
        refreshProfile()
        recyclerImages.visibility = View.GONE
        locationContainer.visibility = View.GONE
        containerCopy.visibility = View.GONE
        containerEdit.visibility = View.GONE
        containerDelete.visibility = View.GONE
        loadingContainer.visibility = View.INVISIBLE
    }

    private fun initRecyclerImages() {
        recyclerImages.adapter = imagesAdapter
        recyclerImages.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerImages.setHasFixedSize(true)
        context?.let {
            // The same spacing is applied at the start and end of each item.
            val xS = it.resources.getDimension(R.dimen.space_mini).toInt()
            recyclerImages.addItemDecoration(MarginItemDecorationV2(xS = xS, xE = xS))
        }
        // Taps arrive through imageClickSubject; an error on the stream is only logged.
        disposables.add(imageClickSubject.subscribe({
            onImageClick(it)
        }, {
            onFail(it)
        }))
    }

    /**
     * Signed-out users are sent to sign-in instead of sharing; without a title or id nothing
     * happens.
     */
    private fun onShareClicked(v: View) {
        if (!MyArea.isAuthenticated()) {
            showLogin()
            return
        }
        val title = getXPointTitle() ?: return
        val id = getXPointId() ?: return
        // Article for the type phrase: "a" only for the help request category and "an" for any
        // other type.
        val con = if (getXPointType() == XPointCategory.HELP_REQUEST.str) "a" else "an"
        val userName = Preference.getUsername(requireContext())
        // Uses the signed-in wording with the stored username when one exists and the signed-out
        // wording otherwise; a missing type leaves only the article in the phrase.
        val description = userName?.let {
            getString(
                R.string.share_business_login,
                it,
                "$con ${getXPointType() ?: ""}",
                title
            )
        } ?: getString(
            R.string.share_business_logout,
            "$con ${getXPointType() ?: ""}",
            title
        )
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_SUBJECT, description)
            // The text repeats the description and appends a link ending in the point id.
            putExtra(
                Intent.EXTRA_TEXT,
                "$description \n \n https://share.example/x/$id"
            )
            type = "text/plain"
        }
        startActivity(Intent.createChooser(sendIntent, "Share via"))
    }

    /**
     * Requires sign-in plus an id, title and type; a missing subtype is allowed and passed through
     * to the icon lookup.
     */
    private fun onChatClicked(v: View) {
        if (!MyArea.isAuthenticated()) {
            showLogin()
            return
        }
        val id = getXPointId() ?: return
        val title = getXPointTitle() ?: return
        val type = getXPointType() ?: return
        val subType = getXPointSubType()
        val data = Bundle().apply {
            putString("keyChatWith", id)
            putString("keyDisplayName", title)
            putString("keyBusinessType", type)
            // Logo resource resolved from type and subtype, else the default drawable.
            putInt(
                "keyLogoResourceId",
                context?.getResIdIconByXPointType(type, subType) ?: defaultResId
            )
            // The full details, and its cover URL when set, are added only once details are
            // loaded.
            xPointDetails?.let {
                putParcelable("keyApplicationDetails", it)
                it.coverUrl?.let { putString("keyLogoUrl", it) }
            }
        }
        openChat(data)
    }

    /**
     * Expands to the text's full line count or collapses back to collapsedLineCount, animating
     * maxLines over toggleDescriptionDuration. The collapsed state is recognised only by maxLines
     * equalling collapsedLineCount exactly; for example a 9-line text shown at 4 lines animates to
     * 9 and the button then reads less.
     */
    private fun toggleDescription(v: View) {
        var lineNumber = 0
        if (txtDescription.maxLines == collapsedLineCount) {
            btnShowMoreLess.text = getString(R.string.less)
            lineNumber = txtDescription.lineCount
        } else {
            btnShowMoreLess.text = getString(R.string.more)
            lineNumber = collapsedLineCount
        }
        ObjectAnimator.ofInt(txtDescription, "maxLines", lineNumber)
            .setDuration(toggleDescriptionDuration).start()
    }

    /**
     * Opens a geo URI in an external maps app. The main location container uses the point
     * coordinates with the address as label; the delivery container uses the delivery coordinates
     * with an empty label.
     */
    private fun onLocationClicked(v: View) {
        if (xPointDetails == null) return
        val geoValues = if (v.id == R.id.location_container) {
            Triple(
                xPointDetails!!.lat,
                xPointDetails!!.lon,
                xPointDetails!!.address
            )
        } else {
            Triple(
                xPointDetails!!.deliveryLocation!!.lat,
                xPointDetails!!.deliveryLocation!!.lon,
                ""
            )
        }
        val latitude = geoValues.component1()
        val longitude = geoValues.component2()
        // For example latitude 1.5, longitude 2.5 and address A give geo:1.5,2.5?q=1.5,2.5(A).
        val uri =
            "geo:${latitude},${longitude}?q=${latitude},${longitude}(${geoValues.component3()})"
        val gmmIntentUri = Uri.parse(uri)
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        // Restricted to a single package; when no activity in it resolves the intent a snackbar is
        // shown instead.
        mapIntent.setPackage("com.google.android.apps.maps")
        if (mapIntent.resolveActivity(v.context.packageManager) != null) {
            startActivity(mapIntent)
        } else {
            Snackbar.make(v, "Google Apps Maps not found", Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Asks the host to show the point on the map. Delivery coordinates are used only for the
     * delivery container and only when a delivery location exists; every other case uses the main
     * coordinates.
     */
    private fun showOnMapClicked(v: View) {
        val details = xPointDetails ?: return
        val highlightedPoint = if (v.id == R.id.show_on_map_deliver_container &&
                details.deliveryLocation != null) {
            HighlightedPoint(
                details.id,
                details.deliveryLocation.lat,
                details.deliveryLocation.lon,
                details.businessType,
                details.subtype,
                details.title,
                1
            )
        } else {
            HighlightedPoint(
                details.id,
                details.lat,
                details.lon,
                details.businessType,
                details.subtype,
                details.title,
                1
            )
        }
        val data = Bundle().apply {
            putParcelable("key_point", highlightedPoint)
            putBoolean("key_half", true)
        }
        onActionHappened("action_on_show_on_map", data)
    }

    /**
     * Opens the owner's profile; wired only for viewers who are not the owner, and does nothing
     * until the owner is loaded.
     */
    private fun onProfileClicked(v: View) {
        val user = owner ?: return
        Bundle().apply {
            putParcelable("user", user)
            openProfile(this)
        }
    }

    /**
     * Confirms before deleting; any button dismisses the dialog and only the positive one starts
     * the delete.
     */
    private fun onDeleteClicked(v: View) {
        val clickListener = DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    deleteXPoint()
                }
            }
        }

        context?.let {
            val message = getString(
                R.string.are_you_sure_you_want_to_delete_this_x_point,
                getXPointType() ?: ""
            )
            MessageUtils.showAlert(
                it,
                null,
                message,
                neutralText = R.string.cancel,
                clickListener = clickListener
            )
        }
    }

    private fun onEditClicked(v: View) {
        val context = v.context
        startEditCopyActivity(context, edit = true, copy = false)
    }

    private fun onCopyClicked(v: View) {
        val context = v.context
        startEditCopyActivity(context, edit = false, copy = true)
    }

    /**
     * Launches the create screen for the point's category, prefilled with the current details, in
     * edit or copy mode. Nothing happens until full details exist, and any type other than the
     * help request category opens the incident screen.
     */
    private fun startEditCopyActivity(
        context: Context,
        edit: Boolean,
        copy: Boolean
    ) {
        xPointDetails?.let {
            val cls = if (getXPointType() == XPointCategory.HELP_REQUEST.str) {
                CreateHelpRequestActivity::class.java
            } else {
                CreateIncidentActivity::class.java
            }
            val intent = Intent(context, cls).apply {
                putExtra("isEditing", edit)
                putExtra("copy", copy)
                putExtra(keyXPointDetails, it)
            }
            startActivityForResult(intent, requestCodeEdit)
        }
    }

    /**
     * Posts a JSON body holding only the id, e.g. {"id":"42"}, while the loading overlay shows a
     * type-specific message over the hidden content.
     */
    private fun deleteXPoint() {
        val id = getXPointId() ?: return
        val type = getXPointType() ?: return
        showLoading(
            if (type == XPointCategory.HELP_REQUEST.str) {
                R.string.help_request_deleting
            } else {
                R.string.incident_deleting
            }
        )
        val json = Gson().toJson(mapOf("id" to id))
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        val single = Repository.MyArea
            .getInstance()
            .deletePoint(body)
            .compose(RxHelper().singleTransformer())
        disposables.add(single.subscribe(
            {
                onSuccessDeleteXPoint(it)
            }, {
                onFailDeleteXPoint(it)
            }))
    }

    /**
     * Restores the content and shows a non-cancelable alert; only tapping its button reports the
     * deletion to the host, with the id when one is known.
     */
    private fun onSuccessDeleteXPoint(data: ResponseBody?) {
        hideLoading()
        val clickListener =
            DialogInterface.OnClickListener { dialog, which ->
                val id = getXPointId()
                val bundle = Bundle().apply {
                    id?.let {
                        putString("id", id)
                    }
                }
                onActionHappened("action_on_x_point_deleted", bundle)
            }

        context?.let {
            val message = getString(
                R.string.your_x_point_was_deleted,
                getXPointType() ?: ""
            )
            MessageUtils.showAlert(
                it,
                null,
                message,
                positiveText = R.string.close,
                clickListener = clickListener,
                cancelable = false
            )
        }
    }

    private fun onFailDeleteXPoint(error: Throwable) {
        // An empty response still means the point was deleted
        if (error is NoSuchElementException) {
            onSuccessDeleteXPoint(null)
            return
        }
        // Any other error restores the content, logs the stack trace and tells the user the delete
        // failed.
        hideLoading()
        Log.e(
            Constants.GLOBAL_TAG,
            "$className.onFailDeleteXPoint, ${Log.getStackTraceString(error)}"
        )
        context?.let {
            MessageUtils.showAlert(
                it,
                null,
                getString(R.string.failed_to_delete_x_point, getXPointType() ?: "")
            )
        }
    }

    /**
     * Fetches full details with a body such as {"app_id":"42"}; success stores and renders them,
     * while failure is only logged, so the preliminary title and type stay.
     */
    private fun loadXPointRemote(xPointId: String) {
        val jObject = JsonObject().apply {
            addProperty(appId, xPointId)
        }
        val body = RequestBody.create(MediaType.parse("application/json"), jObject.toString())
        val single = Repository.MyArea
            .getInstance()
            .getXPointDetails(body)
            .compose(RxHelper().singleTransformer())
        disposables.add(single.subscribe(
            {
                onSuccessLoadXPointRemote(it)
            }, {
                onFail(it)
            }))
    }

    /**
     * Storing before rendering matters: refreshChatAndShare and refreshOwnerButtons, called from
     * fillXPointDetails, read this field.
     */
    private fun onSuccessLoadXPointRemote(xPointDetails: XPointDetails) {
        this.xPointDetails = xPointDetails
        fillXPointDetails(xPointDetails)
    }

    private fun onFail(error: Throwable) {
        Log.e(Constants.GLOBAL_TAG, "$className.onFail, ${Log.getStackTraceString(error)}")
    }

    /**
     * Content is made INVISIBLE rather than GONE, so its space stays reserved while the overlay
     * shows.
     */
    private fun showLoading(loadingResId: Int = R.string.loading) {
        loadingContainer.visibility = View.VISIBLE
        loadingMessage.text = getString(loadingResId)
        content.visibility = View.INVISIBLE
    }

    private fun hideLoading() {
        content.visibility = View.VISIBLE
        loadingContainer.visibility = View.INVISIBLE
    }

    /**
     * Renders full details into every section and then starts the owner lookup. Views are filled
     * in place, so a second call, as after an edit, overwrites the earlier values.
     */
    protected fun fillXPointDetails(xPointDetails: XPointDetails) {
        if (!isReady) return
        // The raw subtype is shown first; loadDisplayType may replace it with a display name once
        // its read completes.
        fillXPointType(xPointDetails.subtype)
        xPointDetails.subtype?.let {
            loadDisplayType(it)
        }
        txtTitle.text = xPointDetails.title
        refreshImages(
            xPointDetails.businessType,
            xPointDetails.subtype,
            xPointDetails.coverUrl,
            xPointDetails.videoUrl,
            xPointDetails.screens)
        // Location is shown unless both coordinates are exactly zero: (0.0, 3.1) still shows,
        // (0.0, 0.0) does not. Nothing here hides it again on a later call.
        if (xPointDetails.lat != 0.0 || xPointDetails.lon != 0.0) {
            locationContainer.visibility = View.VISIBLE
            txtLocation.text =  Utils.convertToDMS(xPointDetails.lat, xPointDetails.lon)
        }
        // Delivery subtypes that have a delivery location relabel the main location as pickup and
        // show the destination and pickup time.
        if (CreateNewFeatureStep1Fragment.deliverTypes.contains(xPointDetails.subtype) &&
            xPointDetails.deliveryLocation != null) {
            txtLocationTitle.text = getString(R.string.location_pickup)
            destinationContainer.visibility = View.VISIBLE
            txtDestination.text =  Utils.convertToDMS(xPointDetails.deliveryLocation.lat, xPointDetails.deliveryLocation.lon)
            try {
                // Pickup time is parsed from a pattern without time zone and reformatted as day,
                // short month, year and 24-hour time; on a parse error the date row keeps its
                // previous visibility.
                val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT)
                    .parse(xPointDetails.pickupTime)
                txtDateTime.text = SimpleDateFormat("d MMM yyyy H:mm", Locale.ROOT).format(date)
                dateTimeContainer.visibility = View.VISIBLE
            } catch (e: ParseException) {
            }
        } else {
            txtLocationTitle.text = getString(R.string.location)
            destinationContainer.visibility = View.GONE
            dateTimeContainer.visibility = View.GONE
        }
        refreshDescription(xPointDetails.description)
        refreshChatAndShare()
        refreshOwnerButtons()
        // The owner is fetched only when the details name a username.
        xPointDetails.username?.let { loadUserByName(it) }
    }

    /**
     * Preliminary rendering from map tile data: type and title only.
     */
    private fun fillXPointDetailsByTileInfo(tileInfo: XPointTileInfo) {
        fillXPointType(tileInfo.subType)
        txtTitle.text = tileInfo.name
    }

    private fun fillXPointDetailsByXPointShort(xPointShort: XPoint) {
        fillXPointType(xPointShort.subTypeFromServer)
        txtTitle.text = xPointShort.title
    }

    /**
     * A null or empty subtype is shown as Other.
     */
    private fun fillXPointType(subType: String?) {
        val type = subType ?: ""
        txtType.text = type.ifEmpty { "Other" }
    }

    /**
     * Looks the owner up with a body such as {"name":"ann"}; a failure is only logged, which
     * leaves the owner row hidden.
     */
    private fun loadUserByName(userName: String) {
        val json = Gson().toJson(mapOf("name" to userName))
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        val single = Repository.MyArea
            .getInstance()
            .getUserByNameOverSingle(body)
            .compose(RxHelper().singleTransformer())
        disposables.add(single.subscribe(
            {
                onSuccessLoadUser(it)
            }, {
                onFail(it)
            }))
    }

    /**
     * Owner buttons are evaluated again because the loaded owner's username now takes precedence
     * over the details' username.
     */
    private fun onSuccessLoadUser(user: User) {
        owner = user
        refreshProfile()
        refreshOwnerButtons()
    }

    /**
     * Rebuilds the strip: a cover item first, then one image per screen, then placeholders. A
     * cover image alongside a video URL becomes a video item showing that image; with no cover
     * image a non-empty video URL becomes the video item; with neither there is no cover item.
     */
    private fun refreshImages(
        xPointType: String?,
        xPointSubType: String?,
        coverImage: String?,
        coverVideo: String?,
        horizontalImages: List<String>
    ) {
        val size = resources.getDimensionPixelSize(R.dimen.cover_image_size)
        val iconResId =
            context?.getResIdIconByXPointType(xPointType, xPointSubType) ?: defaultResId
        imgIcon.loadImageFromResources(
            iconResId,
            Size(size, size))
        imageList.clear()
        val isCoverImageEmpty = coverImage.isNullOrEmpty()
        if (isCoverImageEmpty) {
            if (!coverVideo.isNullOrEmpty()) {
                val image = DetailsImage(DetailsImageType.VIDEO, coverVideo ?: "")
                imageList.add(image)
            }
        } else {
            val type = if (!coverVideo.isNullOrEmpty()) {
                DetailsImageType.VIDEO
            } else {
                DetailsImageType.IMAGE
            }
            val image = DetailsImage(type, coverImage!!)
            imageList.add(image)
        }
        imageList.addAll(horizontalImages.map {
            DetailsImage(DetailsImageType.IMAGE, it)
        })
        // An empty list hides the strip and gets no placeholders.
        if (imageList.isEmpty()) {
            hideImages()
        } else {
            showImages()
            // Pad the strip with placeholders up to a fixed number of slots
            val maxCountForHorizontal = if (isCoverImageEmpty) 5 else 6
            while (imageList.count() < maxCountForHorizontal) {
                val fillImage = DetailsImage(DetailsImageType.PLACEHOLDER, "")
                imageList.add(fillImage)
            }
        }
        imagesAdapter.notifyDataSetChanged()
    }

    /**
     * Null and empty descriptions both show the no-description text without a toggle button.
     */
    private fun refreshDescription(description: String?) {
        val noDescription = {
            txtDescription.text = getString(R.string.no_description)
            btnShowMoreLess.visibility = View.GONE
        }
        val desc = description ?: ""
        if (desc.isEmpty()) {
            noDescription()
            return
        }
        txtDescription.text = desc
        // Posted so it runs after the new text is laid out, when lineCount reflects it; the button
        // appears only for more than collapsedLineCount lines.
        txtDescription.post {
            if (checkIfShowMoreLessNeeded()) {
                btnShowMoreLess.visibility = View.VISIBLE
                btnShowMoreLess.text = getString(R.string.more)
            } else {
                btnShowMoreLess.visibility = View.GONE
            }
        }
    }

    /**
     * Enables share and chat as soon as any data source exists, tinting icons and labels blue when
     * enabled and gray otherwise; does nothing without a context.
     */
    private fun refreshChatAndShare() {
        context?.let {
            val enable = xPointDetails != null || tileInfo != null || xPointShort != null
            val colorForState = getColorForState(enable)
            imgShare.isEnabled = enable
            imgChat.isEnabled = enable
            txtChatText.isEnabled = enable
            txtShareText.isEnabled = enable
            colorForState?.let { color ->
                imgChat.setColorFilter(color)
                imgShare.setColorFilter(color)
                txtChatText.setTextColor(color)
                txtShareText.setTextColor(color)
            }
            val backgroundRes = if (enable) {
                R.drawable.round_blue_ripple
            } else {
                R.drawable.round_disabled
            }
            imgShare.background = ContextCompat.getDrawable(it, backgroundRes)
            imgChat.background = ContextCompat.getDrawable(it, backgroundRes)
        }
    }

    /**
     * Hidden while no owner is loaded; the logo is requested only for a non-empty URL, with a
     * default drawable on load error.
     */
    private fun refreshProfile() {
        ownerContainer.visibility = if (owner == null) View.GONE else View.VISIBLE
        owner?.let { user ->
            txtOwnerName.text = user.username
            val logoUrl = user.logoUrl
            if (!logoUrl.isNullOrEmpty()) {
                val size = resources.getDimensionPixelSize(R.dimen.profile_icon_size)
                imgProfileOwner.loadImage(
                    user.logoUrl,
                    overrideSize = Size(size, size),
                    errorResId = R.drawable.default_user_logo_large)
            }
        }
    }

    /**
     * Ownership is a case-insensitive match of the stored username against the owner's username,
     * falling back to the details' username. A match shows delete, edit and copy; otherwise the
     * owner row becomes a link to the profile. A null stored username never matches, and the
     * buttons are only made visible here, never hidden.
     */
    private fun refreshOwnerButtons() {
        context?.let { context ->
            val userMyArea = Preference.getUsername(context)?.toLowerCase(Locale.ROOT)
            val userOwner =
                owner?.username?.toLowerCase(Locale.ROOT) ?: xPointDetails?.username?.toLowerCase(
                    Locale.ROOT
                )
            if (userMyArea != null && userMyArea == userOwner) {
                containerDelete.visibility = View.VISIBLE
                containerEdit.visibility = View.VISIBLE
                containerCopy.visibility = View.VISIBLE
            } else {
                ownerContainer.setOnClickListener {
                    onProfileClicked(it)
                }
            }
        }
    }

    /**
     * Video items play the details' video URL rather than the item's own URL. Other items open the
     * slider over image items only, so video and placeholder items count neither in the list nor
     * in positions.
     */
    private fun onImageClick(image: DetailsImage) {
        context?.let { context ->
            if (image.type == DetailsImageType.VIDEO) {
                xPointDetails?.videoUrl?.let { pushVideoPlayer(it) }
                return
            }
            val listImages = imageList.filter { it.type == DetailsImageType.IMAGE }
            val indexInList = listImages.indexOf(image)
            // An item not found in the filtered list opens the slider at its first image.
            val indexToDisplay = if (indexInList == -1) 0 else indexInList
            val intent = Intent(context, ImageSliderActivity::class.java)
            val listStrings = ArrayList(listImages.map { it.imageUrl })
            intent.putExtra("images", listStrings)
            intent.putExtra("imagePosition", indexToDisplay)
            intent.putExtra("shouldHideIndicator", true)
            startActivity(intent)
        }
    }

    private fun pushVideoPlayer(videoUrl: String) {
        context?.let { context ->
            val intent = Intent(context, VideoPlayerActivity::class.java)
            intent.putExtra("VIDEO_URL", videoUrl)
            startActivity(intent)
        }
    }

    private fun hideImages() {
        recyclerImages.visibility = View.GONE
    }

    private fun showImages() {
        recyclerImages.visibility = View.VISIBLE
    }

    private fun showLogin() {
        context?.let {
            val intent = Intent(it, AuthenticationActivity::class.java)
            it.startActivity(intent)
        }
    }

    /**
     * Meaningful only after layout, which is why refreshDescription calls it from a posted block.
     */
    private fun checkIfShowMoreLessNeeded(): Boolean {
        return txtDescription.lineCount > collapsedLineCount
    }

    /**
     * Null without a context, in which case no tint is applied.
     */
    private fun getColorForState(enable: Boolean): Int? {
        return context?.let {
            if (enable) {
                ContextCompat.getColor(it, R.color.blue1)
            } else {
                ContextCompat.getColor(it, R.color.gray3)
            }
        }
    }

    /**
     * Each getter prefers full details, then tile info, then the short point; only the id falls
     * back further to the argument id.
     */
    private fun getXPointId(): String? {
        return xPointDetails?.id ?: tileInfo?.appnetid ?: xPointShort?.id ?: xPointId
    }

    private fun getXPointTitle(): String? {
        return xPointDetails?.title ?: tileInfo?.name ?: xPointShort?.title
    }

    private fun getXPointType(): String? {
        return xPointDetails?.businessType
            ?: tileInfo?.type ?: xPointShort?.businessType
    }

    private fun getXPointSubType(): String? {
        return xPointDetails?.subtype ?: tileInfo?.subType ?: xPointShort?.subTypeFromServer
    }

    /**
     * Replaces the shown subtype with its display name from the raw JSON type list of the current
     * category; with no category nothing is loaded.
     */
    private fun loadDisplayType(key: String) {
        xPointCategory?.let {
            val resId = if (it == XPointCategory.HELP_REQUEST.str) {
                R.raw.help_request_types
            } else {
                R.raw.incident_types
            }

            // Looks the subtype up in the bundled type list to get its display name
            fun load(): String {
                val json = resources.openRawResource(resId).bufferedReader().use { reader -> reader.readText() }
                val types = Gson().fromJson(json, JsonObject::class.java)
                // A key absent from the list leaves the key itself as the display name.
                return types.get(key)?.asString ?: key
            }

            fun onSuccess(displayType: String) {
                txtType.text = displayType
            }

            // On failure the raw subtype stays shown
            fun onError(error: Throwable) {
            }

            // The read is wrapped in a Single with the shared transformer, and its subscription is
            // disposed together with the view.
            val disposable = Single.fromCallable(::load)
                .compose(RxHelper().singleTransformer())
                .subscribe(::onSuccess, ::onError)
            disposables.add(disposable)
        }
    }

    /**
     * Host hook for show on map, edited and deleted actions, each with the bundle built at its
     * call site.
     */
    abstract fun onActionHappened(action: String, data: Bundle)
    /**
     * Receives the owner under the key user.
     */
    abstract fun openProfile(data: Bundle)
    /**
     * Receives the chat bundle built in onChatClicked.
     */
    abstract fun openChat(data: Bundle)
}
