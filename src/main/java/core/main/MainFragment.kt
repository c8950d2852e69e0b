/*
 * Drives the main screen: a map, a search bar, a discover panel run by a MotionLayout, a primary
 * and a secondary bottom sheet, a create menu and a hold-to-record camera button. Child fragments
 * are looked up by container id on each use, so every getter may return null and callers use safe
 * calls. Setup happens in stages: the primary sheet is added first, then search, discover and the
 * secondary sheet once the map view exists, and root.onMainReady runs once the secondary
 * controller view has been created. Deep links, shared content, activity results and MapActions
 * all end in showPrimary or showSecondary, and each of these collapses the other sheet first.
 */
package core.main

import activities.AllRequestsActivity
import activities.InvitationActivity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Transition
import androidx.transition.TransitionManager

import authentication.signin.AuthenticationActivity

import chat.fragments.BusinessChatBottomSheetFragment
import chat.fragments.PrivateChatBottomSheetFragment
import chat.fragments.forward_message.ForwardBottomSheetFragment

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.circularreveal.CircularRevealFrameLayout
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.transition.MaterialArcMotion
import com.google.android.material.transition.MaterialContainerTransform
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds

import components.FloatingAction

import contracts.common.Map
import contracts.common.find.FindOwner

import core.MyArea
import core.main.contracts.LeftNavigation
import core.main.contracts.Main
import core.main.contracts.Root

import discover.DiscoverViewModel
import discover.MotionLayout
import discover.fragments.DiscoverFragment
import discover.models.City

import entities.MainRequestCodes
import entities.RecordingPulseLayout
import entities.ResourceType
import entities.data.SharedContent
import entities.data.applications.BusinessSuggestion
import entities.data.applications.EventDetailsCorrect
import entities.data.applications.HighlightedPoint
import entities.data.applications.Point
import entities.data.applications.PointPost
import entities.data.applications.SearchResult
import entities.data.common.Invite
import entities.data.common.User
import entities.data.map.XPoint
import entities.enums.Permissions

import events.event_details.EventDetailsBottomSheetFragment

import extensions.getFloatBest
import extensions.getGlobalVisibleRect

import fragments.BaseFragment
import fragments.FastCameraFragment
import fragments.FoundedXPointsBottomSheetFragment
import fragments.bottom.BottomSheetControllerSecondaryFragment
import fragments.bottom.BottomSheetFrontPrimaryFragment
import fragments.bottom.BottomSheetFrontSecondaryFragment
import fragments.bottom.contracts.BottomSheetFront
import fragments.bottom.contracts.BottomSheetFrontPrimary
import fragments.bottom.contracts.SupportBottomSheet
import fragments.profile.ProfileContactBottomFragment
import fragments.tabs.CommunicationFragment

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import java.net.UnknownHostException

import kotlin.reflect.typeOf

import kotlin.jvm.internal.Ref

import map.MapActions
import map.MapFragment
import map.SelectedMode

import eltavex.fragments.profile.MeOnMapProfileUserFragment
import eltavex.models.MeOnMapM
import eltavex.repository.MeOnMapRepository

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import posts.PostDetailsBottomFragment

import retrofit2.HttpException

import search.Search
import search.SearchFragment
import search.SuggestionFragment

import test.TestPanelDialog

import utils.MessageUtils
import utils.PermissionsUtil
import utils.Preference
import utils.Repository
import utils.RxHelper

import zenrolor.enums.XPointCategory
import zenrolor.fragments.xpoint_details.HelpRequestIncidentDetailsBottomFragment
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragment
import zenrolor.models.XPointDetails

/**
 * Implements Main for its host and child fragments, and FindOwner. The host Context must implement
 * both Root and LeftNavigation, because onAttach casts it to each.
 */
class MainFragment : BaseFragment(), Main, FindOwner {

    /**
     * Holds every Rx subscription made here: the two DiscoverViewModel streams and the point and
     * profile requests. All of them are disposed in onDestroy.
     */
    private val disposables = CompositeDisposable()
    /**
     * Reacts only to the connectivity-change action, and each broadcast re-reads the network state
     * through connectivityAction. It is registered in onCreateView and unregistered in onDestroy.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, data: Intent?) {
            when (data?.action) {
                "android.net.conn.CONNECTIVITY_CHANGE" -> connectivityAction()
            }
        }
    }
    /**
     * Set in onAttach by casting the host Context, so a host that is not a Root makes attachment
     * throw ClassCastException.
     */
    internal lateinit var root: Root
    private lateinit var leftNavigation: LeftNavigation
    private lateinit var createSomething: View
    private lateinit var createSomethingContainer: View
    private lateinit var closeCreateSomething: View
    internal lateinit var buttonFastCamera: View
    private lateinit var viewFastVideoContainer: View
    private lateinit var discoverLayout: MotionLayout
    private lateinit var discoverViewModel: DiscoverViewModel
    private lateinit var mainViewModel: MainViewModel
    /**
     * Content waiting to be shared from an ACTION_SEND intent. It is kept while the user signs in
     * under requestCodeSignInForShare, and cleared if that sign-in does not return RESULT_OK.
     */
    private var sharedContent: SharedContent? = null
    /**
     * When non-null, a back press runs this callback and stops there. canFinish checks it before
     * the child back stack and the sheets.
     */
    internal var cancelPreviewCallback: (() -> Unit)? = null

    /**
     * Intent actions handled by onNewIntent; each of these closes the drawer before opening its
     * screen.
     */
    companion object {
        const val keyOpenChat = "keyOpenChat"
        const val keyOpenCalls = "keyOpenCalls"
        const val keyOpenRecentMessages = "keyOpenRecentMessages"
    }

    /**
     * Adapts FragmentLifecycleCallbacks to a lambda that also receives the observer itself, so the
     * lambda can unregister it. Only view creation is forwarded.
     */
    class FragmentLifecycleObserver(private val callback: (observer: FragmentLifecycleObserver, fragmentManager: FragmentManager, fragment: Fragment, view: View) -> Unit) : FragmentManager.FragmentLifecycleCallbacks() {

        override fun onFragmentViewCreated(fragmentManager: FragmentManager, fragment: Fragment, view: View, savedInstanceState: Bundle?) {
            callback(this, fragmentManager, fragment, view)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        root = context as Root
        leftNavigation = context as LeftNavigation
    }

    /**
     * Subscriptions, inflation and view wiring run on every view creation, but child fragments are
     * added only on a first creation.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // MainViewModel is scoped to this fragment. DiscoverViewModel is scoped to the activity,
        // so anything else that gets it from the same activity shares one instance.
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        discoverViewModel = ViewModelProviders.of(requireActivity()).get(DiscoverViewModel::class.java)

        // A new city moves the map, and showDiscover emissions open the discover panel. Errors are
        // only printed by onError, and a stream that signals an error emits nothing more.
        disposables.add(discoverViewModel.cityObservable
            .subscribe(
                { city -> onDiscoverCityChanged(city) },
                { onError(it) }
            )
        )
        disposables.add(discoverViewModel.showDiscover
            .subscribe(
                { showDiscover(it) },
                { onError(it) }
            )
        )

        val view = layoutInflater.inflate(R.layout.fragment_main, container, false)
        // The transition listener only saves which end the discover panel rests on: a completed
        // transition to the start state stores false, and any other completed state stores true.
        discoverLayout = view.findViewById<MotionLayout>(R.id.motionLayout).apply {
            setTransitionListener(object : androidx.constraintlayout.motion.widget.MotionLayout.TransitionListener {
                override fun onTransitionTrigger(p0: androidx.constraintlayout.motion.widget.MotionLayout?, p1: Int, p2: Boolean, p3: Float) {

                }

                override fun onTransitionStarted(p0: androidx.constraintlayout.motion.widget.MotionLayout?, p1: Int, p2: Int) {

                }

                override fun onTransitionChange(p0: androidx.constraintlayout.motion.widget.MotionLayout?, p1: Int, p2: Int, p3: Float) {

                }

                override fun onTransitionCompleted(p0: androidx.constraintlayout.motion.widget.MotionLayout?, p1: Int) {
                    if (p1 == bundle.R.id.start)
                        Preference.setDiscoverLastState(requireContext(), false)
                    else
                        Preference.setDiscoverLastState(requireContext(), true)
                }
            })
        }
        // The floating create button opens the create menu with a container transform that starts
        // from the button itself.
        createSomething = view.findViewById<View>(R.id.create_something).apply {
            setOnClickListener { showCreateSomethingMenu(it) }
        }
        // The menu starts INVISIBLE rather than GONE, because canFinish and createXPoint test that
        // visibility to tell whether the menu is open.
        createSomethingContainer = view.findViewById<View>(R.id.create_something_container).apply {
            visibility = View.INVISIBLE
        }
        viewFastVideoContainer = view.findViewById<View>(R.id.viewFastVideoContainer)
        buttonFastCamera = view.findViewById<View>(R.id.buttonFastCamera)
        // Must run after viewFastVideoContainer and buttonFastCamera are bound, since
        // configFastCamera reads both lateinit fields.
        configFastCamera(view)
        // All seven create items share one handler, which switches on the id of the clicked view.
        view.findViewById<View>(R.id.create_virtual_store).setOnClickListener { onClickItemCreateSomething(it) }
        view.findViewById<View>(R.id.create_poi).setOnClickListener { onClickItemCreateSomething(it) }
        view.findViewById<View>(net.talrolor.calldoctors.R.id.create_event).setOnClickListener { onClickItemCreateSomething(it) }
        view.findViewById<View>(R.id.create_business).setOnClickListener { onClickItemCreateSomething(it) }
        view.findViewById<View>(R.id.create_help_request).setOnClickListener { onClickItemCreateSomething(it) }
        view.findViewById<View>(R.id.create_incident).setOnClickListener { onClickItemCreateSomething(it) }
        // The label is a format string filled with the professional_name string.
        view.findViewById<MaterialButton>(R.id.create_eltavex).apply {
            text = getString(R.string.fab_row_add_eltavex, getString(R.string.professional_name))
            setOnClickListener { onClickItemCreateSomething(it) }
        }
        closeCreateSomething = view.findViewById<View>(R.id.close_create_something).apply {
            setOnClickListener { hideCreateSomethingMenu(it) }
        }

        // Runs only on a first creation. After a restore the FragmentManager recreates the child
        // fragments itself, and adding the primary sheet again would stack a duplicate. The
        // observer is registered recursively (true), so the views of nested fragments also reach
        // onFragmentViewCreatedObserver.
        if (savedInstanceState == null) {
            childFragmentManager.registerFragmentLifecycleCallbacks(
                FragmentLifecycleObserver(::onFragmentViewCreatedObserver),
                true
            )
            childFragmentManager.beginTransaction()
                .add(net.talrolor.calldoctors.R.id.primaryBottomSheet, BottomSheetFrontPrimaryFragment())
                .commit()
        }

        // Registered on every view creation. ConnectivityManager.CONNECTIVITY_ACTION is the same
        // action string that broadcastReceiver matches.
        context?.registerReceiver(broadcastReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        return view
    }

    /**
     * Runs for every child fragment view, nested ones included, as long as the observer is
     * registered. Each branch posts its work, so the work runs after the current callback returns
     * instead of inside the FragmentManager's own dispatch.
     */
    private fun onFragmentViewCreatedObserver(observer: FragmentLifecycleObserver, fragmentManager: FragmentManager, fragment: Fragment, view: View) {
        when (fragment) {
            is BottomSheetControllerSecondaryFragment -> {
                // Unregistering here makes the observer one-shot. Once the secondary controller
                // view exists, no further view creations are watched, and onMainReady runs a
                // single time.
                view.post {
                    fragmentManager.unregisterFragmentLifecycleCallbacks(observer)
                    root.onMainReady()
                }
            }
            is CommunicationFragment -> view.post(MainFragmentShowMapRunnable(fragmentManager))
            is MapFragment -> {
                // The remaining containers are filled once the map view exists
                view.post {
                    // commitAllowingStateLoss lets this posted commit go through even if it runs
                    // after the state is saved. connectivityAction follows, so the map gets the
                    // current connection state as soon as the other containers are queued.
                    fragmentManager.beginTransaction()
                        .add(R.id.search, SearchFragment())
                        .add(R.id.discover, DiscoverFragment())
                        .add(net.talrolor.calldoctors.R.id.secondaryBottomSheet, BottomSheetFrontSecondaryFragment())
                        .commitAllowingStateLoss()
                    connectivityAction()
                }
            }
        }
    }

    /**
     * Routes results by request code. The location result recenters on the device location
     * whatever the result code is. Both create results center the map first and open details
     * inside the centering callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            MainRequestCodes.requestCodeLocation -> {
                getMap()?.goToLocation()
            }
            MainRequestCodes.requestCodeCreateXPoint -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing Intent or a missing extra ends the handling quietly.
                    val xPointDetails = data?.getParcelableExtra<XPointDetails>("key_x_point_details") ?: return
                    getMap()?.centerPoint(xPointDetails.lat, xPointDetails.lon, false) {
                        // The created item becomes the single highlighted point, and its details
                        // open in the secondary sheet, as in a normal tap.
                        val point = HighlightedPoint(
                            xPointDetails.id,
                            xPointDetails.lat,
                            xPointDetails.lon,
                            xPointDetails.businessType,
                            xPointDetails.subtype,
                            xPointDetails.title,
                            1
                        )
                        getMap()?.selectSinglePoint(point)
                        showXPointInSecondary(xPointDetails)
                    }
                }
            }
            MainRequestCodes.requestCodeCreateEvent -> {
                if (resultCode == Activity.RESULT_OK) {
                    val point = data?.getParcelableExtra<HighlightedPoint>("key_point") ?: return
                    // Without an id the map still centers on the point, but no event sheet opens.
                    val eventId = data.getStringExtra("id")
                    getMap()?.centerPoint(point.lat, point.lon, false) {
                        if (eventId != null) {
                            val fragment = EventDetailsBottomSheetFragment().apply {
                                arguments = bundleOf(
                                    Pair("keyEventId", eventId)
                                )
                            }
                            showSecondary(fragment, true, null)
                        }
                    }
                }
            }
            // Resumes the share that was waiting for sign-in. Any other result drops the pending
            // content, so a later share() does nothing.
            MainRequestCodes.requestCodeSignInForShare -> {
                when (resultCode) {
                    Activity.RESULT_OK -> share()
                    else -> sharedContent = null
                }
            }
        }
    }

    /**
     * Subscriptions are disposed and the receiver is unregistered before the superclass call.
     */
    override fun onDestroy() {
        disposables.dispose()
        context?.unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    /**
     * Back-press handler. It returns false as soon as one layer takes the press, so each press
     * closes only one layer. The order is: camera preview, child back stack, secondary sheet,
     * primary sheet, create menu, search, map. Returning true means nothing was open and the host
     * may finish.
     */
    override fun canFinish(): Boolean {
        // apply on a non-null callback runs it and returns false from canFinish; a null callback
        // skips the block.
        cancelPreviewCallback?.apply {
            invoke()
            return false
        }
        // search adds each SuggestionFragment with addToBackStack, so a single press pops it.
        childFragmentManager.apply {
            if (backStackEntryCount >= 1) {
                popBackStack()
                return false
            }
        }
        if (getSecondaryFront()?.canFinish() == false) return false
        if (getPrimaryFront()?.canFinish() == false) return false
        if (createSomethingContainer.visibility != View.INVISIBLE) {
            hideCreateSomethingMenu(closeCreateSomething)
            return false
        }
        if (getSearch()?.canFinish() == false) return false
        if (getMap()?.canFinish() == false) return false
        return true
    }

    /**
     * The secondary sheet is collapsed and the primary sheet unlocked before the fragment is
     * shown, which undoes the lock set by collapsePrimary(true).
     */
    override fun showPrimary(fragment: SupportBottomSheet, asRoot: Boolean, newState: Int?) {
        collapseSecondary()
        unlockPrimary()
        getPrimaryFront()?.showFragment(fragment, asRoot, newState)
    }

    /**
     * Collapses and locks the primary sheet first. asRoot and newState are passed to the secondary
     * sheet unchanged, null included.
     */
    override fun showSecondary(fragment: SupportBottomSheet, asRoot: Boolean, newState: Int?) {
        collapsePrimary(true)
        getSecondaryFront()?.showFragment(fragment, asRoot, newState)
    }

    /**
     * Collapses without locking, unlike the collapsePrimary(true) call in showSecondary.
     */
    override fun hidePrimary() {
        collapsePrimary(false)
    }

    override fun hideSecondary() {
        collapseSecondary()
    }

    override fun getPrimaryState(): Int? {
        return getPrimaryFront()?.getState()
    }

    override fun getSecondaryState(): Int? {
        return getSecondaryFront()?.getState()
    }

    /**
     * The argument is ignored: both the stream emission and the Any() passed by
     * onCollapseSecondary land here. The state is saved by the transition listener when the
     * animation completes.
     */
    override fun showDiscover(any: Any) {
        discoverLayout.transitionToEnd()
    }

    /**
     * Writes false at once, in addition to the listener's write when the transition completes.
     */
    private fun hideDiscover() {
        discoverLayout.transitionToStart()
        Preference.setDiscoverLastState(requireContext(), false)
    }

    /**
     * Passes the map position and visible region to DiscoverViewModel. The region may be null and
     * is passed on as is.
     */
    override fun onLocationReceived(latitude: Double, longitude: Double, visibleRegion: LatLngBounds?) {
        discoverViewModel.onLocationReceived(latitude, longitude)
        discoverViewModel.onVisibleRegionReceived(visibleRegion)
    }

    override fun getCoordinates(): LatLng? {
        return getMap()?.getCoordinates()
    }

    /**
     * Sends the map region again, and lets the primary sheet handle the invite, which may be null.
     */
    override fun onSignIn(invite: Invite?) {
        getMap()?.sentMapRegion()
        getPrimaryFront()?.onSignIn(invite)
    }

    /**
     * Clears the search results on the map and in the search bar, resets the primary sheet and
     * closes every secondary fragment.
     */
    override fun onSignOut() {
        getMap()?.clearSearch()
        getSearch()?.clearSearch()
        getPrimaryFront()?.onSignOut()
        getSecondaryFront()?.closeAll(true)
    }

    /**
     * Removes focus from the secondary sheet's view, but only when that sheet is a Fragment whose
     * view exists.
     */
    override fun onDrawerOpened() {
        val secondaryFront = getSecondaryFront() as? Fragment
        secondaryFront?.view?.clearFocus()
    }

    /**
     * Dispatches on the intent action. ACTION_SEND stores shared content and starts share, and
     * ACTION_VIEW routes deep links by their first path segment. The key* actions close the drawer
     * first, and unknown actions are ignored.
     */
    override fun onNewIntent(intent: Intent) {
        when (intent.action) {
            "onShowFriendRequests" -> onShowFriendRequests()
            keyOpenChat -> {
                leftNavigation.closeDrawer()
                openChat(intent)
            }
            keyOpenRecentMessages -> {
                leftNavigation.closeDrawer()
                openRecentMessages()
            }
            Intent.ACTION_SEND -> {
                // Text wins over a stream, so an intent with EXTRA_TEXT is shared as text even if
                // it also carries a file. Otherwise the MIME type prefix picks image or video, and
                // any other type clears sharedContent, so share does nothing.
                if (intent.hasExtra(Intent.EXTRA_TEXT)) {
                    sharedContent = SharedContent(intent.getStringExtra(Intent.EXTRA_TEXT), null, null)
                } else {
                    val type = intent.type
                    when {
                        intent.hasExtra(Intent.EXTRA_STREAM) && type?.startsWith("image") == true -> sharedContent = SharedContent(null, intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM), null)
                        intent.hasExtra(Intent.EXTRA_STREAM) && type?.startsWith("video") == true -> sharedContent = SharedContent(null, null, intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
                        else -> sharedContent = null
                    }
                }
                share()
            }
            Intent.ACTION_VIEW -> {
                val data = intent.data ?: return
                // Example: a link with the path /x/abc gives the segments [x, abc] and opens point
                // abc. A bare /x has one segment and is ignored, and so is an empty path.
                if (data.pathSegments.size == 0) return
                when (data.pathSegments[0]) {
                    "x", "a", "b", "f" -> {
                        if (data.pathSegments.size > 1) {
                            openXPointDetails(data.pathSegments[1])
                        }
                    }
                    "invite" -> {
                        if (data.pathSegments.size > 1) {
                            // Started from the activity, so the result goes to the activity's
                            // onActivityResult and not to this fragment's.
                            activity?.startActivityForResult(Intent(requireContext(), InvitationActivity::class.java).apply {
                                putExtra("invitationCode", data.pathSegments[1])
                            }, MainRequestCodes.requestCodeShouldHandleInvite)
                        }
                    }
                    "emaillogin" -> authentication("actionSignInWithEmail", data)
                    "u" -> {
                        if (data.pathSegments.size > 1) {
                            openProfile(data.pathSegments[1])
                        }
                    }
                    "e" -> if (data.pathSegments.size > 1) {
                        // Loads the event together with its point. The success callback may
                        // receive a null point json, which onRequestEventWithXPointSuccess
                        // handles.
                        mainViewModel.requestEventWithXPoint(
                            data.pathSegments[1],
                            { event, json -> onRequestEventWithXPointSuccess(event, json) },
                            { onRequestEventWithXPointError(it) }
                        )
                    }
                }
            }
            "onShowFriendProfile" -> onShowFriendAccept(intent)
            keyOpenCalls -> {
                leftNavigation.closeDrawer()
                openCallsFragment()
            }
        }
    }

    /**
     * A null intent shows an error, while a missing or empty chat partner returns without a
     * message. The display name defaults to an empty string and the logo URL may be null.
     * key_is_private defaults to true, so intents without it open a private chat.
     */
    override fun openChat(intent: Intent?) {
        if (intent == null) {
            showMessage(R.string.an_error_occurred_while_processing_the_request)
            return
        }
        val chatWith = intent.getStringExtra("keyChatWith")
        if (chatWith.isNullOrEmpty()) return
        val name = intent.getStringExtra("keyDisplayName") ?: ""
        val logoUrl = intent.getStringExtra("keyLogoUrl")
        val bundle = Bundle().apply {
            putString("keyChatWith", chatWith)
            putString("keyDisplayName", name)
            putString("keyLogoUrl", logoUrl)
        }
        val isPrivate = intent.getBooleanExtra("key_is_private", true)
        val fragment: SupportBottomSheet = if (isPrivate) {
            PrivateChatBottomSheetFragment().apply { arguments = bundle }
        } else {
            BusinessChatBottomSheetFragment().apply { arguments = bundle }
        }
        showSecondary(fragment, true, null)
    }

    /**
     * Discover and the drawer close before the map moves. What happens after centering is left to
     * the callback built from MainFragmentShowXPointAction.
     */
    override fun showXPoint(xPoint: XPointDetails) {
        hideDiscover()
        leftNavigation.closeDrawer()
        val action = MainFragmentShowXPointAction(this, xPoint)
        getMap()?.centerPoint(xPoint.lat, xPoint.lon, false, MainFragmentShowXPointCallback(action))
    }

    /**
     * Centers on the event's coordinates, not the point's, and hands both objects to
     * MainFragmentXPointThenEventAction through the callback.
     */
    override fun showXPointThenEvent(xPoint: XPointDetails, event: EventDetailsCorrect) {
        hideDiscover()
        leftNavigation.closeDrawer()
        val xPointThenEventAction = MainFragmentXPointThenEventAction(this, event, xPoint)
        getMap()?.centerPoint(event.lat, event.lon, false, MainFragmentXPointThenEventCallback(xPointThenEventAction))
    }

    /**
     * Flags the post sheet with fromDiscover, which onCollapseSecondary checks to reopen discover.
     * The flag is set only if newInstance has already given the fragment arguments, because
     * putBoolean is reached through a safe call.
     */
    override fun showPost(post: PointPost) {
        hideDiscover()
        leftNavigation.closeDrawer()
        PostDetailsBottomFragment
            .newInstance(post)
            .also {
                (it as Fragment).arguments?.putBoolean("fromDiscover", true)
            }.also {
                showSecondary(it, true, null)
            }
    }

    /**
     * Puts the map into create mode, and opens the create menu unless it is already VISIBLE, so
     * repeated calls do not replay the transform.
     */
    override fun createXPoint() {
        getMap()?.createXPoint()
        if (createSomethingContainer.visibility == View.VISIBLE) return
        showCreateSomethingMenu(createSomething)
    }

    override fun openCreateSomething() {
        showCreateSomethingMenu(createSomething)
    }

    /**
     * Picks the details sheet by businessType. The ELTAVEX constant gets the profile fragment,
     * help requests and incidents share one fragment, and every other type gets the generic
     * details fragment with both the id and the details. Each of them is flagged fromDiscover and
     * opened as root in the secondary sheet.
     */
    fun showXPointInSecondary(xPointDetails: XPointDetails) {
        val fragment = when (xPointDetails.businessType) {
            XPointCategory.ELTAVEX.str -> MeOnMapProfileUserFragment
                .newInstance(xPointDetails.id)
            XPointCategory.HELP_REQUEST.str,
            XPointCategory.INCIDENT.str -> {
                HelpRequestIncidentDetailsBottomFragment.newInstance(
                    xPointDetails.id,
                    xPointDetails,
                    null,
                    null,
                    xPointDetails.businessType
                )
            }
            else -> XPointDetailsBottomFragment().apply {
                arguments = bundleOf(
                    "keyXPointId" to xPointDetails.id,
                    "key_x_point_details" to xPointDetails
                )
            }
        }
        (fragment as Fragment).arguments?.putBoolean("fromDiscover", true)
        showSecondary(fragment, true, null)
    }

    /**
     * Overload for search results. It opens in the primary sheet rather than the secondary one,
     * always with asRoot false; help requests and incidents pass a null state and the other types
     * pass half-expanded. The generic case reuses the incoming action bundle as its arguments.
     */
    private fun showXPointInSecondary(xPoint: XPoint, data: Bundle?) {
        when (xPoint.businessType) {
            XPointCategory.ELTAVEX.str -> {
                val fragment = MeOnMapProfileUserFragment
                    .newInstance(xPoint.id)
                showPrimary(fragment, false, BottomSheetBehavior.STATE_HALF_EXPANDED)
            }
            XPointCategory.HELP_REQUEST.str,
            XPointCategory.INCIDENT.str -> {
                val fragment = HelpRequestIncidentDetailsBottomFragment.newInstance(
                    null,
                    null,
                    null,
                    xPoint,
                    xPoint.businessType
                )
                showPrimary(fragment, false, null)
            }
            XPointCategory.EVENT.str -> {
                val fragment = EventDetailsBottomSheetFragment().apply {
                    // The event sheet gets its payload from the point's evt field, so no event id
                    // is passed.
                    arguments = bundleOf("eventDetails" to xPoint.evt)
                }
                showPrimary(fragment, false, BottomSheetBehavior.STATE_HALF_EXPANDED)
            }
            else -> {
                XPointDetailsBottomFragment().apply {
                    arguments = data
                }.also {
                    showPrimary(it, false, BottomSheetBehavior.STATE_HALF_EXPANDED)
                }
            }
        }
    }

    /**
     * Clears the multi-point selection unless the map is in MULTIPLE_POINTS mode, and unlocks the
     * primary sheet. It expands the primary sheet again if a search-results list is on top. A
     * bundle carrying fromDiscover true reopens discover.
     */
    override fun onCollapseSecondary(bundle: Bundle?) {
        if (getMap()?.selectedMode != SelectedMode.MULTIPLE_POINTS) {
            getMap()?.deselectMultiplePoints()
        }
        unlockPrimary()
        if (getPrimaryFront()?.getTopFragment() is FoundedXPointsBottomSheetFragment) getPrimaryFront()?.expand()
        if (bundle?.getBoolean("fromDiscover", false) == true) {
            showDiscover(Any())
        }
    }

    /**
     * Entry point for MapActions. Each branch reads its own keys from data, and a null bundle
     * makes the data-driven branches do nothing.
     */
    override fun executeAction(action: MapActions, data: Bundle?) {
        when (action) {
            MapActions.SHOW_ON_MAP -> {
                if (data != null) {
                    val point = data.getParcelable<Parcelable>("key_point") as? HighlightedPoint
                    if (point != null) {
                        // key_is_primary picks the sheet. Example: a primary request with key_half
                        // true opens the primary sheet halfway. A secondary request always
                        // collapses and locks the primary sheet, and opens the secondary sheet
                        // halfway only when key_half is true.
                        val isPrimary = data.getBoolean("key_is_primary", false)
                        val isHalf = data.getBoolean("key_half", false)
                        if (isPrimary) {
                            if (isHalf) {
                                openPrimaryBottomHalf()
                            }
                        } else {
                            collapsePrimary(true)
                            if (isHalf) openSecondaryBottomHalf()
                        }
                        // The chosen sheet's current expanded ratio, or the resource default when
                        // that sheet is absent, decides the third centerPoint argument: only
                        // ratios above 0.5 pass true. Example: a sheet at 0.6 gives true, and one
                        // at 0.4 gives false.
                        val ratio = if (isPrimary) {
                            getPrimaryFront()?.getCurrentExpandedRatio()
                                ?: resources.getFloatBest(R.integer.bottom_sheet_half_expanded_ratio_primary)
                        } else {
                            getSecondaryFront()?.getCurrentExpandedRatio()
                                ?: resources.getFloatBest(R.integer.bottom_sheet_half_expanded_ratio_secondary)
                        }
                        getMap()?.centerPoint(point.lat, point.lon, ratio > 0.5f, point)
                    }
                }
            }
            MapActions.CLOSE_SEARCH -> {
                getMap()?.apply {
                    deselectMultiplePoints()
                    setSearchWhileMovingMap(false)
                }
                getSearch()?.closeSearch()
            }
            MapActions.DESELECT_POINT -> {
                getMap()?.deselectSinglePoint()
            }
            MapActions.SHOW_ON_MAP_FROM_SEARCH -> {
                if (data != null) {
                    // Centers with animation, then selects the point and opens its primary-sheet
                    // details through the private overload, which receives the same data bundle.
                    val xPoint = data.getParcelable<XPoint>("key_x_point_short")
                    if (xPoint != null) {
                        getMap()?.centerPoint(xPoint.lat, xPoint.lon, true) {
                            getMap()?.selectSinglePoint(xPoint)
                            showXPointInSecondary(xPoint, data)
                        }
                    }
                }
            }
            MapActions.ON_BOTTOM_SHEET_STATE_CHANGED -> {
                if (data != null) {
                    // Map layers are hidden only while a sheet is fully expanded. Collapsed and
                    // half-expanded show them, and other states leave them as they are.
                    when (data.getInt("key_new_state")) {
                        BottomSheetBehavior.STATE_EXPANDED -> getMap()?.hideLayers()
                        BottomSheetBehavior.STATE_COLLAPSED -> getMap()?.showLayers()
                        BottomSheetBehavior.STATE_HALF_EXPANDED -> getMap()?.showLayers()
                    }
                }
            }
            // If the secondary sheet is expanded, the map zooms with 15.0 and no animation, and
            // the details open at once at half height. Otherwise the map centers first and the
            // details open inside the callback. The point is selected on both paths.
            MapActions.SHOW_HELP_REQUEST_OR_INCIDENT -> {
                getMap()?.apply {
                    val xPoint = data?.getParcelable<XPoint>("key_x_point_short")
                    if (data != null && xPoint != null) {
                        val xPointDetails = data.getParcelable<Parcelable>("key_x_point_details") as? XPointDetails
                        val xPointId = data.getString("key_x_point_id")
                        if (getSecondaryFront()?.isExpanded() == true) {
                            zoomToLocation(xPoint.lat, xPoint.lon, 15.0, false, 0, null)
                            showSecondary(
                                HelpRequestIncidentDetailsBottomFragment.newInstance(
                                    xPointId,
                                    xPointDetails,
                                    null,
                                    xPoint,
                                    xPoint.businessType
                                ),
                                false,
                                BottomSheetBehavior.STATE_HALF_EXPANDED
                            )
                            selectSinglePoint(xPoint)
                        } else {
                            centerPoint(xPoint.lat, xPoint.lon, false) {
                                selectSinglePoint(xPoint)
                                val helpRequestIncident = HelpRequestIncidentDetailsBottomFragment.newInstance(
                                    xPointId,
                                    xPointDetails,
                                    null,
                                    xPoint,
                                    xPoint.businessType
                                )
                                showSecondary(helpRequestIncident, false, null)
                            }
                        }
                    }
                }
            }
            MapActions.SET_SEARCH_WHILE_MOVING -> {
                // A missing bundle or a missing key both mean false.
                val boolean = data?.getBoolean("key_search_while_moving", false) ?: false
                getMap()?.setSearchWhileMovingMap(boolean)
            }
            MapActions.SEARCH_THIS_AREA -> {
                findInThisArea()
            }
        }
    }

    /**
     * Runs the current query again over the map's present region. Nothing happens if there is no
     * search fragment or no query.
     */
    override fun findInThisArea() {
        getSearch()?.getQuery()?.let {
            suggestionOneImpl(it)
        }
    }

    /**
     * Opens the suggestion screen over main_container with the query, the voice flag, the map
     * center and, when known, the visible corners. It goes onto the child back stack, so canFinish
     * and the suggestion callbacks can pop it. Nothing opens without a map.
     */
    override fun search(query: String, voice: Boolean) {
        getMap()?.also { map ->
            val coordinates = map.getCoordinates()
            val visibleRegion = map.getVisibleRegion()
            val bundle = Bundle().apply {
                putString("keyQuery", query)
                putBoolean("keyIsFromVoice", voice)
                putParcelable("keyCenter", coordinates)
                if (visibleRegion != null) {
                    putParcelable("keyNorthEast", visibleRegion.northEast)
                    putParcelable("keySouthWest", visibleRegion.southWest)
                }
            }
            val suggestionFragment = SuggestionFragment().apply {
                arguments = bundle
            }
            childFragmentManager
                .beginTransaction()
                .add(R.id.main_container, suggestionFragment)
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * Clears the multi-point selection and closes the search-results fragment by its type.
     */
    override fun cleanMap() {
        getMap()?.deselectMultiplePoints()
        getPrimaryFront()?.closeFragmentByType(typeOf<FoundedXPointsBottomSheetFragment>())
    }

    /**
     * Normalizes subtypes, tells the primary sheet the search has finished and draws the results
     * on the map. A results list already on top is updated in place, even with zero results.
     * Otherwise a new list opens as root, but only when there are results.
     */
    override fun searchResultProcess(result: SearchResult) {
        hideDiscover()
        result.results.forEach { point ->
            fixCustom(point)
        }
        getPrimaryFront()?.publish("action_search_finished", null)
        getMap()?.apply {
            showSearchResult(result.results)
            val topFragment = getPrimaryFront()?.getTopFragment()
            if (topFragment is FoundedXPointsBottomSheetFragment) {
                topFragment.updateData(
                    result.results,
                    result.postcount,
                    result.searchQuery
                )
            } else if (result.results.isNotEmpty()) {
                val fragment = FoundedXPointsBottomSheetFragment.newInstance(
                    result.results,
                    result.postcount,
                    result.searchQuery
                )
                showPrimary(fragment, true, null)
            }
        }
    }

    /**
     * Changes the point in place, so both the map and the results list get the adjusted subtype.
     */
    private fun fixCustom(point: Point) {
        val topIcons = loadFeatureTypes(point.type)
        topIcons?.apply {
            // Only help request and incident types are checked. A point whose subtype matches no key
            // in the loaded list gets the subtype "custom". Other types return null and are left
            // unchanged.
            val count = count { it.key == point.xpoint.subTypeFromServer }
            if (count == 0) {
                point.xpoint.subTypeFromServer = "custom"
            }
        }
    }

    /**
     * Maps a point type to its bundled JSON list, and the use block closes the reader. Gson needs
     * the TypeToken to keep the List element type at runtime.
     */
    private fun loadFeatureTypes(type: String): List<ResourceType>? {
        val resId = when (type) {
            "helprequest" -> R.raw.help_request_types
            "incident" -> R.raw.incident_types
            else -> return null
        }
        val jsonString = resources.openRawResource(resId).bufferedReader().use { it.readText() }
        return Gson().fromJson(jsonString, object : TypeToken<List<ResourceType>>() {}.type)
    }

    override fun getLeftNavigation(): LeftNavigation {
        return leftNavigation
    }

    /**
     * Pops the suggestion screen first. The exact query "test panel" opens TestPanelDialog instead
     * of searching.
     */
    override fun suggestionOne(query: String) {
        childFragmentManager.popBackStack()
        if (query == "test panel") {
            TestPanelDialog().show(childFragmentManager, null)
        } else {
            suggestionOneImpl(query)
        }
    }

    /**
     * Closes a multi-point result list first. Then discover hides, the map runs the suggestion and
     * the search bar takes the suggestion's title.
     */
    override fun suggestionTwo(businessSuggestion: BusinessSuggestion) {
        childFragmentManager.popBackStack()
        getMap()?.let { map ->
            if (map.selectedMode == SelectedMode.MULTIPLE_POINTS) closePrimaryCompletely()
            hideDiscover()
            map.suggestionTwo(businessSuggestion)
            getSearch()?.setQuery(businessSuggestion.title!!)
        }
    }

    override fun suggestionClose() {
        childFragmentManager.popBackStack()
    }

    /**
     * Looked up on every call instead of cached, so callers get null before the map fragment is
     * added to R.id.map or after it is removed.
     */
    internal fun getMap(): Map? {
        return childFragmentManager.findFragmentById(R.id.map) as? Map
    }

    /**
     * Reports true for connected or connecting. A missing context or no active network reports
     * false.
     */
    private fun connectivityAction() {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val activeNetwork: NetworkInfo? = cm?.activeNetworkInfo
        val isConnected: Boolean = activeNetwork?.isConnectedOrConnecting == true
        getMap()?.connectionChanged(isConnected)
    }

    private fun onDiscoverCityChanged(city: City) {
        getMap()?.zoomToLocation(city.lat, city.lon, 10.0, true, 1000, null)
    }

    private fun onError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * Unlike showPrimary, no fragment is passed here: the primary sheet's openCalls chooses what
     * to show, after the secondary sheet is collapsed and the primary unlocked.
     */
    private fun openCallsFragment() {
        collapseSecondary()
        getPrimaryFront()?.let {
            it.unlock()
            it.openCalls()
        }
    }

    /**
     * Closes all secondary fragments rather than only collapsing the sheet.
     */
    private fun openRecentMessages() {
        getSecondaryFront()?.closeAll(true)
        getPrimaryFront()?.openRecentMessages()
    }

    /**
     * Needs a search fragment, a visible region and a zoom level; if any of them is missing,
     * nothing happens and discover stays as it is. The zoom is truncated, so 14.8 becomes 14. The
     * primary sheet hears that the search started before search.start runs.
     */
    private fun suggestionOneImpl(query: String) {
        getSearch()?.also { search ->
            getMap()?.apply {
                val region = getVisibleRegion() ?: return
                val zoom = getZoomLevel()?.toInt() ?: return
                hideDiscover()
                getPrimaryFront()?.publish("action_search_started", null)
                search.start(region, zoom, query)
            }
        }
    }

    private fun closePrimaryCompletely() {
        getPrimaryFront()?.closeAll(true)
    }

    /**
     * The fragment in the primary sheet container, or null if the container is empty or its
     * fragment is not a BottomSheetFrontPrimary.
     */
    private fun getPrimaryFront(): BottomSheetFrontPrimary? {
        return childFragmentManager.findFragmentById(net.talrolor.calldoctors.R.id.primaryBottomSheet) as? BottomSheetFrontPrimary
    }

    private fun getSecondaryFront(): BottomSheetFront? {
        return childFragmentManager.findFragmentById(net.talrolor.calldoctors.R.id.secondaryBottomSheet) as? BottomSheetFront
    }

    /**
     * The keyboard is hidden before each collapse, so it does not stay open over a collapsed
     * sheet.
     */
    private fun collapseSecondary() {
        hideKeyboard()
        getSecondaryFront()?.setState(BottomSheetBehavior.STATE_COLLAPSED)
    }

    private fun unlockPrimary() {
        getPrimaryFront()?.unlock()
    }

    /**
     * Swaps only the top fragment of the secondary sheet; the primary sheet is untouched.
     */
    internal fun replaceTopFragment(newFragment: SupportBottomSheet) {
        val secondaryFront = getSecondaryFront()
        secondaryFront?.replaceTopFragment(newFragment)
    }

    private fun openSecondaryBottomHalf() {
        getSecondaryFront()?.setState(BottomSheetBehavior.STATE_HALF_EXPANDED)
    }

    private fun openPrimaryBottomHalf() {
        getPrimaryFront()?.setState(BottomSheetBehavior.STATE_HALF_EXPANDED)
    }

    /**
     * lock true also calls leavePrimary, as showSecondary does. showPrimary and
     * onCollapseSecondary call unlock afterwards.
     */
    private fun collapsePrimary(lock: Boolean) {
        hideKeyboard()
        getPrimaryFront()?.apply {
            setState(BottomSheetBehavior.STATE_COLLAPSED)
            if (lock) leavePrimary()
        }
    }

    private fun getSearch(): Search? {
        return childFragmentManager.findFragmentById(R.id.search) as? Search
    }

    /**
     * Does nothing when there is no view, as before creation or after destruction.
     */
    private fun hideKeyboard() {
        val view = view ?: return
        val inputManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Shares directly when the user is authenticated. Otherwise it starts sign-in and keeps
     * sharedContent until onActivityResult resumes or clears it. It returns at once when nothing
     * is pending.
     */
    private fun share() {
        val sharedContent = sharedContent ?: return
        if (MyArea.isAuthenticated()) {
            share(sharedContent)
        } else {
            authentication(requestCode = MainRequestCodes.requestCodeSignInForShare)
        }
    }

    /**
     * Formatting share_invite_friend with an empty argument gives its fixed text. A link
     * containing that text hides group chats in the picker.
     */
    private fun share(sharedContent: SharedContent) {
        val excludeReferral = getString(R.string.share_invite_friend, "")
        val link = sharedContent.link
        val excludeGroupChats = link?.contains(excludeReferral) == true
        val bundle = Bundle().apply {
            putBoolean("key_need_to_hide", false)
            putBoolean("key_exclude_group_chats", excludeGroupChats)
        }
        val fragment = ForwardBottomSheetFragment().apply {
            arguments = bundle
            setOnContactSelectedListener(MainFragmentShareListener(this@MainFragment, sharedContent))
        }
        // Opened fully expanded and not as root.
        showSecondary(fragment, false, BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * The from extra is copied from the activity's own intent, not from the intent that was just
     * delivered.
     */
    private fun onShowFriendRequests() {
        val intent = Intent(requireContext(), AllRequestsActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("from", requireActivity().intent.getStringExtra("from"))
        }
        startActivity(intent)
    }

    /**
     * The user name comes from the from extra of the delivered intent and defaults to empty.
     * Nothing opens without a map.
     */
    private fun onShowFriendAccept(intent: Intent) {
        getMap()?.also {
            val userName = intent.getStringExtra("from") ?: ""
            val profileContactBottomFragment = ProfileContactBottomFragment().apply {
                arguments = bundleOf("keyUserName" to userName)
            }
            showSecondary(profileContactBottomFragment, true, null)
        }
    }

    /**
     * Any load error shows a not-found alert, and a success is routed by the response type. The
     * subscription is kept in disposables.
     */
    private fun openXPointDetails(applicationId: String) {
        loadPointRemote(applicationId)
            .subscribe(
                { json -> didResponse(json, applicationId) },
                {
                    MessageUtils.showAlert(
                        requireContext(),
                        message = resources.getString(R.string.xpoint_not_found_from_share)
                    )
                }
            )
            .also { disposables.add(it) }
    }

    /**
     * Responses without a type field are ignored. The ELTAVEX constant goes to the profile path,
     * and every other type goes to the point path.
     */
    private fun didResponse(json: JsonObject, applicationId: String) {
        if (json.has("type")) {
            when (json["type"].asString) {
                XPointCategory.ELTAVEX.str -> didResponseMeOnMap(json, applicationId)
                else -> didResponseXPoint(json, applicationId)
            }
        }
    }

    /**
     * Parses the data object into XPointDetails and shows it through the private showXPoint
     * overload, using the id from the link.
     */
    private fun didResponseXPoint(json: JsonObject, applicationId: String) {
        try {
            val data = json["data"].asJsonObject
            val gson = GsonBuilder().create()
            val xPoint: XPointDetails =
                gson.fromJson<XPointDetails>(
                    data,
                    XPointDetails::class.java
                )
            showXPoint(xPoint, applicationId)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
    }

    /**
     * The profile opens as root in the secondary sheet with the parsed model and the id from the
     * link.
     */
    private fun didResponseMeOnMap(json: JsonObject, applicationId: String) {
        try {
            val data = json["data"].asJsonObject
            val meOnMap = MeOnMapRepository.meOnMapFromJSON(data)
            MeOnMapProfileUserFragment
                .newInstance(applicationId, true, meOnMap)
                .also { showSecondary(it, true, null) }
        } catch (e: JsonSyntaxException) {
            println(e)
        }
    }

    /**
     * Posts a JSON body that holds only the id, and applies the RxHelper transformer before the
     * caller subscribes.
     */
    private fun loadPointRemote(applicationId: String): Single<JsonObject> {
        val json = JSONObject().apply {
            put("id", applicationId)
        }
        val requestBody = RequestBody.create(MediaType.parse("application/json"), json.toString())
        return Repository.MyArea
            .getInstance()
            .getPointById(requestBody)
            .compose(RxHelper().singleTransformer())
    }

    /**
     * With no point json, the event shows at once. Otherwise the point is shown first, as a
     * profile for meonmap and as details for other types, and FragmentLifecycle1 runs the event
     * action when the matching detail fragment starts. A parse failure of either model falls back
     * to showing only the event.
     */
    private fun onRequestEventWithXPointSuccess(event: EventDetailsCorrect, json: String?) {
        val action: () -> Unit = MainFragmentShowEventAction(this, event)
        json?.let {
            val xPointDetails = try {
                Gson().fromJson(json, XPointDetails::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                action()
                return
            }
            // meonmap is compared here as a literal, while the other paths compare against
            // XPointCategory constants.
            if (xPointDetails.businessType == "meonmap") {
                val meOnMapM = try {
                    Gson().fromJson(json, MeOnMapM::class.java)
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    action()
                    return
                }
                showSecondary(MeOnMapProfileUserFragment.newInstance(meOnMapM.id, true, meOnMapM), true, null)
            } else {
                showXPoint(xPointDetails, xPointDetails.id)
            }
            // The event is shown once the point's fragment has started
            childFragmentManager.registerFragmentLifecycleCallbacks(
                FragmentLifecycle1(action),
                true
            )
        } ?: action()
    }

    private fun onRequestEventWithXPointError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * Help requests and incidents go through executeAction to reuse its map-driven path; all other
     * types open generic details.
     */
    private fun showXPoint(xPoint: XPointDetails, applicationId: String) {
        val businessType = xPoint.businessType
        when (businessType) {
            XPointCategory.HELP_REQUEST.str,
            XPointCategory.INCIDENT.str -> {
                showHelpRequestOrIncident(xPoint, businessType)
            }
            else -> {
                showBusiness(xPoint, applicationId)
            }
        }
    }

    private fun showHelpRequestOrIncident(xPointDetails: XPointDetails, businessType: String) {
        // Builds the short map point from the details. The subtype fills both subtype slots, and
        // two string fields are left empty.
        val xPoint = XPoint(
            xPointDetails.id,
            xPointDetails.lat,
            xPointDetails.lon,
            xPointDetails.title,
            xPointDetails.tagLine,
            xPointDetails.businessType,
            xPointDetails.subtype,
            xPointDetails.subtype,
            "",
            "",
            xPointDetails.isHotPoint,
            null,
            true
        )
        val data = bundleOf(
            "key_x_point_short" to xPoint,
            "key_x_point_details" to xPointDetails,
            "key_x_point_id" to xPointDetails.id
        )
        executeAction(MapActions.SHOW_HELP_REQUEST_OR_INCIDENT, data)
    }

    /**
     * Passes key_zoom_to_location true and the id from the link, and opens as root in the
     * secondary sheet.
     */
    private fun showBusiness(xPoint: XPointDetails, applicationId: String) {
        val data = bundleOf(
            "key_x_point_details" to xPoint,
            "key_zoom_to_location" to true,
            "keyXPointId" to applicationId
        )
        XPointDetailsBottomFragment()
            .also { it.arguments = data }
            .also { showSecondary(it, true, null) }
    }

    /**
     * Looks up a user with a JSON body holding the name. The subscription is kept so onDestroy
     * disposes it.
     */
    private fun openProfile(username: String) {
        val json = Gson().toJson(mapOf("name" to username))
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        val disposable = Repository.MyArea
            .getInstance()
            .getUserByNameOverSingle(body)
            .compose(RxHelper().singleTransformer())
            .subscribe(
                { getUserForProfileSuccess(it) },
                {
                    getUserForProfileError(username, it)
                }
            )
        disposables.add(disposable)
    }

    /**
     * A link to one's own profile, compared with the stored user name ignoring case, only shows a
     * snackbar.
     */
    private fun getUserForProfileSuccess(user: User) {
        if (Preference.getUsername(requireContext())?.equals(user.username, true) == true) {
            Snackbar.make(requireView(), R.string.you_have_opened_a_link_to_yourself_profile, Snackbar.LENGTH_LONG).show()
        } else {
            showProfile(user, true)
        }
    }

    /**
     * No network shows a message. An HTTP error body is parsed as a map, and Gson reads JSON
     * numbers as Double, so the code is compared to 102.0. A match opens a profile built from the
     * name alone; otherwise, or if parsing fails, a generic message shows.
     */
    private fun getUserForProfileError(username: String, error: Throwable) {
        when (error) {
            is UnknownHostException -> showMessage(R.string.no_network_connection)
            is HttpException -> {
                val bodyAsString = error.response()?.errorBody()?.string()
                if (bodyAsString.isNullOrEmpty()) {
                    showMessage(error)
                } else {
                    val errorCode = try {
                        Gson().fromJson<HashMap<String, Any>>(bodyAsString, object : TypeToken<HashMap<String, Any>>() {}.type)["errorcode"]
                    } catch (e: JsonSyntaxException) {
                        null
                    }
                    // 102 means the user does not exist
                    if (errorCode == 102.0) {
                        showProfile(User(username = username), false)
                    } else {
                        showMessage(error)
                    }
                }
            }
            else -> showMessage(error)
        }
    }

    /**
     * Passes exists as keyExists next to the user, and opens as root in the secondary sheet.
     */
    private fun showProfile(user: User, exists: Boolean) {
        val bundle = bundleOf(
            "user" to user,
            "keyExists" to exists
        )
        val fragment = ProfileContactBottomFragment().apply {
            arguments = bundle
        }
        showSecondary(fragment, true, null)
    }

    /**
     * By default it signs in by user name under the generic authentication code; the email deep
     * link passes its own action and the URI. Started from the fragment, so the result reaches
     * this onActivityResult.
     */
    private fun authentication(action: String = "actionSignInWithUsername", uri: Uri? = null, requestCode: Int = MainRequestCodes.requestCodeAuthentication) {
        val intent = Intent(requireContext(), AuthenticationActivity::class.java).apply {
            this.action = action
            putExtra("keyUri", uri)
        }
        startActivityForResult(intent, requestCode)
    }

    /**
     * Morphs the tapped view into the menu container. Hiding the source view and the camera button
     * inside the delayed transition is what the transform animates.
     */
    private fun showCreateSomethingMenu(view: View) {
        val transform = buildContainerTransform().apply {
            setStartView(view)
            setEndView(createSomethingContainer)
            addTarget(createSomethingContainer)
        }
        TransitionManager.beginDelayedTransition(requireView() as ViewGroup, transform)
        view.visibility = View.INVISIBLE
        createSomethingContainer.visibility = View.VISIBLE
        buttonFastCamera.visibility = View.INVISIBLE
    }

    /**
     * The reverse morph always ends on the create button, and brings the camera button back.
     */
    private fun hideCreateSomethingMenu(view: View) {
        val transform = buildContainerTransform().apply {
            setStartView(createSomethingContainer)
            setEndView(createSomething)
            addTarget(createSomething)
        }
        TransitionManager.beginDelayedTransition(requireView() as ViewGroup, transform)
        createSomethingContainer.visibility = View.INVISIBLE
        createSomething.visibility = View.VISIBLE
        buttonFastCamera.visibility = View.VISIBLE
    }

    /**
     * Morphs startView into the video container along an arc over 250 ms, hides the share
     * container and the camera and create buttons, and disables both sheet containers. end runs
     * when the transition ends.
     */
    internal fun showCameraPreview(startView: View, end: () -> Unit) {
        val transform = MaterialContainerTransform().apply {
            scrimColor = Color.TRANSPARENT
            duration = 250L
            setStartView(startView)
            endView = viewFastVideoContainer
            setPathMotion(MaterialArcMotion())
            addTarget(viewFastVideoContainer)
            addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition) {
                    end()
                }

                override fun onTransitionResume(transition: Transition) {
                }

                override fun onTransitionPause(transition: Transition) {
                }

                override fun onTransitionCancel(transition: Transition) {
                }

                override fun onTransitionStart(transition: Transition) {
                }
            })
        }
        TransitionManager.beginDelayedTransition(requireView() as ViewGroup, transform)
        startView.visibility = View.INVISIBLE
        viewFastVideoContainer.visibility = View.VISIBLE
        getView()!!.findViewById<CircularRevealFrameLayout>(R.id.fastVideoShareContainer).apply {
            visibility = View.INVISIBLE
        }
        buttonFastCamera.visibility = View.INVISIBLE
        createSomething.visibility = View.INVISIBLE
        getView()!!.findViewById<CircularRevealFrameLayout>(R.id.primaryBottomSheet).apply {
            isEnabled = false
        }
        getView()!!.findViewById<CircularRevealFrameLayout>(R.id.secondaryBottomSheet).apply {
            isEnabled = false
        }
    }

    /**
     * The reverse of showCameraPreview, over 150 ms: the video container morphs back into view,
     * the buttons return and both sheets are enabled again. end is optional.
     */
    internal fun hideCameraPreview(view: View, end: (() -> Unit)? = null) {
        val transform = MaterialContainerTransform().apply {
            scrimColor = Color.TRANSPARENT
            duration = 150L
            setStartView(viewFastVideoContainer)
            endView = view
            addTarget(view)
            addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition) {
                    end?.invoke()
                }

                override fun onTransitionResume(transition: Transition) {
                }

                override fun onTransitionPause(transition: Transition) {
                }

                override fun onTransitionCancel(transition: Transition) {
                }

                override fun onTransitionStart(transition: Transition) {
                }
            })
        }
        TransitionManager.beginDelayedTransition(requireView() as ViewGroup, transform)
        viewFastVideoContainer.visibility = View.INVISIBLE
        getView()!!.findViewById<CircularRevealFrameLayout>(R.id.fastVideoShareContainer).apply {
            visibility = View.INVISIBLE
        }
        view.visibility = View.VISIBLE
        buttonFastCamera.visibility = View.VISIBLE
        createSomething.visibility = View.VISIBLE
        getView()!!.findViewById<CircularRevealFrameLayout>(R.id.primaryBottomSheet).apply {
            isEnabled = true
        }
        getView()!!.findViewById<CircularRevealFrameLayout>(R.id.secondaryBottomSheet).apply {
            isEnabled = true
        }
    }

    /**
     * Morphs view into the share container, which becomes visible; end is optional.
     */
    internal fun showCameraShareMenu(
        view: View,
        end: (() -> Unit)? = null
    ) {
        val transform = MaterialContainerTransform().apply {
            scrimColor = Color.TRANSPARENT
            duration = 250L
            setStartView(view)
            endView = getView()!!.findViewById<View>(R.id.fastVideoShareContainer)
            setPathMotion(MaterialArcMotion())
            addTarget(getView()!!.findViewById<View>(R.id.fastVideoShareContainer))
            addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition) {
                    end?.invoke()
                }

                override fun onTransitionResume(transition: Transition) {
                }

                override fun onTransitionPause(transition: Transition) {
                }

                override fun onTransitionCancel(transition: Transition) {
                }

                override fun onTransitionStart(transition: Transition) {
                }
            })
        }
        TransitionManager.beginDelayedTransition(requireView() as ViewGroup, transform)
        view.visibility = View.INVISIBLE
        getView()!!.findViewById<CircularRevealFrameLayout>(R.id.fastVideoShareContainer).apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * Settings shared by the create-menu transforms: a transparent scrim and 350 ms.
     */
    private fun buildContainerTransform(): MaterialContainerTransform {
        return MaterialContainerTransform().apply {
            scrimColor = Color.TRANSPARENT
            duration = 350L
        }
    }

    /**
     * Closes the menu first, then hides discover and asks the map to create the matching item.
     * Without a map, only the menu closes.
     */
    private fun onClickItemCreateSomething(it: View) {
        hideCreateSomethingMenu(closeCreateSomething)
        getMap()?.apply {
            hideDiscover()
            when (it.id) {
                R.id.create_business -> {
                    createSomething(FloatingAction.CreateBusiness())
                }
                net.talrolor.calldoctors.R.id.create_event -> {
                    createSomething(FloatingAction.CreateEvent())
                }
                R.id.create_help_request -> {
                    createSomething(FloatingAction.CreateHelpRequest())
                }
                R.id.create_incident -> {
                    createSomething(FloatingAction.CreateIncident())
                }
                R.id.create_eltavex -> {
                    createSomething(FloatingAction.CreateMeOnMap())
                }
                R.id.create_poi -> {
                    createSomething(FloatingAction.CreatePoi())
                }
                R.id.create_virtual_store -> {
                    createSomething(FloatingAction.CreateVirtualStore())
                }
            }
        }
    }

    /**
     * The hidden state is set before the feature check, so on devices without a camera the button
     * stays GONE and no listeners are attached. The preview, capture and menu steps are objects
     * that share fastCamera and the pulse view. They are built so that each one exists before the
     * steps that take it.
     */
    private fun configFastCamera(view: View) {
        viewFastVideoContainer.visibility = View.INVISIBLE
        buttonFastCamera.visibility = View.GONE
        val buttonCancel = view.findViewById<View>(net.talrolor.calldoctors.R.id.buttonCancel)
        val buttonCancelPulse = view.findViewById<RecordingPulseLayout>(R.id.buttonCancelPulse).apply {
            visibility = View.INVISIBLE
        }
        if (!requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return
        }
        val buttonVideoDiscard = view.findViewById<View>(R.id.buttonVideoDiscard)
        buttonFastCamera.visibility = View.VISIBLE
        // Shared holder so every camera step sees the current preview fragment
        val fastCamera = Ref.ObjectRef<FastCameraFragment?>()
        fastCamera.element = null
        // Removes any existing preview before adding a new one, so at most one FastCameraFragment
        // is in viewFastVideoPreview. It uses the parent manager and commitNow, so the fragment
        // exists before the next step runs.
        val addFastPreview: () -> Unit = {
            fastCamera.element?.let {
                parentFragmentManager.beginTransaction().remove(it).commitNow()
                fastCamera.element = null
            }
            fastCamera.element = FastCameraFragment().apply {
                this@MainFragment.parentFragmentManager
                    .beginTransaction()
                    .replace(R.id.viewFastVideoPreview, this)
                    .commitNow()
            }
        }
        // Does nothing when no preview is held.
        val removeFastPreview: () -> Unit = {
            fastCamera.element?.let {
                parentFragmentManager.beginTransaction().remove(it).commitNow()
                fastCamera.element = null
            }
        }
        val hidePreview = HidePreview(this, fastCamera, buttonCancelPulse, removeFastPreview)
        val showVideoMenu = ShowVideoMenu(this, hidePreview, buttonCancelPulse)
        val startCapture = StartCapture(this, fastCamera, showVideoMenu, hidePreview, buttonCancelPulse)
        val stopCapture = StopCapture(fastCamera, hidePreview, buttonCancelPulse)
        val showPreview = ShowPreview(this, hidePreview, addFastPreview, fastCamera, buttonCancelPulse, startCapture)
        buttonCancel.setOnClickListener(StopCaptureClickListener(stopCapture))
        buttonVideoDiscard.setOnClickListener(HidePreviewClickListener(hidePreview))
        // Shared by the touch listener across one gesture: the permission result from the press is
        // reused on release and cancel, and startAction times the press.
        var hasCameraPermission = false
        var startAction = 0L

        // Multi-touch events are skipped but still consumed, because the listener returns true.
        buttonFastCamera.setOnTouchListener { _, event ->
            if (event.pointerCount == 1) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // The preview starts on press only if all three permissions are granted.
                        hasCameraPermission = PermissionsUtil.isPermissionGranted(
                            Permissions.CAMERA,
                            Permissions.RECORD_AUDIO,
                            Permissions.WRITE_EXTERNAL_STORAGE
                        )
                        if (hasCameraPermission) {
                            startAction = System.currentTimeMillis()
                            showPreview()
                        }
                    }
                    MotionEvent.ACTION_MOVE -> Unit
                    // Example: a press at 0 ms released over the cancel button at 1500 ms stops
                    // the capture, while a release there at 800 ms does nothing here. Without
                    // permissions, the release requests them instead.
                    MotionEvent.ACTION_UP -> {
                        if (hasCameraPermission) {
                            val x = event.rawX.toInt()
                            val y = event.rawY.toInt()
                            // Releasing over the cancel button after a second stops the capture
                            if (System.currentTimeMillis() - startAction > 1000) {
                                if (buttonCancel.getGlobalVisibleRect().contains(x, y)) {
                                    stopCapture()
                                }
                            }
                        } else {
                            requestPermissions(arrayOf(Permissions.CAMERA.manifestStr, Permissions.RECORD_AUDIO.manifestStr, Permissions.WRITE_EXTERNAL_STORAGE.manifestStr), 876)
                        }
                    }
                    // A cancelled gesture hides the preview, passing true and no callback.
                    MotionEvent.ACTION_CANCEL -> {
                        if (hasCameraPermission) {
                            hidePreview(true, null)
                        }
                    }
                    else -> throw Exception()
                }
            }
            true
        }
    }

    /**
     * Same one-shot behaviour as FragmentLifecycle1: it unregisters on the first start of any of
     * its details fragments, then shows the event.
     */
    class FragmentLifecycle(private val showEvent: () -> Unit) : FragmentManager.FragmentLifecycleCallbacks() {

        override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
            when (f) {
                is XPointDetailsBottomFragment, is MeOnMapProfileUserFragment, is HelpRequestIncidentDetailsBottomFragment -> {
                    fm.unregisterFragmentLifecycleCallbacks(this)
                    showEvent()
                }
            }
        }
    }

    /**
     * One-shot callback: on the first start of an XPointDetailsBottomFragment,
     * MeOnMapProfileUserFragment or HelpRequestIncidentDetailsBottomFragment anywhere under the
     * manager, it unregisters itself and then runs the callback.
     */
    private class FragmentLifecycle1(private val callback: () -> Unit) : FragmentManager.FragmentLifecycleCallbacks() {

        override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
            when (f) {
                is XPointDetailsBottomFragment, is MeOnMapProfileUserFragment, is HelpRequestIncidentDetailsBottomFragment -> {
                    fm.unregisterFragmentLifecycleCallbacks(this)
                    callback()
                }
            }
        }
    }
}
