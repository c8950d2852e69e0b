/*
 * Shows the event list inside a parent fragment that acts as its BottomSheetController. It builds
 * the title from the event type and opens details as another sheet through that controller. Nested
 * scrolling on the list is turned on by appear, turned off by leave, and saved across recreation.
 * If the parent is not a controller, title refreshes and detail opening do nothing.
 */
package events.show_more_events

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import events.event_details.EventDetailsBottomSheetFragment

import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.SupportBottomSheet

import net.talrolor.xmap.R

class ShowMoreEventsBottomSheetFragment : ShowMoreEventsBase(), SupportBottomSheet {

    private var bottomSheetController: BottomSheetController? = null
    private var title: String? = null
    /**
     * This holds the same view that the base class looks up separately into its own private field.
     */
    private var recyclerView: RecyclerView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        // Only the parent fragment is checked, not the activity.
        if (parent is BottomSheetController) bottomSheetController = parent
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        recyclerView?.let {
            // The saved flag is read back in initViews, which defaults to true.
            outState.putBoolean("isNestedScrollingEnabled", it.isNestedScrollingEnabled)
        }
    }

    override fun initViews(rootView: View, savedInstanceState: Bundle?) {
        super.initViews(rootView, savedInstanceState)
        recyclerView = rootView.findViewById(R.id.recyclerView)
        // Bottom padding is set to the bottom_sheet_margin_top dimension.
        rootView.setPadding(
            0, 0, 0,
            resources.getDimension(R.dimen.bottom_sheet_margin_top).toInt()
        )

        recyclerView?.isNestedScrollingEnabled =
            savedInstanceState?.getBoolean("isNestedScrollingEnabled", true) ?: true
    }

    override fun updateTitle() {
        val titleResourceId =
            when (typeEvent) {
                TYPE_UPCOMING -> R.string.title_upcoming_events
                TYPE_CURRENT -> R.string.title_current_events
                TYPE_PAST -> R.string.title_past_events
                else -> R.string.title_events
            }

        title = getString(titleResourceId)
        // The controller is told to refresh and reads the new text back through getTitle.
        bottomSheetController?.updateTitle()
    }

    override fun openEventDetails(data: Bundle) {
        val details = EventDetailsBottomSheetFragment()
        details.arguments = data
        bottomSheetController?.also {
            it.showFragment(details)
        }
    }

    override fun getTitle(): String? {
        return title
    }

    override fun appear() {
        recyclerView?.isNestedScrollingEnabled = true
    }

    override fun leave() {
        recyclerView?.isNestedScrollingEnabled = false
    }

    override fun canFinish(): Boolean {
        return true
    }

    override fun showDivider(): Boolean {
        return true
    }
}
