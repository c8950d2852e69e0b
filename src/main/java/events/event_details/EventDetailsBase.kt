/*
 * Shows one event's details on a screen and offers the actions allowed on it. onCreateView binds
 * the views through initViews, resets visibility and data, then fills the screen from an
 * EventDetailsCorrect passed in the arguments or fetches it by id through loadDataSource.
 * fillEventDetails is the central step: it stores the event in eventDetails, fills type, status,
 * description, admission, website and owner, and picks which action buttons appear from ownership,
 * parentId and status. Edit and copy launch EventStepActivity for a result, and onActivityResult
 * reloads the event and forwards the returned action through onActionHappened. Subclasses supply
 * beam() and may extend initViews and updateTitle.
 */
package events.event_details

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.style.ForegroundColorSpan
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException

import entities.data.applications.EventDetailsCorrect
import entities.data.common.User
import entities.enums.EnumStatusEvents

import events.EnumCreateEditEventV2
import events.EventStepActivity

import extensions.getResIdIconByXPointType

import fragments.FragmentBusinessNotFound
import fragments.bottom.contracts.BottomSheetController

import io.reactivex.functions.Consumer

import java.net.UnknownHostException
import java.util.Locale

import media.activities.ImageSliderActivity

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.HttpException

import utils.Preference
import utils.Repository
import utils.RxHelper
import utils.Utils

import zenrolor.enums.XPointCategory
import zenrolor.fragments.DetailsBase
import zenrolor.models.XPointDetails

/**
 * Abstract base for the event details screens. onClick dispatches by view id for share, owner,
 * full image, website, address, beam and show-more. Edit, copy, delete and show-on-map get their
 * own listeners in onCreateView.
 */
abstract class EventDetailsBase : DetailsBase(), View.OnClickListener {

    /**
     * Keys used in the fragment arguments and in result intents. keyEventDetails carries a
     * parcelable event. keyEventId is read both from the arguments and from the copy-to-new
     * result. keyParentAddress feeds setupAddress, and keyFromEvents sets isFromEventsFragment.
     */
    companion object {
        const val keyEventDetails: String = "eventDetails"
        const val keyEventId = "keyEventId"
        const val keyParentAddress = "parentAddress"
        const val keyFromEvents = "key_from_events"
        const val actionOnEventEdited = "action_on_event_edited"
        const val actionOnEventDeleted = "action_on_event_deleted"
    }

    /**
     * onActivityResult uses these codes to tell the launches apart. Edit launches use
     * requestCodeEditEvent. Copy-to-new and create-attach launches use requestCodeCopyToNew.
     */
    private var requestCodeEditEvent = 1
    private var requestCodeCopyToNew = 2

    internal lateinit var containerImage: View
    internal lateinit var imageFull: AppCompatImageView
    internal lateinit var imageSmall: AppCompatImageView
    private lateinit var share: AppCompatImageButton
    internal lateinit var squareDateLayout: View
    private lateinit var month: MaterialTextView
    private lateinit var day: MaterialTextView
    private lateinit var time: MaterialTextView
    internal lateinit var squareFullImage: AppCompatImageView
    private lateinit var imgType: AppCompatImageView
    private lateinit var txtType: MaterialTextView
    private lateinit var txtAdmission: MaterialButton
    private lateinit var txtOpeningHours: MaterialTextView
    private lateinit var txtEndingHours: MaterialTextView
    private lateinit var txtAddress: MaterialButton
    private lateinit var txtAddressGoTo: MaterialButton
    private lateinit var txtWebsite: MaterialButton
    private lateinit var txtWebsiteGoto: MaterialButton
    private lateinit var containerStatus: ConstraintLayout
    /**
     * The owner views are nullable rather than lateinit, and every use goes through a safe call,
     * so a layout without them is tolerated.
     */
    private var txtOwnerName: MaterialTextView? = null
    private var txtOwnerInitials: MaterialTextView? = null
    private var imgViewOwnerLogo: AppCompatImageView? = null
    private lateinit var txtDescription: MaterialTextView
    private lateinit var containerOwner: ConstraintLayout
    private lateinit var txtStatus: MaterialTextView
    private lateinit var txtInfoMsgParentDeleted: MaterialTextView
    private lateinit var btnShowMore: MaterialButton

    internal lateinit var edit: MaterialButton
    internal lateinit var copyToNew: MaterialButton
    internal lateinit var delete: MaterialButton
    private lateinit var beam: MaterialButton
    internal lateinit var showOnMap: AppCompatImageButton

    //data
    internal var eventDetails: EventDetailsCorrect? = null
    /**
     * Set only by the owner-loading paths in fillEventDetails. A tap on the owner container opens
     * this user's profile, and it does nothing while owner is still null.
     */
    private var owner: User? = null

    /**
     * This class only clears it. runImageSliderActivity does nothing while it is null.
     */
    internal var imageUrl: String? = null

    /**
     * When true, a successful copy-to-new result only forwards the action and does not reload this
     * screen with the new event.
     */
    protected var isFromEventsFragment = false

    /**
     * Written by setupStatusContainer and read by getColor and by showAll, which hides beam for
     * PAST events. It stays UNDEFINED when the event has no utcIntervals.
     */
    private var currentEventStatus: EnumStatusEvents = EnumStatusEvents.UNDEFINED

    /**
     * initViews must run first because every later step touches the lateinit views.
     * fillDefaultValues clears eventDetails before the arguments are read, so a re-created view
     * never acts on a previous event.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_event_details_wrapper, container, false)

        initViews(view, savedInstanceState)

        setInitialVisibility()
        fillInitialState()
        fillDefaultValues()

        // Without arguments nothing is loaded and the address is left as laid out.
        arguments?.run {
            isFromEventsFragment = getBoolean(keyFromEvents, false)

            val eventDetailsParcelable = getParcelable<EventDetailsCorrect>(keyEventDetails)

            // Details passed in the arguments are shown directly, otherwise they are loaded by id
            if (eventDetailsParcelable != null) {
                fillEventDetails(eventDetailsParcelable)
            } else {
                // A missing id becomes an empty string and is still sent to the server.
                val eventId = getString(keyEventId).orEmpty()

                // onSuccess is empty because loadDataSource already calls fillEventDetails before
                // invoking it. Failures go to loadDataSourceError.
                loadDataSource(
                    id = eventId,
                    onSuccess = {},
                    onError = ::loadDataSourceError
                )
            }
            // The address always comes from the arguments, in both branches, and never from the
            // loaded event.
            setupAddress(getString(keyParentAddress))
        }

        imageFull.setOnClickListener(this)
        share.setOnClickListener(this)
        imageFull.setOnClickListener(this)
        txtWebsiteGoto.setOnClickListener(this)


        // Edit and copy share one handler, which tells them apart by the id of the clicked view.
        copyToNew.setOnClickListener(::editOrCopyToNew)

        edit.setOnClickListener(::editOrCopyToNew)

        showOnMap.setOnClickListener { showOnMap(true) }

        delete.setOnClickListener(::delete)

        beam.setOnClickListener(this)

        txtAddressGoTo.setOnClickListener(this)

        return view
    }

    /**
     * Maps load failures to UI. An UnknownHostException shows the no-network message. An HTTP
     * error whose body parses as a JSON object with an "error" key opens FragmentBusinessNotFound
     * with that text, but only when the parent fragment is a BottomSheetController. Every other
     * failure, including a body without "error", is silently ignored.
     */
    private fun loadDataSourceError(e: Throwable) {
        if (e is UnknownHostException) {
            showInfoMessage(getString(R.string.no_network_connection))
        } else {
            (e as? HttpException)?.response()?.errorBody()?.string()?.let { err ->
                val errJson = try {
                    // Gson reports malformed text with JsonSyntaxException, a RuntimeException, so
                    // a non-JSON body becomes null here and nothing is shown.
                    Gson().fromJson(err, JsonObject::class.java)
                } catch (ex: RuntimeException) {
                    null
                }

                if (errJson?.has("error") == true) {
                    (parentFragment as? BottomSheetController)?.run {
                        showFragment(
                            FragmentBusinessNotFound.newInstance(
                                "",
                                errJson.get("error").asString
                            ), true
                        )
                    }
                }
            }
        }
    }

    /**
     * A null or empty address hides both the address button and its go-to button, though the
     * placeholder text and marker icon are still set. A real address is shown with a marker on the
     * left and an external-link icon on the right. Returns early when the fragment has no context.
     */
    private fun setupAddress(address: String?) {
        val ctx = context ?: return

        if (address.isNullOrEmpty()) {
            txtAddress.text = getString(R.string.unspecified_address)
            txtAddress.visibility = View.GONE
            txtAddress.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(ctx, R.drawable.icon_marker),
                null,
                null,
                null
            )
            txtAddressGoTo.visibility = View.GONE
        } else {
            txtAddress.text = address
            txtAddress.visibility = View.VISIBLE
            txtAddress.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(ctx, R.drawable.icon_marker),
                null,
                ContextCompat.getDrawable(ctx, R.drawable.icon_external_link_events),
                null
            )
            txtAddressGoTo.visibility = View.VISIBLE
        }
    }

    /**
     * Builds a geo URI from the event's lat and lon, for example "geo:52.1,4.3", and limits the
     * intent to the Google Maps package. The resolveActivity check keeps startActivity from being
     * called when no such app handles it, and shows a Snackbar instead.
     */
    private fun showPointExternalMap() {
        // Google Maps
        val ctx = context ?: return
        val details = eventDetails ?: return
        val uri = Uri.parse("geo:${details.lat},${details.lon}")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.setPackage("com.google.android.apps.maps")
        if (intent.resolveActivity(ctx.packageManager) != null) {
            startActivity(intent)
        } else
            Snackbar.make(imageFull, "Google Apps Maps not found", Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Hides the image areas, every owner action, the show-more button, the parent-deleted message
     * and the website go-to button. They are shown again only when event data arrives. It runs at
     * creation and again before a reload after copy-to-new.
     */
    private fun setInitialVisibility() {
        containerImage.visibility = View.INVISIBLE
        squareDateLayout.visibility = View.INVISIBLE
        squareFullImage.visibility = View.INVISIBLE
        edit.visibility = View.GONE
        copyToNew.visibility = View.GONE
        delete.visibility = View.GONE
        beam.visibility = View.GONE
        btnShowMore.visibility = View.GONE
        txtInfoMsgParentDeleted.visibility = View.GONE
        txtWebsiteGoto.visibility = View.GONE
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden image's space in the layout, so switching modes
     * does not shift the views around it.
     */
    fun toggleImageMode(isFull: Boolean) {
        if (isFull) {
            imageFull.visibility = View.VISIBLE
            imageSmall.visibility = View.INVISIBLE
        } else {
            imageFull.visibility = View.INVISIBLE
            imageSmall.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the generic event icon in the small image mode until event data replaces it.
     */
    fun fillInitialState() {
        val ctx = context ?: return

        toggleImageMode(false)

        val image = ContextCompat.getDrawable(ctx, R.drawable.icon_event)
        imageSmall.setImageDrawable(image)
    }

    /**
     * Clears all event-derived state so share, edit, show-on-map and the profile click cannot act
     * on a stale event while a reload is pending.
     */
    private fun fillDefaultValues() {
        eventDetails = null
        imageUrl = null
        currentEventStatus = EnumStatusEvents.UNDEFINED

        owner = null
    }

    @Suppress("IMPLICIT_NOT_UNIT_TYPE")
    private fun fillEventDetails(event: EventDetailsCorrect) {
        val ctx = context ?: return
        eventDetails = event

        updateTitle(event.title)

        // Constructs the action with this fragment, the event and the context, and invokes it at
        // once.
        FillEventDetailsAction(this, event, ctx)()

        // When type contains "custom", ignoring case, the subtype is shown instead. For example,
        // type "CustomEvent" with subtype "Concert" gives "Concert". A null type gives an empty
        // string.
        val type = if (event.type?.contains("custom", true) == true)
            event.subtype.orEmpty() else event.type.orEmpty()

        // Falls back to icon_event when no icon matches the business type and type pair.
        imgType.setImageResource(
            requireContext().getResIdIconByXPointType(
                event.businessType,
                type,
                R.drawable.icon_event
            )
        )

        txtType.text = type

        // Status
        setupStatusContainer(event)

        // Description
        if (event.description.isNotEmpty()) {
            txtDescription.text = event.description

            // The line count is only known after layout, so the show-more check is posted to run
            // once the new text has been laid out.
            txtDescription.post {
                if (checkIfShowMoreLessNeeded(txtDescription)) {
                    btnShowMore.visibility = View.VISIBLE
                    btnShowMore.setOnClickListener(this)
                    btnShowMore.text = getString(R.string.show_more)
                } else {
                    btnShowMore.visibility = View.GONE
                }
            }
        } else {
            txtDescription.text = getString(R.string.no_description)
            btnShowMore.visibility = View.GONE
        }

        // Admission
        val admission = event.admission
        if (admission != null) {
            if (admission.isEmpty()) {
                txtAdmission.text = getString(R.string.unspecified_admission)
                txtAdmission.visibility = View.GONE
            } else {
                txtAdmission.text = admission
                txtAdmission.visibility = View.VISIBLE
            }
        } else {
            txtAdmission.visibility = View.GONE
            txtAdmission.text = getString(R.string.unspecified_admission)
        }

        // Website
        val webLink = event.webLink
        // A non-empty link is shown with both icons and the go-to button, and it is registered for
        // the copy context menu. Null or empty goes through disableWebsite.
        if (webLink != null) {
            if (webLink.isEmpty()) {
                disableWebsite()
            } else {
                txtWebsite.visibility = View.VISIBLE
                txtWebsite.text = webLink

                txtWebsite.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(ctx, R.drawable.icon_web),
                    null,
                    ContextCompat.getDrawable(ctx, R.drawable.icon_external_link_events),
                    null
                )

                txtWebsiteGoto.visibility = View.VISIBLE

                registerForContextMenu(txtWebsite)
            }
        } else {
            disableWebsite()
        }

        // Used for anyone other than the owner. It hides edit, copy, delete and beam, and it shows
        // show-on-map only when the event has a parentId to locate.
        fun showOnlyShowOnMap() {
            edit.visibility = View.GONE
            copyToNew.visibility = View.GONE
            delete.visibility = View.GONE
            beam.visibility = View.GONE

            if (eventDetails?.parentId.isNullOrEmpty()) {
                showOnMap.visibility = View.GONE
            } else {
                showOnMap.visibility = View.VISIBLE
            }
        }

        // Used for the owner. Copy and delete are always offered. Edit, beam and show-on-map need
        // a parentId. beam is hidden again for PAST events.
        fun showAll() {
            if (eventDetails?.parentId.isNullOrEmpty()) {
                edit.visibility = View.GONE
                beam.visibility = View.GONE
                showOnMap.visibility = View.GONE
            } else {
                edit.visibility = View.VISIBLE
                beam.visibility = View.VISIBLE
                showOnMap.visibility = View.VISIBLE
            }
            copyToNew.visibility = View.VISIBLE
            delete.visibility = View.VISIBLE

            when (currentEventStatus) {
                EnumStatusEvents.PAST -> {
                    beam.visibility = View.GONE
                }
                else -> {}
            }
        }

        // Shows the owner block and its avatar, and decides which actions appear. An empty
        // username shows the "unknown" string and its first letter, and grants no owner actions.
        // Ownership means the username is non-empty and user.id equals the stored current user's
        // id. Only non-owners get a clickable container that opens the profile.
        fun setupOwner(user: User) {
            containerOwner.visibility = View.VISIBLE

            loadUserIcon(user.username, user.logoUrl.orEmpty())

            if (user.username.isEmpty()) {
                val unknownStr = getString(R.string.unknown)
                txtOwnerName?.text = unknownStr
                txtOwnerInitials?.text = unknownStr[0].toString()

                showOnlyShowOnMap()
                containerOwner.setOnClickListener(null)
            } else {
                txtOwnerName?.text = user.username
                txtOwnerInitials?.text = user.username[0].toString()

                // A missing stored user gives null here, and such a viewer is treated as a
                // non-owner.
                val currentUserId = Preference.getUser(ctx)?.id

                if (currentUserId != null && user.id == currentUserId) {
                    showAll()
                    containerOwner.setOnClickListener(null)
                } else {
                    showOnlyShowOnMap()
                    containerOwner.setOnClickListener(this)
                }
            }
        }

        // The embedded owner is used directly only when both its userName and ownerId are present.
        // Otherwise the owner is fetched by userId, then ownerId, then userName, in that order.
        // For example, an embedded owner with a null ownerId still falls through to the userId
        // lookup. With none of the three, the owner block is hidden.
        if (event.owner?.userName.isNullOrEmpty() || event.ownerId == null) {
            if (!event.userId.isNullOrEmpty()) {
                loadUserById(event.userId) { user ->
                    owner = user
                    setupOwner(user)
                }
            } else if (!event.ownerId.isNullOrEmpty()) {
                loadUserById(event.ownerId) { user ->
                    owner = user
                    setupOwner(user)
                }
            } else if (!event.userName.isNullOrEmpty()) {
                loadUserByName(event.userName) { user ->
                    owner = user
                    setupOwner(user)
                }
            } else {
                containerOwner.visibility = View.GONE
                showOnlyShowOnMap()
            }
        } else if (event.owner != null) {
            // Reaching this branch means owner and its userName are non-null, so the assertions
            // hold here. avatarUrl becomes logoUrl, which loadUserIcon later loads.
            val ownerTmp = User(
                event.ownerId,
                event.owner!!.email,
                event.owner!!.userName ?: "",
                "",
                event.owner!!.firstName,
                lastName = event.owner!!.lastName,
                logoUrl = event.owner!!.avatarUrl
            )
            owner = ownerTmp
            setupOwner(ownerTmp)
        }

        // Shows txtInfoMsgParentDeleted exactly when the event has no parentId, the same condition
        // that hides edit, beam and show-on-map.
        if (event.parentId.isNullOrEmpty()) {
            txtInfoMsgParentDeleted.visibility = View.VISIBLE
        } else {
            txtInfoMsgParentDeleted.visibility = View.GONE
        }

    }

    /**
     * Loads the owner avatar circle-cropped over a placeholder generated from the username. The
     * listener shows the initials when loading fails and hides them once an image arrives.
     * Returning false lets Glide still apply its usual result to the view. Both lazy values are
     * first evaluated at the Glide call.
     */
    private fun loadUserIcon(username: String, imgSrc: String) {
        imgViewOwnerLogo?.run {
            val options by lazy {
                RequestOptions
                    .circleCropTransform()
                    .placeholder(Utils.generateOvalDrawable(username))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            }
            val requestListener by lazy {
                object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?, model: Any?,
                        target: Target<Drawable>?, isFirstResource: Boolean
                    ): Boolean {
                        txtOwnerInitials?.visibility = View.VISIBLE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?, model: Any?,
                        target: Target<Drawable>?, dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        txtOwnerInitials?.visibility = View.INVISIBLE
                        return false
                    }
                }
            }

            // Passing the fragment ties the request to the fragment's lifecycle.
            Glide.with(this@EventDetailsBase)
                .load(imgSrc)
                .listener(requestListener)
                .apply(options)
                .into(this)
        }
    }

    /**
     * Hides the link and its go-to button and resets the icons. It also unregisters the context
     * menu so a long press no longer offers copy.
     */
    private fun disableWebsite() {
        val ctx = context ?: return

        txtWebsiteGoto.visibility = View.GONE
        txtWebsite.text = getString(R.string.unspecified_website)
        txtWebsite.visibility = View.GONE
        txtWebsite.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(ctx, R.drawable.icon_web),
            null,
            null,
            null
        )
        unregisterForContextMenu(txtWebsite)
    }

    @Suppress("IMPLICIT_NOT_UNIT_TYPE")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val actionDataBundle = Bundle()

        if (requestCode == requestCodeEditEvent && resultCode == Activity.RESULT_OK) {
            loadDataSource(
                id = eventDetails?.id.orEmpty(),
                onSuccess = {},
                onError = {
                    showInfoMessage("Error updating info about event")
                })

            data?.action?.let { action ->
                onActionHappened(
                    action = action,
                    data = null
                )
            }
        } else if (requestCode == requestCodeCopyToNew && resultCode == Activity.RESULT_OK) {
            val xPointId = data?.getStringExtra("keyXPointId")
            if (!xPointId.isNullOrEmpty()) {
                actionDataBundle.putString("keyXPointId", xPointId)
            }
            actionDataBundle.putString("keyParentType", data?.getStringExtra("keyParentType"))

            if (!isFromEventsFragment
                && !data?.getStringExtra(keyEventId).isNullOrEmpty()
            ) {
                // Runs the same reset as onCreateView so the old event's state is cleared before
                // the new one loads.
                setInitialVisibility()
                fillInitialState()
                fillDefaultValues()

                loadDataSource(
                    id = data?.getStringExtra(keyEventId) ?: "",
                    onSuccess = {},
                    onError = {
                        showInfoMessage("Error updating info about event")
                    })
            }

            data?.action?.let { action ->
                onActionHappened(
                    action = action,
                    data = actionDataBundle
                )
            }
        }
    }

    /**
     * Posts a JSON body {"id": id}, for example {"id":"42"} for id "42". A successful response
     * fills the screen before onSuccess runs, and failures go to onError. The subscription is
     * added to disposables.
     */
    private fun loadDataSource(
        id: String,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val json = Gson().toJson(mapOf("id" to id))

        disposables.add(
            Repository.MyArea.instance.getEvent(
                RequestBody.create(MediaType.parse("application/json"), json)
            )
                .compose(RxHelper().singleTransformer())
                .subscribe(
                    {
                        fillEventDetails(it)
                        onSuccess()
                    },
                    {
                        onError(it)
                    }
                )
        )
    }

    /**
     * Adds one "copy" item whose item id is the id of the long-pressed view. Only txtWebsite is
     * registered, so only it can raise this menu.
     */
    @Suppress("IMPLICIT_NOT_UNIT_TYPE")
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        menu.add(0, v.id, 0, "copy")
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // Copies the website text currently shown. The super call still decides the returned
        // value.
        if (item.itemId == R.id.text_website) {
            val url: CharSequence = txtWebsite.text
            onSelectItem(url)
        }
        return super.onContextItemSelected(item)
    }

    /**
     * Puts the text on the clipboard as plain text under the label "label".
     */
    private fun onSelectItem(element: CharSequence) {
        val ctx = context ?: return
        val clipboard = ContextCompat.getSystemService(ctx, ClipboardManager::class.java) as ClipboardManager

        clipboard.setPrimaryClip(ClipData.newPlainText("label", element))
    }

    /**
     * A null view or an unlisted id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.share -> {
                share()
            }

            R.id.owner_container -> {
                owner?.let {
                    val bundle = Bundle()
                    bundle.putParcelable("user", it)
                    openProfile(bundle)
                }
            }

            R.id.image_full -> {
                runImageSliderActivity()
            }

            R.id.text_website_goto -> {
                onOpenUrl(txtWebsite.text.toString())
            }

            R.id.txt_address_goto -> {
                showPointExternalMap()
            }

            R.id.beam -> {
                beam()
            }

            R.id.btn_show_more_less -> {
                toggleTextView(txtDescription, btnShowMore)
            }
        }
    }

    private fun onOpenUrl(url: String) {
        var uri = Uri.parse(url)
        if (uri.scheme == null) {
            uri = Uri.parse("http://$url")
        }
        val intent = Intent(Intent.ACTION_VIEW).apply { data = uri }
        startActivity(intent)
    }

    /**
     * Fills the date square, the start and end lines and the status line. The square is filled
     * only when lowQualityImage is set. All-day events get one line of date plus "all day". Other
     * events need both a start and an end from Utils.getStartEndEvent, and their times follow the
     * device's 24-hour setting, giving "14:30" or "02:30 PM". The status needs non-empty
     * utcIntervals and both times.
     */
    private fun setupStatusContainer(event: EventDetailsCorrect) {
        //opening and end hours
        val startEndEvent: Pair<String?, String?>
        val startTime: String?
        val endTime: String?

        val isAllDay = event.isAllDay

        if (event.lowQualityImage) {
            // Locale.ROOT keeps the uppercasing independent of the device language.
            event.startMonthWithoutTimeZone?.let { month.text = it.uppercase(Locale.ROOT) }
            event.startDayWithoutTimeZone?.let { day.text = it }

            if (isAllDay) time.text = requireContext().getString(R.string.all_day)
            else time.text = event.startTimeWithoutTimeZone
        }

        if (isAllDay) {
            val date = Utils.Date.getDateFromDateStr(event.startDate, "MMM dd, yyyy")
            val openingHours = "$date, ${requireContext().getString(R.string.all_day)}"

            txtOpeningHours.text = openingHours

            txtEndingHours.visibility = View.GONE
        } else {
            startEndEvent = Utils.getStartEndEvent(event)
            startTime = startEndEvent.first
            endTime = startEndEvent.second

            if (startTime != null && endTime != null) {
                val timeFormat = if (DateFormat.is24HourFormat(context)) "HH:mm" else "hh:mm a"

                val startDate = Utils.Date.getDateFromDateStr(startTime, "MMM dd, yyyy")
                val startHour = Utils.Date.getTimeFromDateStr(startTime, timeFormat)

                val endHour = Utils.Date.getTimeFromDateStr(endTime, timeFormat)
                val endDate = Utils.Date.getDateFromDateStr(endTime, "MMM dd, yyyy")

                val openingHours = "Starts: $startDate, $startHour"
                val endingHours = "Ends: $endDate, $endHour"

                txtEndingHours.visibility = View.VISIBLE
                txtOpeningHours.text = openingHours
                txtEndingHours.text = endingHours
            }
        }

        // Status
        if (!event.utcIntervals.isNullOrEmpty()) {
            val startEndEvent = Utils.getStartEndEvent(event)

            val startTime = startEndEvent.first
            val endTime = startEndEvent.second

            if (!(startTime.isNullOrEmpty() || endTime.isNullOrEmpty())) {
                val eventStatus = Utils.getEventStatus(startTime, endTime)

                // The status is stored before getColor is called because getColor reads
                // currentEventStatus instead of taking it as a parameter.
                currentEventStatus = eventStatus

                val colorStatusText = getColor()

                if (eventStatus == EnumStatusEvents.PAST) {
                    // Past events cannot be shared. Any other computed status shows the share
                    // button.
                    share.visibility = View.GONE
                } else {
                    share.visibility = View.VISIBLE
                }

                // The span covers the whole status name, so only the name is coloured and the
                // "Status: " prefix keeps the default colour.
                val iCal = SpannableString(eventStatus.nameString).apply {
                    setSpan(
                        ForegroundColorSpan(colorStatusText),
                        0,
                        this.length,
                        0
                    )
                }
                txtStatus.text = SpannableStringBuilder("Status: ").append(iCal)
            }
        }
    }

    /**
     * PAST is red, UPCOMING and FUTURE are orange, and CURRENT is green. Anything else, including
     * UNDEFINED, is black.
     */
    private fun getColor(): Int {
        return when (currentEventStatus) {
            EnumStatusEvents.PAST -> Color.RED
            EnumStatusEvents.UPCOMING, EnumStatusEvents.FUTURE -> Color.rgb(249, 164, 64)
            EnumStatusEvents.CURRENT -> Color.rgb(41, 195, 77)
            else -> Color.BLACK
        }
    }

    /**
     * Does nothing until an event is loaded. The subject names the stored user when one exists.
     * The body is the subject, blank lines and a link built from the event id, sent through a
     * chooser.
     */
    private fun share() {
        eventDetails?.run {
            val ctx = requireContext()
            val userName = Preference.getUsername(ctx)

            val subject = if (userName != null) {
                getString(R.string.share_event_login, userName, title)
            } else {
                getString(R.string.share_event_logout, title)
            }

            val sharingIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                val shareBody = "$subject \n \n https://share.example/e/${this@run.id}"
                putExtra(Intent.EXTRA_SUBJECT, subject)
                putExtra(Intent.EXTRA_TEXT, shareBody)
            }
            startActivity(Intent.createChooser(sharingIntent, "Share via"))
        }
    }

    /**
     * Opens the slider with the single image at position 0, the page indicator hidden and saving
     * turned off. The return inside let leaves the whole method when the fragment is detached.
     */
    private fun runImageSliderActivity() {
        (imageUrl ?: return).let {
            val ctx = context ?: return

            startActivity(
                Intent(ctx, ImageSliderActivity::class.java)
                    .putStringArrayListExtra("images", arrayListOf(it))
                    .putExtra("imagePosition", 0)
                    .putExtra("shouldHideIndicator", true)
                    .putExtra("isSavingMode", false)
            )
        }
    }

    /**
     * Without a loaded event both buttons show an error. Without a parentId only copy works: it
     * opens the editor in CREATE mode with the event. With a parentId, the parent's details are
     * fetched first, with a body such as {"id": event id, "app_id": parentId}. Edit then opens
     * EDIT mode with requestCodeEditEvent. Copy opens CREATE_ATTACH mode with
     * requestCodeCopyToNew.
     */
    private fun editOrCopyToNew(v: View) {
        val details = eventDetails
        if (details != null) {
            val parentId = details.parentId.orEmpty()
            if (parentId.isEmpty()) {
                if (v.id != R.id.copyToNew) {
                    Snackbar.make(v, "Something went wrong", Snackbar.LENGTH_LONG).show()
                    return
                }

                val intentMode = EnumCreateEditEventV2.CREATE.number

                val ctx = context ?: return
                startActivityForResult(
                    Intent(ctx, EventStepActivity::class.java)
                        .putExtra("mode", intentMode)
                        .putExtra("event_details", details)
                        .putExtra("key_is_copy_to_new", true),
                    requestCodeCopyToNew
                )
            } else {
                val reqBody = RequestBody.create(
                    MediaType.parse("application/json"),
                    JsonObject().apply {
                        addProperty("id", details.id)
                        addProperty("app_id", parentId)
                    }.toString()
                )

                disposables.add(
                    Repository.MyArea.instance.getXPointDetails(reqBody)
                        .compose(RxHelper().singleTransformer())
                        .subscribe(
                            { appDetails ->
                                val businessType = appDetails.businessType
                                var title = appDetails.title
                                val id = appDetails.id

                                // ELTAVEX parents are passed on with a fixed title instead of
                                // the one returned.
                                if (businessType == XPointCategory.ELTAVEX.str) {
                                    title = "Me On Map"
                                }

                                val (intentMode, isCopy) = if (v.id == net.talrolor.calldoctors.R.id.edit)
                                    EnumCreateEditEventV2.EDIT.number to false
                                else
                                    EnumCreateEditEventV2.CREATE_ATTACH.number to true

                                // Skips the launch if the fragment was detached while the parent
                                // details were loading.
                                val ctx = context ?: return@subscribe

                                startActivityForResult(
                                    Intent(ctx, EventStepActivity::class.java)
                                        .putExtra("mode", intentMode)
                                        .putExtra("event_details", details)
                                        .putExtra("parent_title", title)
                                        .putExtra("parent_type", businessType)
                                        .putExtra("parent_id", id)
                                        .putExtra("key_is_copy_to_new", isCopy),
                                    if (isCopy) requestCodeCopyToNew else requestCodeEditEvent
                                )
                            },
                            {
                                it.printStackTrace()
                                showInfoMessage(getString(R.string.change_event_failed))
                            }
                        )
                )
            }
        } else {
            Snackbar.make(v, "Something went wrong", Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * Called from onClick for the beam button, which showAll shows only to the owner of a non-past
     * event that has a parentId.
     */
    abstract fun beam()

    /**
     * Asks for confirmation before deleting. Only the positive button acts, through
     * DeleteOkClickListener, and cancel just dismisses the dialog.
     */
    private fun delete(v: View) {
        val context: Context = v.context ?: return

        val listener = DeleteOkClickListener(this, v)

        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.product_name)
            .setMessage(R.string.are_you_sure_you_want_to_delete_this_event)
            .setPositiveButton(R.string.confirm, listener)
            .setNegativeButton(android.R.string.cancel, null)
            .create().show()

    }

    /**
     * Converts a JSON object into XPointDetails. Malformed content is printed and gives null
     * instead of throwing.
     */
    fun didResponseXPoint(data: JsonObject): XPointDetails? {
        return try {
            GsonBuilder().create().fromJson(data, XPointDetails::class.java)
        } catch (e: JsonSyntaxException) {
            println(e)
            null
        }
    }

    /**
     * Needs the event's parentId. The point is loaded by that id and handed to ShowOnMapConsumer,
     * which wraps a ShowOnMapResponseHandler built with half. A load failure shows a short
     * Snackbar. A missing event or parentId shows the long message instead.
     */
    protected fun showOnMap(half: Boolean) {
        val onSuccess = ShowOnMapResponseHandler(this, half)

        eventDetails?.parentId?.let { id ->
            disposables.add(
                loadPointRemote(id)
                    .subscribe(
                        ShowOnMapConsumer<JsonObject>(onSuccess),
                        Consumer {
                            Snackbar.make(
                                showOnMap,
                                R.string.change_event_failed,
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }
                    )
            )
        } ?: Snackbar.make(
            showOnMap,
            "Possibly the business to which the event was attached was deleted or another error occurred",
            Snackbar.LENGTH_LONG
        ).show()
    }

    /**
     * Builds the request {"id": applicationId} and applies the shared Rx transformer. Nothing is
     * sent until the caller subscribes.
     */
    private fun loadPointRemote(applicationId: String) = Repository.MyArea.instance
        .getPointById(
            RequestBody.create(
                MediaType.parse("application/json"),
                JSONObject().apply { put("id", applicationId) }.toString()
            )
        )
        .compose(RxHelper().singleTransformer())

    /**
     * Open so subclasses can bind extra views, and it must run before anything touches the
     * lateinit fields. A clickable, focusable root with a white background consumes touches so
     * they do not reach the views underneath.
     */
    open fun initViews(rootView: View, savedInstanceState: Bundle?) {
        rootView.isClickable = true
        rootView.isFocusable = true
        rootView.setBackgroundColor(Color.WHITE)

        share = rootView.findViewById(R.id.share)
        imageFull = rootView.findViewById(R.id.image_full)
        imageSmall = rootView.findViewById(R.id.image_small)
        containerImage = rootView.findViewById(R.id.container_image)
        squareDateLayout = rootView.findViewById(R.id.square_date_layout)
        month = rootView.findViewById(R.id.month)
        day = rootView.findViewById(R.id.day)
        time = rootView.findViewById(mlib.R.id.time)
        squareFullImage = rootView.findViewById(R.id.square_full_image)
        containerStatus = rootView.findViewById(R.id.container_status)
        imgType = rootView.findViewById(R.id.img_type)
        txtType = rootView.findViewById(R.id.text_type)
        txtAdmission = rootView.findViewById(R.id.text_admission)
        txtWebsite = rootView.findViewById(R.id.text_website)
        txtWebsiteGoto = rootView.findViewById(R.id.text_website_goto)
        txtDescription = rootView.findViewById(R.id.text_description)
        txtOpeningHours = rootView.findViewById(R.id.opening_hours_line)
        txtEndingHours = rootView.findViewById(R.id.ending_hours_line)
        containerOwner = rootView.findViewById(R.id.owner_container)

        edit = rootView.findViewById(net.talrolor.calldoctors.R.id.edit)
        copyToNew = rootView.findViewById(R.id.copyToNew)
        delete = rootView.findViewById(net.talrolor.calldoctors.R.id.delete)
        beam = rootView.findViewById(R.id.beam)
        showOnMap = rootView.findViewById(R.id.showMapTop)

        txtStatus = rootView.findViewById(R.id.status_line)
        txtInfoMsgParentDeleted = rootView.findViewById(R.id.txt_info_parent_was_deleted)
        btnShowMore = rootView.findViewById(R.id.btn_show_more_less)

        txtAddress = rootView.findViewById(R.id.txt_address)
        txtAddressGoTo = rootView.findViewById(R.id.txt_address_goto)
        txtOwnerName = rootView.findViewById(R.id.owner_primary)
        txtOwnerInitials = rootView.findViewById(R.id.owner_initials)
        imgViewOwnerLogo = rootView.findViewById(R.id.owner_logo)
    }

    /**
     * The default does nothing. fillEventDetails calls it with each loaded event's title.
     */
    open fun updateTitle(title: String) {}
}
