/*
 * Shows XPoint details inside a bottom sheet hosted by a parent fragment, and routes navigation
 * and actions through that parent's BottomSheetController, which onAttach picks up. Each open
 * method builds the matching bottom-sheet fragment, gives it the Bundle as arguments and hands it
 * to the controller, while onActionHappened forwards actions to the same controller. Filling in
 * the details waits for onBottomSheetReady, then runs 150 ms later on a Handler that onDestroyView
 * clears. Nested scrolling of the scroll view and both lists is switched together by appear and
 * leave, and is kept across recreation through the saved state.
 */
package zenrolor.fragments.xpoint_details

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import chat.fragments.BusinessChatBottomSheetFragment

import events.event_details.EventDetailsBottomSheetFragment
import events.show_more_events.ShowMoreEventsBottomSheetFragment

import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.CommonFrontController
import fragments.bottom.contracts.Selectable
import fragments.bottom.contracts.SupportBottomSheet
import fragments.bottom.contracts.SupportBottomSheetPreload
import fragments.business_contacts.BusinessContactsBottomSheetFragment
import fragments.profile.ProfileContactBottomFragment

import map.MapActions

import net.talrolor.xmap.R

import zenrolor.fragments.RatesFragment
import zenrolor.models.XPointDetails

class XPointDetailsBottomFragment : XPointDetailsBase(), SupportBottomSheetPreload, Selectable {

    /**
     * Becomes true only in onBottomSheetReady and is never reset here.
     */
    override var isReady = false

    /**
     * Stays null when the parent fragment is not a BottomSheetController, and every controller
     * call below is then skipped.
     */
    private var bottomSheetController: BottomSheetController? = null
    private var scroll: NestedScrollView? = null
    private var recyclerHours: RecyclerView? = null
    private var businessImages: RecyclerView? = null
    /**
     * Only set through updateTitle, so getTitle returns null until the first update.
     */
    private var title: String? = null

    private val handler = Handler()
    /**
     * A single Runnable instance is kept so that removeCallbacks in onDestroyView can cancel the
     * exact callback that was posted.
     */
    private val runnableFillXPointDetails = Runnable { this.fillXPointDetailsDelayed() }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val parent : Any? = parentFragment
        if (parent is BottomSheetController) {
            bottomSheetController = parent
        }
    }

    /**
     * Reads xPointDetails when the callback runs, not when it was posted, and does nothing if the
     * details are still null at that moment.
     */
    private fun fillXPointDetailsDelayed() {
        val details : XPointDetails? = xPointDetails
        if (details != null) {
            fillXPointDetails(details)
        }
    }


    override fun onDestroyView() {
        // Drops a pending fill so it cannot touch views after they are torn down, for example when
        // the view is destroyed within 150 ms of onBottomSheetReady.
        handler.removeCallbacks(runnableFillXPointDetails)
        super.onDestroyView()
    }

    override fun canFinish(): Boolean {
        return true
    }

    override fun onBottomSheetReady() {
        isReady = true
        // The fill is deferred by 150 ms after the sheet reports ready, instead of running right
        // away.
        handler.postDelayed(runnableFillXPointDetails, 150L)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (scroll != null) {
            // The key must match the one read back in initViews, or the restored flag falls back
            // to true.
            outState.putBoolean("isNestedScrollingEnabled", scroll!!.isNestedScrollingEnabled)
        }
    }

    override fun initViews(rootView: View, savedInstanceState: Bundle?) {
        super.initViews(rootView, savedInstanceState)

        scroll = rootView.findViewById(R.id.scroll)
        recyclerHours = rootView.findViewById(R.id.recycler_hours)

        businessImages = rootView.findViewById(R.id.business_images)

        // Only the bottom padding is set, using the bottom_sheet_margin_top dimension converted to
        // pixels and truncated by toInt.
        rootView.setPadding(
            0,
            0,
            0,
            rootView.resources.getDimension(R.dimen.bottom_sheet_margin_top).toInt()
        )

        // Defaults to true on first creation, while a false value saved after leave keeps all
        // three views from nested scrolling after recreation.
        var isNestedScrollingEnabled = true
        if (savedInstanceState != null) {
            isNestedScrollingEnabled =
                savedInstanceState.getBoolean("isNestedScrollingEnabled", true)
        }
        if (scroll != null) {
            scroll!!.isNestedScrollingEnabled = isNestedScrollingEnabled
        }
        recyclerHours?.isNestedScrollingEnabled = isNestedScrollingEnabled
        businessImages?.isNestedScrollingEnabled = isNestedScrollingEnabled
    }


    override fun showDivider(): Boolean {
        return false
    }

    override fun getTitle(): String? {
        return title
    }

    /**
     * Enables nested scrolling on all three views, and leave turns it off on the same three, so
     * the page's scrolling follows whether it is the selected one.
     */
    override fun appear() {
        if (scroll != null) {
            scroll!!.isNestedScrollingEnabled = true
        }
        recyclerHours?.isNestedScrollingEnabled = true
        businessImages?.isNestedScrollingEnabled = true
    }

    override fun leave() {
        if (scroll != null) {
            scroll!!.isNestedScrollingEnabled = false
        }
        recyclerHours?.isNestedScrollingEnabled = false
        businessImages?.isNestedScrollingEnabled = false
    }

    override fun openEventDetails(data: Bundle) {
        val newFragment = EventDetailsBottomSheetFragment()
        newFragment.arguments = data

        // The controller is cast to CommonFrontController and the new fragment to
        // SupportBottomSheet, so both types must hold for this call to succeed, and the same holds
        // for each open method below.
        if (bottomSheetController != null) {
            (bottomSheetController as CommonFrontController).showFragment(
                newFragment as SupportBottomSheet
            )
        }
    }

    override fun openContacts(data: Bundle) {
        val newFragment = BusinessContactsBottomSheetFragment()
        newFragment.arguments = data

        if (bottomSheetController != null) {
            (bottomSheetController as CommonFrontController).showFragment(
                newFragment as SupportBottomSheet
            )
        }
    }

    override fun openProfile(data: Bundle) {
        val newFragment = ProfileContactBottomFragment()
        newFragment.arguments = data


        if (bottomSheetController != null) {
            (bottomSheetController as CommonFrontController).showFragment(
                newFragment as SupportBottomSheet
            )
        }
    }

    override fun openMoreEvents(data: Bundle) {
        val newFragment = ShowMoreEventsBottomSheetFragment()
        newFragment.arguments = data

        if (bottomSheetController != null) {
            (bottomSheetController as CommonFrontController).showFragment(
                newFragment as SupportBottomSheet
            )
        }
    }

    override fun openChat(data: Bundle) {
        val newFragment = BusinessChatBottomSheetFragment()
        newFragment.arguments = data

        if (bottomSheetController != null) {
            (bottomSheetController as CommonFrontController).showFragment(
                newFragment as SupportBottomSheet
            )
        }
    }

    override fun openRates(data: Bundle) {
        val newFragment = RatesFragment()
        newFragment.arguments = data

        if (bottomSheetController != null) {
            (bottomSheetController as CommonFrontController).showFragment(
                newFragment as SupportBottomSheet
            )
        }
    }

    /**
     * The deletion action is published and then closes the sheet, show on map becomes a map
     * action, and every other action is published unchanged.
     */
    override fun onActionHappened(action: String, data: Bundle?) {
        when (action) {
            "action_on_x_point_deleted" -> {
                // Publishing before hiding lets listeners receive the deletion while this sheet is
                // still attached to the controller.
                bottomSheetController?.publish(action, data)
                bottomSheetController?.hideFragment()
            }

            "action_on_show_on_map" -> {
                // Without a Bundle the show-on-map action is dropped, because the map action needs
                // the data.
                if (data != null) {
                    bottomSheetController?.executeMapAction(MapActions.SHOW_ON_MAP, data)
                }
            }

            else -> {
                bottomSheetController?.publish(action, data)
            }
        }
    }

    override fun updateTitle(title: String) {
        // The title is stored before the controller is told to update, so getTitle already returns
        // the new value during that refresh.
        this.title = title
        bottomSheetController?.updateTitle()
    }


}
