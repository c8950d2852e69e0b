/*
 * Shows the profile of one map item, identified by the id passed to newInstance, inside a host
 * bottom sheet. In onStart it first renders any item passed in the arguments, then fetchData
 * subscribes to the repository streams and requests fresh data. Every result goes through
 * onMeOnMap, which fills the data-binding view model, the media strip, rating, avatar and event
 * sections, and can ask the host controller to highlight the point on the map. Most click handlers
 * read the shared itemMeOnMapM field. Its username, compared with the signed-in userName, decides
 * whether owner or visitor controls are shown.
 */
package eltavex.fragments.profile

import activities.SyncActivity
import activities.call.OutgoingCallActivity

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.format.DateFormat
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import authentication.signin.AuthenticationActivity

import chat.fragments.PrivateChatBottomSheetFragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.circularreveal.CircularRevealLinearLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.mapbox.mapboxsdk.geometry.LatLng

import components.MarginItemDecorationV2

import core.data.Reseller

import entities.data.applications.EventListDetails
import entities.data.applications.HighlightedPoint
import entities.data.common.RecentXSite
import entities.data.common.User

import events.EnumCreateEditEventV2
import events.EventStepActivity
import events.event_details.EventDetailsBottomSheetFragment
import events.show_more_events.ShowMoreEventsBottomSheetFragment

import extensions.getResIdIconByXPointType

import fragments.FragmentBusinessNotFound
import fragments.bottom.BottomSheetControllerPrimaryFragment
import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.Selectable
import fragments.bottom.contracts.SupportBottomSheet
import fragments.profile.ProfileContactBottomFragment

import io.reactivex.disposables.CompositeDisposable

import map.MapActions

import eltavex.adapters.MeOnMapEventAdapter
import eltavex.adapters.MeOnMapImageAdapter
import eltavex.fragments.MeOnMapBaseFragment
import eltavex.models.MeOnMapEventItemM
import eltavex.models.MeOnMapM
import eltavex.repository.MeOnMapRepository
import eltavex.view_models.MeOnMapProfileUserViewModel

import media.activities.ImageSliderActivity
import media.activities.VideoPlayerActivity

import net.talrolor.xmap.R
import net.talrolor.xmap.databinding.MeOnMapProfileUserFragmentBinding

import okhttp3.MediaType
import okhttp3.RequestBody

import utils.DBManager
import utils.Preference
import utils.Repository
import utils.RxHelper
import utils.Utils

import zenrolor.fragments.RatesFragment
import zenrolor.models.DetailsImage
import zenrolor.models.DetailsImageType

/**
 * Implements SupportBottomSheet and Selectable so the host sheet can read the title, switch nested
 * scrolling with appear and leave, and forward actions through caught.
 */
class MeOnMapProfileUserFragment : MeOnMapBaseFragment(), SupportBottomSheet, Selectable {

    companion object {

        /**
         * Argument keys written by newInstance and read back in onCreate. The id key must be
         * present, because onCreate unwraps it with !!.
         */
        const val KEY_PARAM_ELTAVEX_ID = "KEY_PARAM_ELTAVEX_ID"
        const val KEY_NEED_TO_SHOW_ON_MAP = "KEY_NEED_TO_SHOW_ON_MAP"
        const val KEY_PARAM_ELTAVEX_DETAILS = "KEY_PARAM_ELTAVEX_DETAILS"

        /**
         * Only meOnMapId is required. A non-null meOnMapItem is rendered at once in onStart,
         * before the repository answers. needToShowOnMap makes every render also send the point to
         * the map.
         */
        fun newInstance(
            meOnMapId: String, needToShowOnMap: Boolean = false, meOnMapItem: MeOnMapM? = null
        ): MeOnMapProfileUserFragment {
            val result = MeOnMapProfileUserFragment()
            val args = Bundle().apply {
                putString(KEY_PARAM_ELTAVEX_ID, meOnMapId)
                putBoolean(KEY_NEED_TO_SHOW_ON_MAP, needToShowOnMap)
                putParcelable(KEY_PARAM_ELTAVEX_DETAILS, meOnMapItem)
            }
            result.arguments = args
            return result
        }
    }

    /**
     * Stays null until onMeOnMap copies the item name here and asks the controller to refresh the
     * title.
     */
    override fun getTitle(): String? = title

    /**
     * Turns on nested scrolling for the scroll view and both recycler views when the host shows
     * this page. leave turns the same three views off again. Both methods call requireView, so
     * they only work while the view exists.
     */
    override fun appear() {
        scrollContent.isNestedScrollingEnabled = true
        requireView().findViewById<RecyclerView>(R.id.recycler_upcoming_events).isNestedScrollingEnabled =
                true
        requireView().findViewById<RecyclerView>(R.id.recycler_view_image).isNestedScrollingEnabled = true
    }

    /**
     * Mirrors appear by switching off nested scrolling on the same three views.
     */
    override fun leave() {
        requireView().findViewById<RecyclerView>(R.id.recycler_upcoming_events).isNestedScrollingEnabled =
                false
        scrollContent.isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.recycler_view_image).isNestedScrollingEnabled = false
    }

    override fun canFinish(): Boolean = true

    override fun showDivider(): Boolean = false

    /**
     * Only the "action_on_event_deleted" action is handled. It re-requests the profile so the
     * event sections drop the removed event. Any other action is ignored.
     */
    override fun caught(action: String, data: Bundle?) {
        if (action == "action_on_event_deleted")
            fetchData()
    }

    /**
     * Set from the arguments in onCreate. It is used as the request id, the share link suffix, the
     * rates id and the parent id for new events.
     */
    private lateinit var meOnMapId: String
    private var needToShowOnMap: Boolean = false

    private var title: String? = null
    private lateinit var binding: MeOnMapProfileUserFragmentBinding
    /**
     * Created with the fragment and attached to the binding in onCreateView. The bind* calls in
     * onMeOnMap fill it, and the contact click listeners read it when clicked.
     */
    private var viewModel: MeOnMapProfileUserViewModel = MeOnMapProfileUserViewModel()
    /**
     * Set in onAttach only when the parent fragment implements BottomSheetController. While it is
     * null, every ?. call on it does nothing.
     */
    private var bottomSheetController: BottomSheetController? = null
    private var adapter: MeOnMapImageAdapter? = null
    private var adapterEventUpComing: MeOnMapEventAdapter? = null
    /**
     * Empty until fetchData finds an authenticated session. onMeOnMap compares it with the item
     * username, ignoring case. With an empty value, any non-empty username counts as not the
     * owner.
     */
    private var userName: String = ""
    /**
     * Holds one-off work: the owner lookup and the recent-site insert. It is disposed only in
     * onDestroy.
     */
    private var disposables = CompositeDisposable()
    /**
     * Holds the two repository stream subscriptions. fetchData clears it before subscribing again,
     * so repeated fetches never stack duplicate listeners.
     */
    private var streamDisposables = CompositeDisposable()
    private lateinit var meOnMapRepository: MeOnMapRepository
    private var itemMeOnMapM: MeOnMapM? = null
    /**
     * Filled by loadByUserName when the viewer is not the owner. Its price feeds the call cost
     * check, and didClickContact does nothing while it is null.
     */
    private var owner: User? = null
    /**
     * Both start at -1111.0. showMeOnMap overwrites them with the coordinates it last sent to the
     * map.
     */
    private var lastLat = -1111.0
    private var lastLon = -1111.0
    /**
     * Read once in onCreate. getEventList uses it to pick between the "HH:mm" and "hh:mm a" time
     * patterns.
     */
    private var is24HourFormat: Boolean = false
    /**
     * Shown when there is no XSite URL to open or no item id to list past events.
     */
    private val defaultErrorMsg = "Something went wrong. There is no necessary data to continue."
    /**
     * Id of the first current event, set in didCurrentEvent. The current-event card opens it on
     * click, and it stays empty until such an event is rendered.
     */
    private var currentEventDataId = ""
    private lateinit var scrollContent: NestedScrollView

    /**
     * Height of the collapsed description, in lines. For example, a description that lays out to 7
     * lines is more than 3, so checkIfShowMoreLessNeeded returns true.
     */
    private val collapsedLineCount = 3

    /**
     * Assigned in onCreateView. The posted callback in onMeOnMap gives it its click handler and
     * visibility.
     */
    internal lateinit var btnShowMoreLess: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Throws when the id argument is missing, so the fragment must be created with an id,
            // as newInstance does.
            meOnMapId = it.getString(KEY_PARAM_ELTAVEX_ID)!!
            needToShowOnMap = it.getBoolean(KEY_NEED_TO_SHOW_ON_MAP)
            itemMeOnMapM = it.getParcelable(KEY_PARAM_ELTAVEX_DETAILS)
        }
        is24HourFormat = DateFormat.is24HourFormat(context)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Built from the application context rather than the activity. onDestroy closes it.
        meOnMapRepository = MeOnMapRepository(context.applicationContext)
        // The controller is taken from the parent fragment only. A fragment hosted directly by an
        // activity keeps a null controller.
        parentFragment?.let {
            if (it is BottomSheetController)
                bottomSheetController = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // root itself.
        binding = DataBindingUtil.inflate(
            inflater, R.layout.eltavex_profile_user_fragment, container, false
        )
        binding.viewModel = viewModel

        // Must run after the inflate, because it configures binding.recyclerViewImage.
        initRecyclerView()
        scrollContent = binding.scrollContent

        // Restore NestedScrollView scrolling enablement state
        scrollContent.isNestedScrollingEnabled =
                savedInstanceState?.getBoolean("isNestedScrollingEnabled", true) ?: true

        // Hidden until onMeOnMap has data to show in it.
        binding.price.visibility = View.GONE
        binding.textPhoneMessage.setOnClickListener(onSMSSend)
        binding.textPhoneCall.setOnClickListener(onPhoneCall)
        binding.textEmailGoto.setOnClickListener(onOpenEmail)
        // The view model values are read when the button is clicked, so contacts bound later by
        // onMeOnMap are used. A null link is ignored by onOpenUrl.
        binding.textWebGoto.setOnClickListener { onOpenUrl(viewModel.website) }
        binding.textFacebookGoto.setOnClickListener { onOpenUrl(viewModel.facebookLink) }
        binding.textXsite.setOnClickListener { pushOpenXSite() }
        binding.textXsiteGoto.setOnClickListener { pushOpenXSite() }
        binding.profileCallButton.setOnClickListener { startCall() }
        binding.profileChatButton.setOnClickListener { startChat() }
        binding.profileAvatar.setOnClickListener { didClickContact() }
        // The create-event button sits inside the included event layout. onMeOnMap shows it only
        // to the owner.
        binding.fragmentEvent.findViewById<MaterialButton>(R.id.create_event).setOnClickListener {
            createEvent()
        }
        // currentEventDataId is read at click time. Before any current event is rendered, it opens
        // details with an empty id.
        binding.fragmentEvent.findViewById<View>(R.id.current_event).setOnClickListener {
            didClickEvent(currentEventDataId)
        }
        binding.shareMeOnMap.setOnClickListener { pushShareIntent() }
        // Passing mayShow as true skips the needToShowOnMap check, so the point is always sent to
        // the map when this button is tapped.
        binding.showMapTop.setOnClickListener { showMeOnMap(mayShow = true) }

        binding.xPointRatingContainer.setOnClickListener {
            // Ownership here compares the item's username, ignoring case, with userName.
            val isOwner = if (itemMeOnMapM?.username?.equals(userName, true) == true) true else false
            // RatesFragment receives the item id and the ownership flag computed above. Nothing is
            // shown when there is no controller.
            val bundle = Bundle()
            bundle.putString(
                "keyXPointId", meOnMapId
            )
            bundle.putBoolean("keyXPointIsOwner", isOwner)
            val fragment = RatesFragment()
            fragment.arguments = bundle
            bottomSheetController?.showFragment(fragment)
        }
        // Release focus when the background is tapped
        binding.containerParent.setOnClickListener {
            binding.containerParent.clearFocus()
        }

        // Keep a reference to the show more/less button
        btnShowMoreLess = binding.btnShowMoreLess


        return binding.root
    }

    /**
     * Sets up the horizontal media strip with small end and bottom margins between tiles. Without
     * a context nothing is set up and adapter stays null, so later updateScreens calls do nothing.
     */
    private fun initRecyclerView() {
        context?.let {
            binding.recyclerViewImage.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            val spacing = it.resources.getDimension(R.dimen.space_mini).toInt()
            binding.recyclerViewImage.addItemDecoration(
                MarginItemDecorationV2(
                    marginEnd = spacing, marginBottom = spacing
                )
            )
            // Tile taps go to didClickImage, which opens the video player or the image slider.
            adapter = MeOnMapImageAdapter(::didClickImage)
            binding.recyclerViewImage.adapter = adapter
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save NestedScrollView scrolling enablement state
        outState.putBoolean("isNestedScrollingEnabled", scrollContent.isNestedScrollingEnabled)
    }

    /**
     * Opens the event wizard in attach-create mode with this item as parent. The !! requires
     * itemMeOnMapM to be loaded, which holds once onMeOnMap has shown the owner-only button. A
     * missing business type is sent as an empty string.
     */
    private fun createEvent() {
        val coordinates = LatLng(itemMeOnMapM!!.lat, itemMeOnMapM!!.lon)
        startActivity(Intent(context, EventStepActivity::class.java).apply {
            putExtra("parent_id", meOnMapId)
            putExtra("parent_type", itemMeOnMapM?.businessType ?: "")
            putExtra("parent_title", "Me On Map")
            putExtra("mode", EnumCreateEditEventV2.CREATE_ATTACH.number)
            putExtra("parent_coordinates", coordinates)
        })
    }

    /**
     * Does nothing until loadByUserName has stored the owner. It then shows the owner's contact
     * sheet, passing false as the second showFragment argument.
     */
    private fun didClickContact() {
        owner?.let {
            val fragment = ProfileContactBottomFragment()
            val bundle = Bundle()
            bundle.putParcelable("user", it)
            fragment.arguments = bundle
            (parentFragment as? BottomSheetController)?.showFragment(fragment, false)
        }

    }

    /**
     * Shares plain text through the system chooser. The subject includes the item username, and
     * the body is a link ending in meOnMapId.
     */
    private fun pushShareIntent() {
        val title = "Me On Map : ${itemMeOnMapM?.username}"
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title)
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://share.example/f/$meOnMapId")
        startActivity(Intent.createChooser(sharingIntent, "Share via"))
    }

    /**
     * Posts a JSON body with a single "name" key to look up the user. On success the result
     * replaces owner. Errors are swallowed, so owner keeps its previous value.
     */
    private fun loadByUserName(name: String?) {
        val gson = Gson()
        val jsonMap = mapOf("name" to name)
        val mediaType = MediaType.parse("application/json")
        val body = RequestBody.create(mediaType, gson.toJson(jsonMap))
        disposables.add(
            Repository.MyArea.getInstance().getUserByNameOverSingle(
                body
            ).compose(RxHelper().singleTransformer()).subscribe({ owner = it },
                { })
        )
    }

    /**
     * A null view counts as 0 lines and returns false. lineCount is only meaningful after layout.
     */
    internal fun checkIfShowMoreLessNeeded(tv: MaterialTextView?): Boolean {
        return (tv?.lineCount ?: 0) > collapsedLineCount
    }

    /**
     * If maxLines currently equals 3, animates maxLines up to the full lineCount over 200 ms and
     * labels the button show_less. Otherwise it animates back down to 3 and labels it show_more.
     * For example, an 8-line text goes from 3 to 8 on the first tap.
     */
    internal fun toggleTextView(tv: MaterialTextView, btn: MaterialButton) {
        if (tv.maxLines == collapsedLineCount) {
            val animCollapse = ObjectAnimator.ofInt(tv, "maxLines", tv.lineCount)
            animCollapse.setDuration(200).start()
            btn.text = getString(R.string.show_less)
        } else {
            val animExpand = ObjectAnimator.ofInt(tv, "maxLines", collapsedLineCount)
            animExpand.setDuration(200).start()
            btn.text = getString(R.string.show_more)
        }
    }


    /**
     * Gives the upcoming-events list a vertical layout and an adapter whose item taps open event
     * details. The nested lookups use ?. so a missing list is skipped.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<View>(R.id.fragment_event)
            .findViewById<RecyclerView>(R.id.recycler_upcoming_events)?.layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.VERTICAL, false
        )
        adapterEventUpComing = MeOnMapEventAdapter(this::didClickEvent)
        requireView().findViewById<View>(R.id.fragment_event)
            .findViewById<RecyclerView>(R.id.recycler_upcoming_events)?.adapter =
                adapterEventUpComing
    }

    /**
     * Registers the four contact buttons for context menus. onCreateContextMenu then adds a single
     * "copy" entry to each.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            it.registerForContextMenu(requireView().findViewById<MaterialButton>(R.id.text_phone))
            it.registerForContextMenu(requireView().findViewById<MaterialButton>(R.id.text_web))
            it.registerForContextMenu(requireView().findViewById<MaterialButton>(R.id.text_email))
            it.registerForContextMenu(requireView().findViewById<MaterialButton>(R.id.text_facebook))
        }
    }

    override fun onCreateContextMenu(
        menu: ContextMenu, view: View, menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        super.onCreateContextMenu(menu, view, menuInfo)
        // The item id is set to the pressed view's id, so onContextItemSelected can tell which
        // button the menu came from.
        menu.add(0, view.id, 0, "copy")
    }

    /**
     * Matches the selected item id against the four contact buttons. Each branch copies that
     * button's current text to the clipboard through onSelectItem.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            net.talrolor.calldoctors.R.id.text_email -> requireView().findViewById<MaterialButton>(R.id.text_email).text.let {
                onSelectItem(it)
            }
            net.talrolor.calldoctors.R.id.text_facebook -> requireView().findViewById<MaterialButton>(R.id.text_facebook).text.let {
                onSelectItem(it)
            }
            net.talrolor.calldoctors.R.id.text_phone -> requireView().findViewById<MaterialButton>(R.id.text_phone).text.let {
                onSelectItem(it)
            }
            net.talrolor.calldoctors.R.id.text_web -> requireView().findViewById<MaterialButton>(R.id.text_web).text.let {
                onSelectItem(it)
            }
        }
        return super.onContextItemSelected(item)
    }

    /**
     * Replaces the primary clip with the given text as plain text. The !! assumes the clipboard
     * service is available.
     */
    private fun onSelectItem(element: CharSequence) {
        (ContextCompat.getSystemService(
            requireContext(), ClipboardManager::class.java
        ))!!.setPrimaryClip(ClipData.newPlainText("label", element))
    }

    /**
     * Opens the event details sheet for the given id through the parent controller. With no
     * controller parent, nothing happens.
     */
    private fun didClickEvent(eventID: String) {
        val bundle = Bundle()
        bundle.putString("keyEventId", eventID)
        val fragment = EventDetailsBottomSheetFragment()
        fragment.arguments = bundle
        (parentFragment as? BottomSheetController)?.showFragment(fragment)
    }

    /**
     * Gatekeeper for calls, checked in order. With no access token, it starts sign-in. With no
     * callee username, it shows a snackbar. If the forecast cost is above the balance, it shows a
     * balance dialog. If the account price is above zero, the user confirms first. Otherwise the
     * call starts directly.
     */
    private fun startCall() {
        activity?.let { activity ->
            val token = Preference.getAccessToken(activity)
            if (token.isNullOrEmpty()) {
                signIn(activity)
            } else {
                val calleeId = itemMeOnMapM?.username
                if (calleeId == null) {
                    Snackbar.make(
                        requireView(), R.string.call_is_not_possible, Snackbar.LENGTH_LONG
                    ).show()
                    return@let
                }
                // Both dialog paths share these listeners. The positive one starts the call, and
                // cancel only dismisses.
                val listener =
                    DialogInterface.OnClickListener { dialog, which -> runCallActivity() }
                val cancelListener = DialogInterface.OnClickListener { dialog, which -> }
                val balance = Preference.getBalance(requireContext())
                // The forecast cost is the owner's price times 15. For example, a price of 0.5
                // gives 7.5, and a balance of 5 leads to the balance dialog. While owner is null
                // the cost is 0, so this check passes for any balance of 0 or more.
                val forecastedCost = (owner?.price ?: 0.0) * 15
                if (forecastedCost > balance) {
                    val addListener = DialogInterface.OnClickListener { dialog, which ->
                        val displayPrice = forecastedCost.toString()
                        MaterialAlertDialogBuilder(requireContext()).setMessage(
                            getString(
                                R.string.your_current_balance_is_not_enough_to_call,
                                calleeId,
                                displayPrice
                            )
                        )
                            .setPositiveButton(R.string.add_funds, listener).setNegativeButton(
                                android.R.string.cancel, cancelListener
                            ).show()
                    }
                    val displayPrice = forecastedCost.toString()
                    MaterialAlertDialogBuilder(requireContext()).setMessage(
                        getString(
                            R.string.your_current_balance_is_not_enough_to_call, calleeId, displayPrice
                        )
                    ).setPositiveButton(R.string.add_funds, addListener)
                        .setNegativeButton(android.R.string.cancel, cancelListener).show()
                    return@let
                }
                // Paid accounts need confirmation. The dialog shows the account price and starts
                // the call only on OK.
                if (itemMeOnMapM != null && itemMeOnMapM!!.account != null && itemMeOnMapM!!.account?.price!! > 0) {
                    val message = getString(
                        R.string.entering_a_paid_call, itemMeOnMapM!!.account?.price.toString()
                    )
                    MaterialAlertDialogBuilder(requireContext()).setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener).setNegativeButton(
                            android.R.string.cancel, cancelListener
                        ).show()
                    return@let
                }
                runCallActivity()
            }
        }
    }

    /**
     * Starts an outgoing audio call, with keyIsVideoCall set to false, to a User carrying only the
     * item's username. It requires itemMeOnMapM to be loaded.
     */
    internal fun runCallActivity() {
        activity?.let { activity ->
            val xPointUserName = itemMeOnMapM!!.username
            val i = Intent(activity, OutgoingCallActivity::class.java)
            i.putExtra("keyIsVideoCall", false)
            i.putExtra(
                "keyUser", User(username = xPointUserName)
            )
            startActivity(i)
        }
    }

    /**
     * Chat follows the same token check as calls, but has no username or balance checks.
     */
    private fun startChat() {
        activity?.let { activity ->
            val token = Preference.getAccessToken(activity)
            if (token.isNullOrEmpty()) {
                signIn(activity)
            } else {
                runChatFragment()
            }
        }
    }

    /**
     * Started from the activity, so the sign-in result with request code 1010 is delivered to the
     * activity's onActivityResult, not to this fragment.
     */
    private fun signIn(activity: Activity) {
        val intent = Intent(activity, AuthenticationActivity::class.java)
        activity.startActivityForResult(intent, 1010)
    }

    /**
     * Opens the private chat sheet. A missing username or first name is sent as an empty string,
     * while the avatar URL may be null.
     */
    private fun runChatFragment() {
        val bundle = Bundle()
        bundle.putString("keyChatWith", itemMeOnMapM?.username ?: "")
        bundle.putString("keyDisplayName", itemMeOnMapM?.account?.firstName ?: "")

        bundle.putString("keyLogoUrl", itemMeOnMapM?.account?.avatarURL)
        val privateChatFragment = PrivateChatBottomSheetFragment()
        privateChatFragment.arguments = bundle

        (parentFragment as? BottomSheetController)?.showFragment(privateChatFragment)
    }

    /**
     * A null URL does nothing. Otherwise the parsed URL is handed to whichever app handles
     * ACTION_VIEW.
     */
    private fun onOpenUrl(url: String?) {
        url?.let {
            val updateIntent = Intent(Intent.ACTION_VIEW)
            updateIntent.data = Uri.parse(url)
            startActivity(updateIntent)
        }
    }

    /**
     * Uses the first XSite URL of the item. If there is none, it shows the default message and
     * returns from the whole function. Otherwise it records the site in the device database's
     * recent list and opens it in SyncActivity.
     */
    private fun pushOpenXSite() {
        context?.let {
            val url = itemMeOnMapM?.xsites?.urls?.firstOrNull() ?: run {
                showInfoMessage(defaultErrorMsg)
                return
            }
            val recentSite = RecentXSite(
                url = url,
                businessTitle = itemMeOnMapM?.name,
                businessId = itemMeOnMapM?.id,
                businessLogoUrl = itemMeOnMapM?.account?.avatarURL,
                businessType = itemMeOnMapM?.businessType
            )
            // Each call opens the device database here, and both subscribe callbacks close it once
            // the insert finishes or fails.
            val deviceDatabase = DBManager.Device.getDatabase(it)
            val disposable = deviceDatabase.recentXSiteDao.insert(recentSite)
                .compose(RxHelper().singleTransformer()).subscribe({
                    deviceDatabase.close()
                }, {
                    deviceDatabase.close()
                })
            disposables.add(disposable)
            // A null or empty item name falls back to the generic x_site string.
            val linkTitle =
                if (itemMeOnMapM?.name.isNullOrEmpty()) getString(R.string.x_site) else itemMeOnMapM?.name
                    ?: ""
            startActivity(Intent(context, SyncActivity::class.java).apply {
                putExtra("extraBundleUrl", url)
                putExtra("extraTitle", linkTitle)
                putExtra("extraXMap", true)
            })
        }
    }

    /**
     * Posts the snackbar on the activity's content root rather than this fragment's view. Nothing
     * is shown when the fragment is detached.
     */
    fun showInfoMessage(msg: String) {
        activity?.let {
            it.findViewById<ViewGroup>(android.R.id.content)?.let { content ->
                Snackbar.make(content, msg, Snackbar.LENGTH_LONG)
                    .show()
            }
        }
    }

    /**
     * A tap on a VIDEO tile plays the item's video URL. Otherwise only the IMAGE tiles are passed
     * to the slider, which drops the video cover and the placeholders. The start position is the
     * tapped tile's index in that filtered list. For example, with tiles [video, A, B,
     * placeholder], tapping B opens the slider at index 1 of [A, B]. A tile not found, such as a
     * placeholder, does nothing.
     */
    private fun didClickImage(item: DetailsImage) {
        activity?.let {
            if (item.type == DetailsImageType.VIDEO) {
                pushVideoPlayer(itemMeOnMapM?.videoUrl ?: "")
                return@let
            }

            val allImages = (adapter?.getList() ?: return@let).filter { currentImage ->
                currentImage.type == DetailsImageType.IMAGE
            }

            val startPosition = allImages.indexOf(item)

            if (startPosition == -1) {
                return@let
            }

            startActivity(Intent(it, ImageSliderActivity::class.java).apply {

                val imageUrlsList = ArrayList<String>().apply {
                    for (image in allImages) {
                        add(image.imageUrl)
                    }
                }

                putExtra("images", imageUrlsList)
                putExtra("imagePosition", startPosition)
                putExtra("shouldHideIndicator", true)
                putExtra("isSavingMode", false)
            })
        }
    }

    /**
     * Opens the player with the URL under the "VIDEO_URL" extra. An empty string is sent when the
     * item has no video.
     */
    private fun pushVideoPlayer(url: String) {
        context?.let {
            val intent = Intent(it, VideoPlayerActivity::class.java)
            intent.putExtra("VIDEO_URL", url)
            startActivity(intent)
        }
    }

    /**
     * On every start, the item cached from the arguments or a previous load is rendered first, and
     * then a fresh request is made. Returning to the fragment therefore refreshes it.
     */
    override fun onStart() {
        super.onStart()
        itemMeOnMapM?.let {
            onMeOnMap(it)
        }
        fetchData()
    }

    /**
     * Each call replaces the two subscriptions on the repository streams before issuing the
     * request, so the result of meOnMapByIdNew reaches onMeOnMap or onMeOnMapError. All
     * subscriptions are released together only in onDestroy.
     */
    private fun fetchData() {
        // Does nothing while the fragment is detached from an activity.
        activity?.let {
            streamDisposables.clear()
            streamDisposables.add(meOnMapRepository.didMeOnMapDate
                .compose(RxHelper().observableTransformer()).subscribe(
                    { onMeOnMap(it) }, { }
                ))
            streamDisposables.add(meOnMapRepository.didMeOnMapDateError.compose(RxHelper().observableTransformer())
                .subscribe { onMeOnMapError(it) })

            meOnMapRepository.meOnMapByIdNew(meOnMapId)

            if (core.MyArea.isAuthenticated()) {
                userName = Preference.getUsername(it) ?: ""
            }
        }
    }

    /**
     * Hides the loading layer and stores the item even when it is null. A null item leaves every
     * other view as it was.
     */
    private fun onMeOnMap(item: MeOnMapM?) {
        requireView().findViewById<View>(R.id.loadingLayer).visibility = View.GONE
        itemMeOnMapM = item

        if (item != null) {
            if (item.isFeatured == true) {
                binding.txtHot.visibility = View.VISIBLE
            }

            setupRating(item)
            title = item.name
            bottomSheetController?.updateTitle()
            requireView().findViewById<AppCompatTextView>(R.id.price).visibility = View.VISIBLE

            requireView().findViewById<AppCompatTextView>(R.id.price).text =
                    getString(R.string.price_per_minute, item.account?.price.toString())

            // Status 0 means available and any other value means busy. For example, 0 shows
            // "Available" with the available icon, and 2 shows "Busy".
            val isAvailable = item.account?.meonmapStatus == 0

            val statusLabel = if (isAvailable) "Available" else "Busy"

            // An empty or null description is shown as "no description".
            viewModel.bindString(
                item.username, item.name, getSubType(item), statusLabel, item.priceRange,
                description = if (item.description.isNullOrEmpty()) "no description" else item.description
            )

            with(item.webLink) {
                if (!isNullOrEmpty()) {
                    if (!this.startsWith("http")) {
                        item.webLink = "http://${item.webLink}"
                    }
                }
            }

            with(item.facebookLink) {
                if (!isNullOrEmpty()) {
                    if (!this.startsWith("http")) {
                        item.facebookLink = "http://${item.facebookLink}"
                    }
                }
            }

            // Bound after the scheme fix, so the link buttons open full URLs. Only the first XSite
            // URL is shown.
            viewModel.bindContacts(
                item.phone, item.email, item.webLink, item.facebookLink, item.xsites?.urls?.firstOrNull()
            )

            // Uses a case-insensitive comparison, so "Abc" and "abc" count as the same user, which
            // makes the viewer the owner.
            val isNotOwner = item.username.compareTo(userName, true) != 0

            // The hidden-profile card is shown unless the account explicitly has meonmapEnabled
            // set to true, so a null flag also shows it.
            if (item.account?.meonmapEnabled == true) {
                requireView().findViewById<MaterialCardView>(R.id.eltavex_hidden).visibility = View.GONE
            } else {
                requireView().findViewById<MaterialCardView>(R.id.eltavex_hidden).visibility = View.VISIBLE
            }

            // Visitors trigger the owner lookup and lose the create-event button. Owners see the
            // chat and call controls dimmed to half alpha and get the create-event button.
            if (isNotOwner) {
                loadByUserName(item.username)
                requireView().findViewById<MaterialButton>(R.id.create_event).visibility = View.GONE
            } else {
                requireView().findViewById<AppCompatImageButton>(R.id.profile_chat_button).alpha = 0.5f
                requireView().findViewById<MaterialTextView>(R.id.profile_chat_title).alpha = 0.5f
                requireView().findViewById<AppCompatImageButton>(R.id.profile_call_button).alpha = 0.5f
                requireView().findViewById<MaterialTextView>(R.id.profile_call_title).alpha = 0.5f
                requireView().findViewById<MaterialButton>(R.id.create_event).visibility = View.VISIBLE
            }

            // The price-range row appears only when the view model's priceRange is non-empty.
            requireView().findViewById<ConstraintLayout>(R.id.profile_price_layout)?.also {
                it.visibility = if (viewModel.priceRange.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            viewModel.bindLastUpdateDate(item.lastUpdateDate(DateFormat.is24HourFormat(context)))
            // Dynamic locations show the last-update line and the dynamic icon. Static ones hide
            // that line.
            if (item.isDynamic) {
                requireView().findViewById<MaterialTextView>(R.id.meonmap_state_location)
                    .setText(R.string.meonmap_dynamic_location)
                requireView().findViewById<MaterialTextView>(R.id.meonmap_last_update).visibility = View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.meonmap_image_last_update)
                    .setImageResource(R.drawable.eltavex_location_dynamic)
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.meonmap_image_last_update)
                    .setImageResource(R.drawable.eltavex_location_static)
                requireView().findViewById<MaterialTextView>(R.id.meonmap_state_location)
                    .setText(R.string.meonmap_static_location)
                requireView().findViewById<MaterialTextView>(R.id.meonmap_last_update).visibility = View.GONE
            }
            viewModel.bindBoolean(isNotOwner, isNotOwner)

            viewModel.bindListImage(item.screens)
            requireView().findViewById<AppCompatImageView>(R.id.meonmap_avaible_state)?.let {
                if (isAvailable) {
                    it.setImageResource(R.drawable.eltavex_status_avaible)
                } else {
                    it.setImageResource(R.drawable.eltavex_status_busy)
                }
            }

            getAvatar(item.account?.avatarURL, item.username)
            // Builds the media strip. The first tile is the cover, typed VIDEO when a video exists
            // so tapping it plays the video. Without a cover, the video alone becomes the first
            // tile. Non-empty screens follow.
            val source = ArrayList<DetailsImage>()

            val isCoverEmpty = item.coverImageUrl.isNullOrEmpty()

            if (isCoverEmpty) {
                if (!item.videoUrl.isNullOrEmpty()) {
                    source.add(DetailsImage(type = DetailsImageType.VIDEO, imageUrl = item.videoUrl ?: ""))
                }
            } else {
                val coverType = if (!item.videoUrl.isNullOrEmpty()) {
                    DetailsImageType.VIDEO
                } else {
                    DetailsImageType.IMAGE
                }
                source.add(DetailsImage(type = coverType, imageUrl = item.coverImageUrl ?: ""))
            }


            item.screens.forEach { screen ->
                if (screen.isNotEmpty()) {
                    source.add(DetailsImage(type = DetailsImageType.IMAGE, imageUrl = screen))
                }
            }

            // An empty strip hides the section. Otherwise it is padded with placeholders up to 5
            // tiles without a cover or 6 with one. For example, a cover plus 2 screens gives 3
            // tiles, padded to 6. Longer lists are not trimmed.
            if (source.isEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.profile_images)?.visibility = View.GONE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.profile_images)?.visibility = View.VISIBLE
                val count = if (isCoverEmpty) 5 else 6

                while (source.size < count) {
                    source.add(DetailsImage(type = DetailsImageType.PLACEHOLDER, imageUrl = ""))
                }
                adapter?.updateScreens(source)
            }

            // Posted so the description has been laid out before the check runs.
            requireView().findViewById<MaterialTextView>(R.id.profile_description).post {
                // Находим TextView для описания
                val textDescription = requireView().findViewById<MaterialTextView>(R.id.profile_description)
                // Добавляем обработчик кликов на кнопку
                btnShowMoreLess.setOnClickListener {
                    toggleTextView(textDescription, btnShowMoreLess)
                }
                // Проверяем высоту текста и показываем кнопку при необходимости
                textDescription.post {
                    // The button appears only when the last laid-out line reports ellipsized
                    // characters, meaning the text is cut off. A view not laid out yet, with a
                    // null layout, hides it.
                    if (textDescription.layout?.let { it.lineCount > 0 && it.getEllipsisCount(it.lineCount - 1) > 0 } == true) {
                        btnShowMoreLess.visibility = View.VISIBLE
                    } else {
                        btnShowMoreLess.visibility = View.GONE
                    }
                }
            }

            // Events.
            val upcomingList = getEventList(item.upcomingEvents)
            // The title shows the count, for example the upcoming-events string followed by "
            // (2):".
            val countUpcoming = upcomingList.size
            requireView().findViewById<MaterialTextView>(R.id.title_upcoming_events)
                .text = StringBuilder().apply {
                append(getString(R.string.title_upcoming_events))
                append(" ($countUpcoming):")
            }
            if (upcomingList.isNotEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.recycler_upcoming_events).visibility =
                        View.VISIBLE
                requireView().findViewById<View>(R.id.xpoint_no_event).visibility = View.GONE
                adapterEventUpComing?.updateItems(upcomingList)
            } else {
                requireView().findViewById<RecyclerView>(R.id.recycler_upcoming_events).visibility =
                        View.GONE
                requireView().findViewById<View>(R.id.xpoint_no_event).visibility = View.VISIBLE
            }
            // Current events are built like the upcoming list, but didCurrentEvent shows only the
            // first one.
            didCurrentEvent(getEventList(item.currentevents))
            // The past count comes from the server's total count, not from the page size. Zero or
            // a missing section hides the block.
            val pastEventsCount = item.pastEvents?.totalcnt ?: 0
            if (pastEventsCount > 0) {
                requireView().findViewById<ConstraintLayout>(R.id.events_past).visibility = View.VISIBLE
                requireView().findViewById<MaterialTextView>(R.id.text_title_past_events)
                    .text = StringBuilder().apply {
                    append(getString(R.string.title_past_events))
                    append(" ($pastEventsCount):")
                }
                requireView().findViewById<MaterialButton>(R.id.btn_open_past_events).setOnClickListener {
                    pushShowMoreEvents()
                }
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.events_past).visibility = View.GONE
            }
            // Called without mayShow, so the map is only updated when the fragment was created
            // with needToShowOnMap.
            showMeOnMap()
        }
    }

    /**
     * Converts the percentage to a five-star value. For example, 80 becomes 4.0 and 73 becomes
     * 3.65. A percentage of exactly 0 hides the value and shows "No Ratings".
     */
    fun setupRating(item: MeOnMapM) {
        if (item.ratingPercentage != 0F) {
            val rating = ((item.ratingPercentage ?: 0F) * 5) / 100
            binding.rating.rating = (rating)
            binding.ratingValue.text = (rating.toString())
            binding.ratingValue.visibility = View.VISIBLE
            binding.ratingNumber.text = (item.ratingBreakdown?.totalReviews.toString() + " Ratings")
        } else {
            binding.ratingValue.text = ""
            binding.ratingValue.visibility = View.GONE
            binding.ratingNumber.text = ("No Ratings")
        }
    }

    /**
     * Fills the current-event card from the first event only and remembers its id for the card's
     * click. A null cover URL leaves the logo unchanged. An empty list hides the whole container.
     */
    private fun didCurrentEvent(currentEvents: List<MeOnMapEventItemM>) {
        if (currentEvents.isNotEmpty()) {
            requireView().findViewById<CircularRevealLinearLayout>(R.id.container_current_event).visibility =
                    View.VISIBLE
            requireView().findViewById<View>(R.id.current_event)
                .setBackgroundResource(R.drawable.background_current_event)
            val business_logo = requireView().findViewById<View>(R.id.current_event)
                .findViewById<AppCompatImageView>(R.id.business_logo)
            val txt_view_title =
                requireView().findViewById<View>(R.id.current_event).findViewById<MaterialTextView>(R.id.txt_view_title)
            val opening_hours_line =
                requireView().findViewById<View>(R.id.current_event).findViewById<MaterialTextView>(R.id.opening_hours_line)
            val event_type =
                requireView().findViewById<View>(R.id.current_event).findViewById<MaterialTextView>(R.id.event_type)
            val event_icon =
                requireView().findViewById<View>(R.id.current_event).findViewById<AppCompatImageView>(R.id.event_icon)
            currentEvents.first().let { event ->
                currentEventDataId = event.eventID ?: ""
                txt_view_title.text = event.title
                event.coverUrl?.let {
                    loadImage(business_logo, it, R.drawable.icon_event)
                }
                opening_hours_line.text = event.eventHoursLine
                event_type.text = event.eventType
                event_icon.setImageResource(event.typeIcon!!)
            }
        } else {
            requireView().findViewById<CircularRevealLinearLayout>(R.id.container_current_event).visibility =
                    View.GONE
        }
    }

    /**
     * Builds a bitmap request. roundedCorners adds a center crop with rounded corners, errorId
     * sets the failure drawable, and withAnimation adds a cross-fade. In this class it is only
     * called with an error drawable.
     */
    fun loadImage(
        imageView: AppCompatImageView, url: String?, errorId: Int? = null, withAnimation: Boolean = false,
        roundedCorners: Int? = null, listener: RequestListener<Bitmap>? = null
    ) {
        var request = Glide.with(this).asBitmap().load(url)
        var options = RequestOptions()

        roundedCorners?.let {
            options = options.transform(CenterCrop(), RoundedCorners(it))
        }

        errorId?.let {
            request = request.error(it)
        }

        if (withAnimation) {
            request = request.transition(BitmapTransitionOptions.withCrossFade())
        }

        listener?.let {
            request.listener(it)
        }

        request.apply(options).into(imageView)
    }

    /**
     * Requires a non-empty item id, otherwise it shows the default message. It then opens the
     * "pastbyparent" event list for this item with its address, or an empty string when there is
     * none.
     */
    private fun pushShowMoreEvents() {
        itemMeOnMapM?.id.let {
            if (it.isNullOrEmpty()) {
                showMessage(defaultErrorMsg)
                return
            }
        }

        val bundle = Bundle()
        bundle.putString("type_events", "pastbyparent")
        bundle.putString("parent_id", itemMeOnMapM!!.id)
        val address = itemMeOnMapM?.address
        bundle.putString("parentAddress", address ?: "")
        val fragment = ShowMoreEventsBottomSheetFragment()
        fragment.arguments = bundle
        bottomSheetController?.showFragment(fragment)
    }


    /**
     * Acts only when the fragment was created with needToShowOnMap or the caller passes mayShow.
     * It sends one highlighted point to the map through the controller, asks for the half-height
     * sheet, and marks whether the parent is the primary controller. The sent coordinates are
     * remembered in lastLat and lastLon.
     */
    private fun showMeOnMap(mayShow: Boolean = false) {
        if (!(needToShowOnMap || mayShow))
            return
        itemMeOnMapM?.let {
            val lat = it.lat
            val lon = it.lon
            val point = HighlightedPoint(
                appNetId = it.id ?: "",
                lat = lat,
                lon = lon,
                type = it.businessType ?: "",
                subType = getCorrectSubtype(),
                title = it.account?.name ?: "",
                count = 1
            )
            val bundle = Bundle()
            bundle.putParcelable("key_point", point)
            bundle.putBoolean("key_half", true)
            bundle.putBoolean("key_is_primary", parentFragment is BottomSheetControllerPrimaryFragment)
            bottomSheetController?.executeMapAction(MapActions.SHOW_ON_MAP, bundle)
            lastLat = lat
            lastLon = lon
            return@let
        }
    }

    /**
     * Returns the item subtype when it matches a Reseller service type. Otherwise it returns the
     * type of the last service in the list.
     */
    private fun getCorrectSubtype(): String {
        return (Reseller.services().firstOrNull {
            it.type == itemMeOnMapM?.subtype
        } ?: Reseller.services().last()).type
    }

    /**
     * Maps one page of event data to list items. A null details object or page gives an empty
     * list.
     */
    private fun getEventList(eventDetails: EventListDetails?): List<MeOnMapEventItemM> {
        // Label shown for an event: its subtype, or its type when no subtype is set
        fun eventSubtypeLabel(type: String?, subtype: String?): String =
            if (subtype.isNullOrEmpty()) type ?: "" else subtype

        val eventList = ArrayList<MeOnMapEventItemM>()

        eventDetails?.pageData?.forEach {

            val titleEvent = it.title
            val photo = it.coverUrl
            var startEndDate: StringBuilder? = null
            val id = it.id
            val typeIcon = requireContext().getResIdIconByXPointType(
                it.businessType, it.type, R.drawable.icon_event
            )

            val (startDate, endDate) = Utils.getStartEndEvent(it)

            // The hours line reads as the start date in "MMM dd, yyyy" form followed by "start -
            // end" times in the chosen pattern. If either date is missing, the line stays null.
            if (startDate != null && endDate != null) {
                val pattern = if (is24HourFormat) "HH:mm" else "hh:mm a"
                val startDateFormat = Utils.Date.getDateFromDateStr(startDate, "MMM dd, yyyy")
                val startTimeFormat = Utils.Date.getTimeFromDateStr(startDate, pattern)
                val endTimeFormat = Utils.Date.getTimeFromDateStr(endDate, pattern)

                startEndDate = StringBuilder("$startDateFormat").apply {
                    append(" ")
                    append("$startTimeFormat - $endTimeFormat")
                }
            }
            eventList.add(
                MeOnMapEventItemM(
                    eventID = id, title = titleEvent, coverUrl = photo, eventHoursLine = startEndDate,
                    eventType = eventSubtypeLabel(it.type, it.subtype), typeIcon = typeIcon
                )
            )
        }
        return eventList
    }

    /**
     * The email app is started only when some activity resolves the mailto intent. Otherwise the
     * tap does nothing.
     */
    private val onOpenEmail = View.OnClickListener {
        activity?.let {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:")
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(viewModel.email))
            if (intent.resolveActivity(it.packageManager) != null) {
                startActivity(intent)
            }
        }
    }

    /**
     * The SMS and dialer intents use the view model phone at click time. Dialing only fills in the
     * number and does not place the call.
     */
    private val onSMSSend = View.OnClickListener {
        val intent = Intent(
            Intent.ACTION_SENDTO, Uri.fromParts("smsto", viewModel.phone, null)
        )
        startActivity(intent)
    }

    private val onPhoneCall = View.OnClickListener {
        val intent = Intent(
            Intent.ACTION_DIAL, Uri.fromParts("tel", viewModel.phone, null)
        )
        startActivity(intent)
    }

    /**
     * Sets the first character of the username as a fallback letter. It then loads a
     * circle-cropped avatar with a name-based oval drawable as placeholder and error. The listener
     * shows the letter on failure and hides it, while keeping its space, on success. Returning
     * false lets Glide still apply the error or loaded drawable.
     */
    private fun getAvatar(url: String?, userName: String) {
        context?.let {
            val userNameLabel = userName[0].toString()
            requireView().findViewById<MaterialTextView>(R.id.character_on_center).text = userNameLabel

            val listener = object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean
                ): Boolean {
                    requireView().findViewById<MaterialTextView>(R.id.character_on_center)?.visibility =
                            View.VISIBLE
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    requireView().findViewById<MaterialTextView>(R.id.character_on_center)?.visibility =
                            View.INVISIBLE
                    return false
                }
            }

            val drawable = Utils.generateOvalDrawable(userName)
            val options = RequestOptions.circleCropTransform().placeholder(drawable)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(it)

                .load(url).error(Utils.generateOvalDrawable(userName)).apply(options).listener(listener)
                .into(requireView().findViewById<AppCompatImageView>(R.id.profile_avatar))
        }
    }

    /**
     * For a known Reseller subtype, sets that subtype's icon and returns the service name. For an
     * unknown one, sets the custom icon and returns the raw subtype. Without an activity it
     * returns an empty string and changes no icon.
     */
    private fun getSubType(meOnMapM: MeOnMapM): String {
        return activity?.let { itemActivity ->
            Reseller.services().firstOrNull {
                it.type == meOnMapM.subtype
            }?.let {
                val drawableId = Utils.getMeOnMapTypeId(itemActivity, meOnMapM.subtype)
                val item = requireView().findViewById<AppCompatImageView>(R.id.meonmap_image_type)
                item?.setImageDrawable(ContextCompat.getDrawable(itemActivity, drawableId))
                return@let it.name
            } ?: run {
                val drawableId = Utils.getMeOnMapTypeId(
                    itemActivity, "custom",
                    R.drawable.type_eltavex_custom
                )
                val item = requireView().findViewById<AppCompatImageView>(R.id.meonmap_image_type)
                item?.setImageDrawable(ContextCompat.getDrawable(itemActivity, drawableId))
                return@let meOnMapM.subtype!!
            }
        } ?: ""
    }

    /**
     * Error code 1111 replaces the sheet stack with the not-found fragment as root. Any other code
     * is shown as a message. Both are skipped when the fragment is detached.
     */
    private fun onMeOnMapError(error: Int) {

        if (activity != null) {

            if (error == 1111) {
                (parentFragment as? BottomSheetController)?.showFragment(
                    FragmentBusinessNotFound.newInstance(""), asRoot = true
                )
            } else {
                showMessage(error)
            }
        }
    }

    /**
     * Closes the repository and disposes both subscription groups, so stream results stop arriving
     * after destruction.
     */
    override fun onDestroy() {
        meOnMapRepository.close()
        disposables.dispose()
        streamDisposables.dispose()
        super.onDestroy()
    }
}
