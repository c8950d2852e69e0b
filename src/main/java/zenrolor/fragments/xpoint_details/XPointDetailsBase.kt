/*
 * Shows one map point and lets the user act on it. onCreate reads the arguments and onViewCreated
 * shows any passed data at once, then loadXPoint fetches the full details and fillXPointDetails
 * spreads them over the views, the photo, hours and event lists, the owner and consultant rows and
 * the manage buttons. The photos, hours and events lists are owned here and only viewed by their
 * adapters, so each change is followed by notifyDataSetChanged. Edits, consulting changes and
 * actions caught from child screens all end in another loadXPoint, and opening the event, contact,
 * chat, rate and more-events screens is left to subclasses.
 */
package zenrolor.fragments.xpoint_details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import activities.SyncActivity

import authentication.signin.AuthenticationActivity

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.JsonObject

import constants.Constants

import core.MyArea

import entities.adapters.EventsListAdapter
import entities.data.applications.EventDetailsCorrect
import entities.data.applications.Interval
import entities.data.applications.OpenHours
import entities.data.common.RecentXSite
import entities.data.common.User
import entities.data.map.XPoint

import extensions.getResIdIconByXPointType

import io.reactivex.subjects.PublishSubject

import java.util.NoSuchElementException

import media.activities.ImageSliderActivity
import media.activities.VideoPlayerActivity

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response

import utils.DBManager
import utils.OpeningHoursCalculator
import utils.Preference
import utils.Repository
import utils.RxHelper
import utils.TypeToXPoint

import zenrolor.activities.CreateAppActivity
import zenrolor.activities.CreateBusinessActivity
import zenrolor.activities.CreatePoiActivity
import zenrolor.activities.CreateXPointActivityBase
import zenrolor.adapters.AdapterBusinessImage
import zenrolor.enums.PhotoBusinessType
import zenrolor.fragments.DetailsBase
import zenrolor.fragments.RatesFragment
import zenrolor.interfaces.IOnActionHappened
import zenrolor.models.PhotoBusinessModel
import zenrolor.models.XPointDetails

/**
 * Details of a business, point of interest or virtual store. It loads the point by id, fills the
 * screen, and routes chat, contacts, rates, events, profiles and the actions on the point to its
 * subclasses, which show them inline or in the bottom sheet.
 */
abstract class XPointDetailsBase : DetailsBase(), View.OnClickListener, IOnActionHappened {

    /**
     * Argument keys, the action names sent through onActionHappened, and the two request codes
     * startEditor uses to tell an edit result from a copy result in onActivityResult.
     */
    companion object {
        const val keyXPointId = "keyXPointId"
        const val keyXPointDetails = "key_x_point_details"
        const val keyXPointShort = "key_x_point_short"
        const val keyZoomToLocation = "key_zoom_to_location"
        const val actionOnXPointEdited = "action_on_x_point_edited"
        const val actionOnXPointDeleted = "action_on_x_point_deleted"
        const val actionOnXPointStopConsulting = "action_on_x_point_stop_consulting"
        private const val requestCodeEdit = 41
        private const val requestCodeCopy = 42
        private const val appId = "app_id"
    }

    /**
     * Prefix of the log lines written by deleteError and onConsultError.
     */
    private val className = XPointDetailsBase::class.java.simpleName

    /**
     * Details are filled only while this is true; the bottom sheet holds them back until it is
     * shown.
     */
    open var isReady = true

    /**
     * Id of the shown point, from the arguments, then from the loaded details.
     */
    var applicationId: String = ""

    /**
     * The latest full details: from the arguments, then replaced by each successful loadXPoint;
     * most actions return early while it is null.
     */
    protected var xPointDetails: XPointDetails? = null
    /**
     * A short point given in the arguments; only its title, type and id are used, until the full
     * details arrive.
     */
    private var xPointShort: XPoint? = null
    /**
     * Set from the arguments; cleared after the first zoom so the map is moved only once.
     */
    private var zoomToLocation = false
    /**
     * Whether the manage panel is open; fillXPointDetails passes it back into edit so the panel
     * keeps its state over reloads.
     */
    private var isEditing = false

    /**
     * The profiles opened from the owner and consultant rows; nothing happens on a tap while they
     * are null, and stopConsultingSuccess clears consultant.
     */
    var owner: User? = null
    var consultant: User? = null

    /**
     * String resource of the point's category (business, point of interest, virtual store).
     */
    val xPointTypeName: Int
        get() = TypeToXPoint().get(xPointDetails?.businessType ?: xPointShort?.businessType)

    /**
     * All bound in initViews, so none may be touched before onCreateView has run.
     */
    private lateinit var txtTitle: MaterialTextView
    private lateinit var txtTagline: MaterialTextView
    private lateinit var txtType: MaterialTextView
    private lateinit var imgIcon: AppCompatImageView
    private lateinit var txtDescription: MaterialTextView
    private lateinit var btnShowMore: MaterialButton
    private lateinit var txtLocation: MaterialTextView
    private lateinit var txtOpenNow: MaterialTextView
    private lateinit var recyclerHours: RecyclerView
    private lateinit var businessImages: RecyclerView
    private lateinit var containerEvents: View
    private lateinit var recyclerEvents: RecyclerView
    private lateinit var txtNextEvent: MaterialTextView
    private lateinit var btnMoreEvents: MaterialButton
    private lateinit var btnShare: MaterialButton
    private lateinit var btnChat: MaterialButton
    private lateinit var btnContacts: MaterialButton
    private lateinit var btnRates: MaterialButton
    private lateinit var btnXSite: MaterialButton
    private lateinit var btnShowOnMap: MaterialButton
    private lateinit var btnManage: MaterialButton
    private lateinit var containerManage: View
    private lateinit var btnEdit: MaterialButton
    private lateinit var btnCopy: MaterialButton
    private lateinit var btnDelete: MaterialButton
    private lateinit var btnConsult: MaterialButton

    /**
     * Bound in initViews like the views above; fillXPointDetails shows these rows only when the
     * details name an owner or a consultant.
     */
    lateinit var ownerContainer: View
    lateinit var ownerPrimary: MaterialTextView
    lateinit var ownerSecondary: MaterialTextView
    lateinit var ownerInitials: MaterialTextView
    private lateinit var ownerLogo: AppCompatImageView
    lateinit var consultantContainer: View
    lateinit var consultantPrimary: MaterialTextView
    lateinit var consultantInitials: MaterialTextView
    private lateinit var consultantLogo: AppCompatImageView

    /**
     * Backing lists handed to the adapters in initViews; they are cleared and refilled in place,
     * never replaced, so the adapters keep seeing them.
     */
    private val photos: MutableList<PhotoBusinessModel> = mutableListOf()
    private val hours: MutableList<Interval> = mutableListOf()
    private val events: MutableList<EventDetailsCorrect> = mutableListOf()
    /**
     * Given to the events adapter; initViews subscribes to it and opens the details of each event
     * it emits.
     */
    private val eventClickSubject: PublishSubject<EventDetailsCorrect> = PublishSubject.create()

    /**
     * Reads the arguments before the view exists; applicationId must be known by the time
     * onViewCreated decides whether to load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            xPointDetails = it.getParcelable(keyXPointDetails)
            xPointShort = it.getParcelable(keyXPointShort)
            zoomToLocation = it.getBoolean(keyZoomToLocation, false)
            // An explicit id wins, then the id of the passed details, then of the short point;
            // with none of them applicationId stays empty and nothing is loaded.
            applicationId = it.getString(keyXPointId) ?: xPointDetails?.id ?: xPointShort?.id ?: ""
        }
    }

    /**
     * The layout is shared by all subclasses; they add their own bindings by overriding initViews.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_x_point_details, container, false)
        initViews(view, savedInstanceState)
        return view
    }

    /**
     * Runs again each time the view is recreated, so passed data is shown and the details are
     * reloaded every time.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passed details are shown at once and then refreshed; a short point only gives the title.
        xPointShort?.let {
            txtTitle.text = it.title
            txtType.text = it.businessType
        }
        xPointDetails?.let { fillXPointDetails(it) }
        // Without an id there is nothing to ask the server for, and the screen keeps only what the
        // arguments gave.
        if (applicationId.isNotEmpty()) {
            loadXPoint(applicationId) { details ->
                fillXPointDetails(details)
                // The flag is cleared before the call, so a recreated view does not move the map a
                // second time.
                if (zoomToLocation) {
                    zoomToLocation = false
                    showLocationOnMap(details.lat, details.lon, details.id, details.businessType,
                        details.title, true, details.subtype)
                }
            }
        }
    }

    /**
     * Finds the views of the details layout. Subclasses call it first and then bind their own.
     */
    open fun initViews(rootView: View, savedInstanceState: Bundle?) {
        // A clickable root consumes taps on its empty parts, so they do not reach the views lying
        // below the fragment.
        rootView.isClickable = true
        rootView.isFocusable = true
        txtTitle = rootView.findViewById(R.id.txt_title)
        txtTagline = rootView.findViewById(R.id.txt_tagline)
        txtType = rootView.findViewById(R.id.txt_type)
        imgIcon = rootView.findViewById(R.id.img_icon)
        txtDescription = rootView.findViewById(R.id.txt_description)
        btnShowMore = rootView.findViewById(R.id.btn_show_more)
        txtLocation = rootView.findViewById(R.id.txt_location)
        txtOpenNow = rootView.findViewById(R.id.txt_open_now)
        recyclerHours = rootView.findViewById(R.id.recycler_hours)
        businessImages = rootView.findViewById(R.id.business_images)
        containerEvents = rootView.findViewById(R.id.container_events)
        recyclerEvents = rootView.findViewById(R.id.recycler_events)
        txtNextEvent = rootView.findViewById(R.id.txt_next_event)
        btnMoreEvents = rootView.findViewById(R.id.btn_more_events)
        btnShare = rootView.findViewById(R.id.btn_share)
        btnChat = rootView.findViewById(R.id.btn_chat)
        btnContacts = rootView.findViewById(R.id.btn_contacts)
        btnRates = rootView.findViewById(R.id.btn_rates)
        btnXSite = rootView.findViewById(R.id.btn_x_site)
        btnShowOnMap = rootView.findViewById(R.id.btn_show_on_map)
        btnManage = rootView.findViewById(R.id.btn_manage)
        containerManage = rootView.findViewById(R.id.container_manage)
        btnEdit = rootView.findViewById(R.id.btn_edit)
        btnCopy = rootView.findViewById(R.id.btn_copy)
        btnDelete = rootView.findViewById(R.id.btn_delete)
        btnConsult = rootView.findViewById(R.id.btn_consult)
        ownerContainer = rootView.findViewById(R.id.container_owner)
        ownerPrimary = rootView.findViewById(R.id.txt_owner_primary)
        ownerSecondary = rootView.findViewById(R.id.txt_owner_secondary)
        ownerInitials = rootView.findViewById(R.id.txt_owner_initials)
        ownerLogo = rootView.findViewById(R.id.img_owner_logo)
        consultantContainer = rootView.findViewById(R.id.container_consultant)
        consultantPrimary = rootView.findViewById(R.id.txt_consultant_primary)
        consultantInitials = rootView.findViewById(R.id.txt_consultant_initials)
        consultantLogo = rootView.findViewById(R.id.img_consultant_logo)

        val ctx = rootView.context
        // The photos scroll sideways; hours and events are vertical lists.
        businessImages.layoutManager = LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false)
        businessImages.adapter = AdapterBusinessImage(photos, XPointDetailsBasePhotoClick(this))
        recyclerHours.layoutManager = LinearLayoutManager(ctx)
        recyclerHours.adapter = HoursAdapter(hours)
        recyclerEvents.layoutManager = LinearLayoutManager(ctx)
        recyclerEvents.adapter = EventsListAdapter(eventClickSubject, events)
        // The subscription is kept in disposables so it ends together with the other requests of
        // this screen.
        disposables.add(eventClickSubject.subscribe { event ->
            openEventDetails(Bundle().apply { putParcelable("eventDetails", event) })
        })

        // Everything that depends on the details starts hidden; fillXPointDetails and
        // onOpeningHoursCalculated show what the data supports.
        ownerContainer.visibility = View.GONE
        consultantContainer.visibility = View.GONE
        containerEvents.visibility = View.GONE
        containerManage.visibility = View.GONE
        btnManage.visibility = View.GONE
        btnXSite.visibility = View.GONE
        txtOpenNow.visibility = View.GONE

        // Every one of these buttons goes to onClick, which tells them apart by view id.
        listOf(btnShowMore, btnShare, btnChat, btnContacts, btnRates, btnXSite, btnShowOnMap,
            btnMoreEvents, btnManage, btnEdit, btnCopy, btnDelete, btnConsult)
            .forEach { it.setOnClickListener(this) }
    }

    /**
     * Loads the details of the point; the result is stored and handed to onSuccess.
     */
    private fun loadXPoint(id: String, onSuccess: (XPointDetails) -> Unit) {
        // The request body is a JSON object {"app_id": id}.
        val json = JsonObject().apply { addProperty(appId, id) }
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        disposables.add(
            Repository.MyArea.getInstance().getXPointDetails(body)
                .compose(RxHelper().singleTransformer())
                .subscribe({
                    // The details are stored before onSuccess runs, so they are kept even when
                    // fillXPointDetails returns early because the screen is not ready.
                    xPointDetails = it
                    applicationId = it.id
                    onSuccess(it)
                }, { onError(it) })
        )
    }

    /**
     * Fills every part of the screen from the details; safe to call again with fresh details,
     * since each list is cleared before it is refilled.
     */
    fun fillXPointDetails(details: XPointDetails) {
        // Returns without storing anything while isReady is false or the view is gone; loadXPoint
        // has already kept the details for a later call.
        if (!isReady || view == null) return
        val ctx = context ?: return
        // Keeps the details and the id in step with what is shown, also when a subclass calls this
        // directly.
        xPointDetails = details
        applicationId = details.id
        txtTitle.text = details.title
        updateTitle(details.title)
        txtTagline.text = details.tagLine.orEmpty()
        txtTagline.visibility = if (details.tagLine.isNullOrEmpty()) View.GONE else View.VISIBLE
        // A subtype such as "Cafe" is shown as it is; an empty or missing subtype falls back to
        // the category name.
        txtType.text = details.subtype?.takeIf { it.isNotEmpty() } ?: getString(xPointTypeName)
        imgIcon.setImageResource(ctx.getResIdIconByXPointType(details.businessType, details.subtype))
        if (!details.iconUrl.isNullOrEmpty()) {
            loadImage(imgIcon, details.iconUrl, errorId = R.drawable.icon_business)
        }

        txtDescription.text = details.description.ifEmpty { getString(R.string.no_description) }
        // The line count is only known after layout, so the show-more check waits for the next
        // frame and skips it when the view has gone meanwhile.
        txtDescription.post {
            if (view != null) {
                btnShowMore.visibility =
                    if (checkIfShowMoreLessNeeded(txtDescription)) View.VISIBLE else View.GONE
            }
        }
        txtLocation.text = details.address?.takeIf { it.isNotEmpty() }
            ?: getString(R.string.unspecified_address)

        // Photos and events are filled at once; the opening hours may come back later through
        // onOpeningHoursCalculated.
        fillPhotos(details)
        fillOpeningHours(ctx, details)
        setupEvents(details)

        // The x-site button appears only when some URL is non-empty; for urls "" and "a" it uses
        // "a".
        btnXSite.visibility = if (getXSiteUrl(details) == null) View.GONE else View.VISIBLE
        btnContacts.visibility = if (details.contacts.isEmpty()) View.GONE else View.VISIBLE

        // A row is shown only when the name is non-empty; the callbacks on the next lines get the
        // same non-empty name.
        ownerContainer.visibility = if (details.username.isNullOrEmpty()) View.GONE else View.VISIBLE
        consultantContainer.visibility =
            if (details.consultant.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The callbacks receive this fragment and the context; loadUserIcon checks the shown name
        // before using any logo they pass back.
        details.username?.takeIf { it.isNotEmpty() }?.let(XPointDetailsBaseOwnerName(this, ctx))
        details.consultant?.takeIf { it.isNotEmpty() }?.let(XPointDetailsBaseConsultantName(this, ctx))

        // Recomputes the manage buttons for the new details, since the owner or consultant may
        // have changed.
        edit(ctx, isEditing)
    }

    /**
     * Rebuilds the photo strip: at most one cover, then the non-empty screenshots in their given
     * order.
     */
    private fun fillPhotos(details: XPointDetails) {
        photos.clear()
        // The cover comes first: a video shows its cover with the play sign.
        details.coverUrl?.takeIf { it.isNotEmpty() }?.let {
            val type = if (details.videoUrl.isNullOrEmpty()) PhotoBusinessType.PHOTO_COVER
            else PhotoBusinessType.VIDEO_COVER
            photos.add(PhotoBusinessModel(it, type))
        }
        // Empty screenshot URLs are dropped, so a list such as "", "b" gives one image.
        details.screens.filter { it.isNotEmpty() }
            .forEach { photos.add(PhotoBusinessModel(it, PhotoBusinessType.PHOTO_IMAGE)) }
        // The strip is hidden when there is neither a cover nor a screenshot.
        businessImages.visibility = if (photos.isEmpty()) View.GONE else View.VISIBLE
        businessImages.adapter?.notifyDataSetChanged()
    }

    /**
     * Without opening hours the open-now line and the list are cleared at once; otherwise the
     * calculator gets the hours, country and coordinates of the point.
     */
    private fun fillOpeningHours(ctx: Context, details: XPointDetails) {
        val openingHours = details.xPointMeta?.openingHours
        // Clearing here matters after a reload, when the previous details may have had hours.
        if (openingHours.isNullOrEmpty()) {
            txtOpenNow.visibility = View.GONE
            hours.clear()
            recyclerHours.adapter?.notifyDataSetChanged()
            return
        }
        // A null result is dropped, which leaves the previous hours on screen.
        val onHours = XPointDetailsBaseOpeningHoursCalculated(this)
        OpeningHoursCalculator().calculate(
            ctx, openingHours, details.addressParts?.country, details.lat, details.lon
        ) { result -> result?.let(onHours) }
    }

    /**
     * Called with the calculated hours; it returns if the view is gone, since the callback can
     * come in when the screen no longer exists.
     */
    fun onOpeningHoursCalculated(openHours: OpenHours) {
        if (view == null) return
        txtOpenNow.visibility = View.VISIBLE
        txtOpenNow.text = getString(if (openHours.isOpen) R.string.open_now else R.string.closed_now)
        // Replaced in place, because the hours adapter keeps this same list.
        hours.clear()
        hours.addAll(openHours.getHours)
        recyclerHours.adapter?.notifyDataSetChanged()
    }

    /**
     * Shows the current events, else the upcoming ones; the line above them names the first one
     * and its type.
     */
    private fun setupEvents(details: XPointDetails) {
        // Current events win when there are any; otherwise upcoming ones, and with neither the
        // list is empty and the container hidden.
        val list = details.currentEvents?.pageData?.takeIf { it.isNotEmpty() }
            ?: details.upcomingEvents?.pageData.orEmpty()
        events.clear()
        events.addAll(list)
        recyclerEvents.adapter?.notifyDataSetChanged()
        containerEvents.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        list.firstOrNull()?.let {
            // Names the first shown event, e.g. "Concert · " followed by the text built from its
            // type and subtype.
            txtNextEvent.text = "${it.title} · ${XPointDetailsBaseEventTypeName(it.type, it.subtype)}"
        }
    }

    /**
     * Called when a photo is tapped: a video cover plays the video, and any other photo opens the
     * slider at that photo.
     */
    fun didClickItem(item: PhotoBusinessModel) {
        val details = xPointDetails ?: return
        val ctx = context ?: return
        // The video is played only if the details still carry a video URL; otherwise the tap falls
        // through to the slider.
        if (item.photoBusinessType == PhotoBusinessType.VIDEO_COVER && !details.videoUrl.isNullOrEmpty()) {
            startActivity(Intent(ctx, VideoPlayerActivity::class.java).apply {
                putExtra("VIDEO_URL", details.videoUrl)
            })
            return
        }
        // The slider gets only still images, so the video cover is left out of its list.
        val images = photos.filter { it.photoBusinessType != PhotoBusinessType.VIDEO_COVER }.map { it.url }
        startActivity(Intent(ctx, ImageSliderActivity::class.java).apply {
            putExtra("images", ArrayList(images))
            // A URL that is not in the list, such as that of a video cover, gives -1 and starts
            // the slider at 0; a repeated URL starts at its first place.
            putExtra("imagePosition", images.indexOf(item.url).coerceAtLeast(0))
            putExtra("shouldHideIndicator", true)
        })
    }

    /**
     * Puts the user's logo in place of the initials of the owner or the consultant row.
     */
    fun loadUserIcon(username: String, logoUrl: String, isConsultant: Boolean) {
        // Without a view or with an empty logo URL the initials stay shown.
        if (view == null || logoUrl.isEmpty()) return
        val logo = if (isConsultant) consultantLogo else ownerLogo
        val initials = if (isConsultant) consultantInitials else ownerInitials
        // A late answer for another user is dropped.
        val shown = if (isConsultant) consultantPrimary.text else ownerPrimary.text
        // The name is compared ignoring case, so "Ann" matches a row showing "ann".
        if (!shown.toString().equals(username, true)) return
        initials.visibility = View.GONE
        logo.visibility = View.VISIBLE
        loadImage(logo, logoUrl, errorId = R.drawable.default_user_logo_large)
    }

    /**
     * True when the signed-in user is the owner or the consultant, ignoring case; false when
     * signed out or before details are loaded.
     */
    private fun isOwnerOrConsultant(ctx: Context): Boolean {
        val me = Preference.getUsername(ctx) ?: return false
        val details = xPointDetails ?: return false
        return me.equals(details.username, true) || me.equals(details.consultant, true)
    }

    /**
     * Switches the manage actions (edit, copy, delete, consult) on or off. Only the owner and
     * the consultant may manage; anyone signed in may offer to become consultant of a point
     * without one.
     */
    fun edit(ctx: Context, editing: Boolean) {
        // Does nothing before the view exists or after it is gone, since it only sets the
        // visibility of views.
        if (view == null) return
        val details = xPointDetails
        val me = Preference.getUsername(ctx)
        val mayManage = isOwnerOrConsultant(ctx)
        // Consulting can be offered only to a signed-in user who is not the owner, on a point that
        // has no consultant yet.
        val mayConsult = details != null && me != null && details.consultant.isNullOrEmpty() &&
                !me.equals(details.username, true)
        // The panel opens only for a user with some action; e.g. when signed out, edit(ctx, true)
        // leaves isEditing false and the panel hidden.
        isEditing = editing && (mayManage || mayConsult)
        btnManage.visibility = if (mayManage || mayConsult) View.VISIBLE else View.GONE
        containerManage.visibility = if (isEditing) View.VISIBLE else View.GONE
        btnEdit.visibility = if (mayManage) View.VISIBLE else View.GONE
        btnCopy.visibility = if (mayManage) View.VISIBLE else View.GONE
        // Only the owner may delete: a consultant sees edit and copy, but not delete.
        btnDelete.visibility =
            if (me != null && me.equals(details?.username, true)) View.VISIBLE else View.GONE
        val isConsultant = me != null && me.equals(details?.consultant, true)
        btnConsult.visibility = if (isConsultant || mayConsult) View.VISIBLE else View.GONE
        // Owner ann with consultant bob: ann sees edit, copy and delete but no consult button; bob
        // sees edit, copy and "stop consulting"; any other user sees only "become consultant".
        btnConsult.text = getString(if (isConsultant) R.string.stop_consulting else R.string.become_consultant)
    }

    /**
     * Each tap is told apart by view id; the ones that need details do nothing until they are
     * loaded.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.container_owner -> owner?.let { openUserProfile(it) }
            R.id.container_consultant -> consultant?.let { openUserProfile(it) }
            R.id.btn_show_more -> toggleTextView(txtDescription, btnShowMore)
            R.id.btn_share -> share()
            R.id.btn_chat -> chat()
            R.id.btn_contacts -> xPointDetails?.let {
                openContacts(Bundle().apply {
                    putParcelableArrayList("keyContactBusiness", ArrayList(it.contacts))
                })
            }
            R.id.btn_rates -> openRates(Bundle().apply {
                putString("keyXPointId", applicationId)
                // Rates learn whether the user may manage this point; false while there is no
                // context.
                putBoolean("keyXPointIsOwner", context?.let { isOwnerOrConsultant(it) } ?: false)
            })
            R.id.btn_x_site -> pushOpenXSite()
            R.id.btn_show_on_map -> xPointDetails?.let {
                showLocationOnMap(it.lat, it.lon, it.id, it.businessType, it.title, true, it.subtype)
            }
            R.id.btn_more_events -> openMoreEvents(Bundle().apply {
                // Asks for the same kind of list that setupEvents shows: current events when there
                // are any, else upcoming ones.
                val current = !xPointDetails?.currentEvents?.pageData.isNullOrEmpty()
                putString("type_events", if (current) "currentbyparent" else "upcomingbyparent")
                putString("parent_id", applicationId)
                putString("parentAddress", xPointDetails?.address)
            })
            // Toggles the manage panel; edit keeps it closed for a user who has no action.
            R.id.btn_manage -> context?.let { edit(it, !isEditing) }
            R.id.btn_edit -> startEditor(v.context, false)
            R.id.btn_copy -> startEditor(v.context, true)
            R.id.btn_delete -> askDelete(v.context)
            R.id.btn_consult -> askConsult(v.context)
        }
    }

    private fun openUserProfile(user: User) {
        openProfile(Bundle().apply { putParcelable("user", user) })
    }

    /**
     * Sends a text and a link built from the point's id through the system share chooser; nothing
     * happens until details are loaded.
     */
    private fun share() {
        val ctx = context ?: return
        val details = xPointDetails ?: return
        val typeName = getString(xPointTypeName)
        // A signed-in user's name goes into the text; a signed-out user gets the other wording.
        val description = Preference.getUsername(ctx)?.let {
            getString(R.string.share_business_login, it, typeName, details.title)
        } ?: getString(R.string.share_business_logout, typeName, details.title)
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_SUBJECT, description)
            putExtra(Intent.EXTRA_TEXT, "$description \n \n https://share.example/x/${details.id}")
            type = "text/plain"
        }
        startActivity(Intent.createChooser(sendIntent, "Share via"))
    }

    /**
     * Opens a chat with the point itself, whose id is the chat partner.
     */
    private fun chat() {
        val ctx = context ?: return
        // A signed-out user is sent to sign in, and the chat is not opened.
        if (!MyArea.isAuthenticated()) {
            startActivity(Intent(ctx, AuthenticationActivity::class.java))
            return
        }
        val details = xPointDetails ?: return
        openChat(Bundle().apply {
            putString("keyChatWith", details.id)
            putString("keyDisplayName", details.title)
            putString("keyBusinessType", details.businessType)
            putInt("keyLogoResourceId", ctx.getResIdIconByXPointType(details.businessType, details.subtype))
            putParcelable("keyApplicationDetails", details)
            details.iconUrl?.let { putString("keyLogoUrl", it) }
        })
    }

    /**
     * The first non-empty x-site URL, or null; it decides both the button's visibility and the
     * page that opens.
     */
    private fun getXSiteUrl(details: XPointDetails): String? =
        details.xSites?.urls?.firstOrNull { it.isNotEmpty() }

    /**
     * Records the opened x-site among the recent ones and opens it.
     */
    private fun pushOpenXSite() {
        // Opens nothing without a context, details or URL.
        val ctx = context ?: return
        val details = xPointDetails ?: return
        val url = getXSiteUrl(details) ?: return
        val recentSite = RecentXSite(
            url = url,
            businessTitle = details.title,
            businessId = details.id,
            businessLogoUrl = details.iconUrl,
            businessType = details.businessType
        )
        val deviceDatabase = DBManager.Device.getDatabase(ctx)
        // The insert runs in the background and the page opens at once without waiting for it; the
        // database is passed to both callbacks.
        disposables.add(
            deviceDatabase.recentXSiteDao.insert(recentSite)
                .compose(RxHelper().singleTransformer())
                .subscribe(
                    XPointDetailsBasePushOpenXSiteCloseOnSuccess<Long>(deviceDatabase),
                    XPointDetailsBasePushOpenXSiteCloseOnError<Long>(deviceDatabase)
                )
        )
        // The extras give the page to load, its title and a flag that it was opened from the map.
        startActivity(Intent(ctx, SyncActivity::class.java).apply {
            putExtra("extraBundleUrl", url)
            putExtra("extraTitle", details.title)
            putExtra("extraXMap", true)
        })
    }

    /**
     * Opens the wizard of the point's category with the current details; copy opens it to make a
     * new point instead of editing this one.
     */
    private fun startEditor(ctx: Context, copy: Boolean) {
        val details = xPointDetails ?: return
        // Virtual stores and points of interest have their own wizards; every other category uses
        // the business wizard.
        val cls = when (xPointTypeName) {
            R.string.x_point_type_virtual_store -> CreateAppActivity::class.java
            R.string.x_point_type_point_of_interest -> CreatePoiActivity::class.java
            else -> CreateBusinessActivity::class.java
        }
        val intent = Intent(ctx, cls).apply {
            putExtra("isEditing", !copy)
            putExtra("copy", copy)
            putExtra(CreateXPointActivityBase.keyXPointDetails, details)
        }
        // The request code tells onActivityResult whether the result came from an edit or a copy.
        startActivityForResult(intent, if (copy) requestCodeCopy else requestCodeEdit)
    }

    /**
     * Only an edit triggers a reload; a copy result and any cancelled result leave the screen
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed wizard changes nothing here.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // An edit is read back from the server, so every step's change shows.
            requestCodeEdit -> loadXPoint(
                applicationId,
                XPointDetailsBaseEditedDetailsLoadedForwarder(XPointDetailsBaseEditedDetailsLoaded(this))
            )
            // A copy is a new point; this one stays as it is.
            requestCodeCopy -> Unit
        }
    }

    /**
     * Deleting happens only after the user confirms; cancel just closes the dialog.
     */
    private fun askDelete(ctx: Context) {
        val message = getString(R.string.are_you_sure_you_want_to_delete_this_x_point, getString(xPointTypeName))
        MaterialAlertDialogBuilder(ctx)
            .setMessage(message)
            .setPositiveButton(R.string.yes, XPointDetailsBaseDialogClickAdapter { d, _ ->
                d.dismiss()
                deleteXPoint()
            })
            .setNegativeButton(R.string.cancel, XPointDetailsBaseDismissOnClick)
            .show()
    }

    /**
     * Sends {"id": applicationId} to the delete endpoint; success and error are routed to
     * deleteSuccess and deleteError.
     */
    private fun deleteXPoint() {
        // Gson writes the map as a JSON object, so the id is escaped properly.
        val json = Gson().toJson(mapOf("id" to applicationId))
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        disposables.add(
            Repository.MyArea.getInstance().deletePoint(body)
                .compose(RxHelper().singleTransformer())
                .subscribe(
                    XPointDetailsBaseConsumerAdapter(XPointDetailsBaseDeleteSuccess(this)),
                    XPointDetailsBaseConsumerAdapter(XPointDetailsBaseDeleteError(this))
                )
        )
    }

    /**
     * The body is not read; it can be null when called from deleteError.
     */
    fun deleteSuccess(body: ResponseBody?) {
        val ctx = context ?: return
        MaterialAlertDialogBuilder(ctx)
            .setMessage(getString(R.string.your_x_point_was_deleted, getString(xPointTypeName)))
            .setCancelable(false)
            .setPositiveButton(R.string.close, XPointDetailsBaseDialogClickAdapter { d, _ ->
                d.dismiss()
                // Tells listeners of the deleted id only once the user closes the dialog, which
                // cannot be dismissed another way.
                onActionHappened(actionOnXPointDeleted, Bundle().apply { putString("id", applicationId) })
            })
            .show()
    }

    /**
     * Any other failure is logged and reported to the user, and the screen stays as it is.
     */
    fun deleteError(error: Throwable) {
        // An empty answer still means the point was deleted.
        if (error is NoSuchElementException) {
            deleteSuccess(null)
            return
        }
        // Logs the full stack trace under the global tag, prefixed with this class's name.
        Log.e(Constants.GLOBAL_TAG, "$className.deleteError, ${Log.getStackTraceString(error)}")
        showInfoMessage(getString(R.string.failed_to_delete_x_point, getString(xPointTypeName)))
    }

    /**
     * The dialog depends on the user's role: the consultant is asked whether to stop, anyone else
     * whether to become consultant.
     */
    private fun askConsult(ctx: Context) {
        val me = Preference.getUsername(ctx)
        // Compared ignoring case, as in edit, so the dialog matches the text on the button.
        val isConsultant = me != null && me.equals(xPointDetails?.consultant, true)
        val builder = MaterialAlertDialogBuilder(ctx)
            .setNegativeButton(R.string.cancel, XPointDetailsBaseDismissOnClick)
        if (isConsultant) {
            builder.setMessage(getString(R.string.stop_consulting_question, getString(xPointTypeName)))
                .setPositiveButton(R.string.yes, XPointDetailsBaseDialogClickAdapter(
                    XPointDetailsBaseStopConsultingClickForwarder(XPointDetailsBaseStopConsultingClick(this))))
        } else {
            builder.setMessage(getString(R.string.become_consultant_question, getString(xPointTypeName)))
                .setPositiveButton(R.string.yes, XPointDetailsBaseDialogClickAdapter(
                    XPointDetailsBaseBecomeConsultantClickForwarder(XPointDetailsBaseBecomeConsultantClick(this))))
        }
        builder.show()
    }

    /**
     * A failed answer shows the server's message; a successful one reloads the details so the new
     * consultant row and buttons appear.
     */
    fun onConsultSuccess(response: Response<ResponseBody>) {
        if (!response.isSuccessful) {
            // The type tells Gson how to read the error body, which readMessage expects to be a
            // map of strings.
            showInfoMessage(readMessage(response, XPointDetailsBaseConsultMessageType().type))
            return
        }
        loadXPoint(applicationId, XPointDetailsBaseConsultDetailsLoadedForwarder(XPointDetailsBaseConsultDetailsLoaded(this)))
    }

    /**
     * Only a successful answer clears the consultant, tells listeners and reloads.
     */
    fun stopConsultingSuccess(response: Response<ResponseBody>) {
        if (!response.isSuccessful) {
            showInfoMessage(readMessage(response, XPointDetailsBaseStopConsultingMessageType().type))
            return
        }
        // The consultant row goes away with the reloaded details; lists of consulted points drop
        // this one.
        consultant = null
        onActionHappened(actionOnXPointStopConsulting, Bundle().apply { putString("id", applicationId) })
        loadXPoint(applicationId, XPointDetailsBaseConsultDetailsLoadedForwarder(XPointDetailsBaseConsultDetailsLoaded(this)))
    }

    /**
     * The "message" of a JSON error answer, else the generic failure text.
     */
    private fun readMessage(response: Response<ResponseBody>, type: java.lang.reflect.Type): String {
        // Used when there is no error body, no non-empty "message", or the body is not valid JSON.
        val fallback = getString(R.string.consulting_other_error)
        return try {
            val text = response.errorBody()?.string() ?: return fallback
            // A body {"message": ""} or one without "message" leads to the fallback text.
            val map: HashMap<String, String>? = Gson().fromJson(text, type)
            map?.get("message")?.takeIf { it.isNotEmpty() } ?: fallback
        } catch (e: Exception) {
            fallback
        }
    }

    /**
     * Errors of both consulting requests end here: logged, then passed on to onError.
     */
    fun onConsultError(error: Throwable) {
        Log.e(Constants.GLOBAL_TAG, "$className.onConsultError, ${Log.getStackTraceString(error)}")
        onError(error)
    }

    /**
     * Actions of the screens opened from here. A changed rating or event is read back from the
     * server.
     */
    override fun caught(action: String, data: Bundle?) {
        // Other actions are ignored; a reload needs a known id.
        when (action) {
            RatesFragment.actionUpdateRating,
            "action_on_event_edited",
            "action_on_event_deleted" ->
                if (applicationId.isNotEmpty()) loadXPoint(applicationId, XPointDetailsBaseDetailsIgnored)
        }
    }

    /**
     * The shown title changed; the bottom sheet shows it in its header.
     */
    open fun updateTitle(title: String) {}

    /**
     * Each subclass decides how these screens appear, inline or in its bottom sheet; the bundles
     * hold the keys set in onClick and initViews.
     */
    abstract fun openEventDetails(data: Bundle)
    abstract fun openContacts(data: Bundle)
    abstract fun openMoreEvents(data: Bundle)
    abstract fun openChat(data: Bundle)
    abstract fun openRates(data: Bundle)

    /**
     * Rows of the opening hours: the day and its hours.
     */
    private class HoursAdapter(private val rows: List<Interval>) :
        RecyclerView.Adapter<HoursAdapter.Holder>() {

        // Uses the two text views of the platform's two-line list item: the day on top, its hours
        // below.
        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val day: TextView = view.findViewById(android.R.id.text1)
            val time: TextView = view.findViewById(android.R.id.text2)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_2, parent, false))

        // The adapter reads from the fragment's hours list, so it shows changes only after
        // notifyDataSetChanged.
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val row = rows[position]
            holder.day.text = row.rowLeft
            holder.time.text = row.rowRight
        }

        override fun getItemCount(): Int = rows.size
    }
}
