/*
 * Shows help request or incident details inside a bottom sheet hosted by a parent fragment that
 * acts as BottomSheetController. initViews sets up the views, onAttach picks up the controller,
 * and onViewCreated chooses the title from the category. Filling waits until the sheet reports
 * ready plus a 300 ms delay, which also sets isReady; onDestroy removes a fill that is still
 * pending. appear and leave toggle nested scrolling, and that flag survives recreation through the
 * saved state bundle. Actions and requests to open a chat or a profile are forwarded to the
 * controller.
 */
package zenrolor.fragments.xpoint_details

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import chat.fragments.BusinessChatBottomSheetFragment

import entities.data.map.XPoint

import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.Selectable
import fragments.bottom.contracts.SupportBottomSheetPreload
import fragments.profile.ProfileContactBottomFragment

import map.MapActions
import map.models.XPointTileInfo

import net.talrolor.xmap.R

import zenrolor.enums.XPointCategory
import zenrolor.models.XPointDetails

class HelpRequestIncidentDetailsBottomFragment : HelpRequestIncidentDetailsFragmentBase(), SupportBottomSheetPreload, Selectable {
    private lateinit var scroll: NestedScrollView
    private lateinit var horizontalImages: RecyclerView
    private var detailsTitle: String? = null
    private var bottomSheetController: BottomSheetController? = null
    override var isReady = false
    /**
     * Handler() with no Looper binds to the looper of the thread that constructs the fragment, so
     * delayed fills run on that thread.
     */
    private val handler = Handler()
    /**
     * Kept as a single instance so onDestroy can remove exactly the runnable that
     * onBottomSheetReady posted.
     */
    private val runnableFillXPointDetails = Runnable { this.fillXPointDelayed() }

    override fun initViews(rootView: View, savedInstanceState: Bundle?) {
        super.initViews(rootView, savedInstanceState)

        scroll = rootView.findViewById(R.id.scroll)
        horizontalImages = rootView.findViewById(R.id.recycler_horizontal_images)
        val verticalPaddingDp = rootView.resources.getDimension(R.dimen.space)
        // Bottom padding is bottom_sheet_margin_top plus space, each truncated to int separately;
        // for example, 24.5 and 8.5 px give 24 + 8 = 32 px.
        rootView.setPadding(0, 0, 0, rootView.resources.getDimension(R.dimen.bottom_sheet_margin_top).toInt() + verticalPaddingDp.toInt())

        // Defaults to enabled; a saved bundle restores whatever appear or leave last set, under
        // the key written in onSaveInstanceState.
        var isNestedScrollingEnabled = true
        if (savedInstanceState != null) {
            isNestedScrollingEnabled = savedInstanceState.getBoolean("isNestedScrollingEnabled", true)
        }
        scroll.isNestedScrollingEnabled = isNestedScrollingEnabled
        horizontalImages.isNestedScrollingEnabled = isNestedScrollingEnabled
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The controller stays null when the parent is not a BottomSheetController, so every
        // controller call in this class then does nothing.
        if (parentFragment is BottomSheetController) {
            bottomSheetController = parentFragment as BottomSheetController?
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val category = xPointCategory
        if (category != null) {
            // Only an exact match with HELP_REQUEST's str selects the help request title; any
            // other non-null category gets the incident title.
            detailsTitle = if (category == XPointCategory.HELP_REQUEST.str) getString(R.string.help_request_details_title) else getString(R.string.incident_details_title)
            // getTitle returns null until this point, so the controller is told the title has
            // changed.
            bottomSheetController?.updateTitle()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only scroll's flag is saved, because initViews, appear and leave always set both views
        // to the same value.
        outState.putBoolean("isNestedScrollingEnabled", scroll.isNestedScrollingEnabled)
    }

    override fun canFinish(): Boolean {
        return true
    }

    override fun showDivider(): Boolean {
        return true
    }

    override fun onActionHappened(action: String, data: Bundle) {
        // Deletion publishes the action and then hides this sheet; show on map becomes a map
        // action rather than a publish; every other action is published unchanged.
        when (action) {
            "action_on_x_point_deleted" -> {
                bottomSheetController?.publish(action, data)
                bottomSheetController?.hideFragment()
            }
            "action_on_show_on_map" -> bottomSheetController?.executeMapAction(MapActions.SHOW_ON_MAP, data)
            else -> bottomSheetController?.publish(action, data)
        }
    }

    override fun onDestroy() {
        // Cancels a delayed fill that is still pending so it cannot run after the fragment is
        // destroyed.
        handler.removeCallbacks(runnableFillXPointDetails)
        super.onDestroy()
    }

    override fun getTitle(): String? {
        return detailsTitle
    }

    /**
     * Enables nested scrolling on both scrollable views; leave disables it on both again.
     */
    override fun appear() {
        scroll.isNestedScrollingEnabled = true
        horizontalImages.isNestedScrollingEnabled = true
    }

    override fun leave() {
        scroll.isNestedScrollingEnabled = false
        horizontalImages.isNestedScrollingEnabled = false
    }

    /**
     * postDelayed does not replace an earlier post, so two calls schedule two fills.
     */
    override fun onBottomSheetReady() {
        // Details are filled a little later so the sheet animation is not disturbed
        handler.postDelayed(runnableFillXPointDetails, 300)
    }

    /**
     * openChat and openProfile both create a new sheet fragment, hand it the given arguments, and
     * ask the controller to show it.
     */
    override fun openChat(args: Bundle) {
        val businessChatFragment = BusinessChatBottomSheetFragment()
        businessChatFragment.arguments = args
        bottomSheetController?.showFragment(businessChatFragment)
    }

    override fun openProfile(args: Bundle) {
        val profileContactBottomFragment = ProfileContactBottomFragment()
        profileContactBottomFragment.arguments = args
        bottomSheetController?.showFragment(profileContactBottomFragment)
    }

    private fun fillXPointDelayed() {
        // isReady becomes true even when xPointDetails is null and nothing is filled.
        isReady = true
        xPointDetails?.let { this.fillXPointDetails(it) }
    }

    override fun caught(action: String, data: Bundle?) {
    }

    companion object {
        /**
         * Only non-null identifiers go into the arguments bundle, while the category is always
         * stored; for example, passing only xPointId and a category gives a bundle with two keys.
         */
        fun newInstance(xPointId: String? = null, xPointDetails: XPointDetails? = null,
                        tileInfo: XPointTileInfo? = null, xPointShort: XPoint? = null,
                        xPointCategory: String): HelpRequestIncidentDetailsBottomFragment {
            val helpRequestDetailsBottomFragment = HelpRequestIncidentDetailsBottomFragment()
            val args = Bundle()
            xPointId?.let {
                args.putString("key_x_point_id", it)
            }
            xPointDetails?.let {
                args.putParcelable("key_x_point_details", it)
            }
            tileInfo?.let {
                args.putParcelable("key_tile_info", it)
            }
            xPointShort?.let {
                args.putParcelable("key_x_point_short", it)
            }

            args.putString("key_x_point_category", xPointCategory)
            helpRequestDetailsBottomFragment.arguments = args
            return helpRequestDetailsBottomFragment
        }
    }
}
