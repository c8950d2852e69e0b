/*
 * Shows an event's details inside a bottom sheet and sends navigation through the parent fragment.
 * onAttach keeps the parent as the controller only when it implements BottomSheetController. Every
 * later showFragment, hideFragment, publish, map action or title refresh goes through that
 * controller, so each one does nothing when the parent is not a controller. appear and leave
 * switch the scroll view's nested scrolling on and off, and the saved-state bundle keeps that flag
 * across recreation.
 */
package events.event_details

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.widget.NestedScrollView
import entities.data.applications.EventDetailsCorrect
import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.SupportBottomSheet
import fragments.profile.ProfileContactBottomFragment
import map.MapActions
import eltavex.fragments.profile.MeOnMapProfileUserFragment
import net.talrolor.xmap.R
import zenrolor.enums.XPointCategory
import zenrolor.fragments.beam.BeamFragment
import zenrolor.fragments.xpoint_details.HelpRequestIncidentDetailsBottomFragment
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragment

class EventDetailsBottomSheetFragment : EventDetailsBase(), SupportBottomSheet {

    private var bottomSheetController: BottomSheetController? = null
    private var scrollView: NestedScrollView? = null
    private var titleText: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentFragment?.let {
            if (it is BottomSheetController) {
                bottomSheetController = it
            }
        }
    }

    override fun initViews(rootView: View, savedInstanceState: Bundle?) {
        super.initViews(rootView, savedInstanceState)
        // Sets the bottom padding to the bottom_sheet_margin_top dimension, which getDimension
        // returns in pixels and toInt truncates.
        rootView.setPadding(0, 0, 0,
                            resources.getDimension(R.dimen.bottom_sheet_margin_top).toInt())
        scrollView = rootView.findViewById(R.id.scroll_view)
        // Nested scrolling is on unless the saved bundle holds false; with no saved state or no
        // key it stays on.
        scrollView?.isNestedScrollingEnabled =
            savedInstanceState?.getBoolean("isNestedScrollingEnabled", true) ?: true

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        scrollView?.let {
            outState.putBoolean("isNestedScrollingEnabled", it.isNestedScrollingEnabled)
        }
    }

    /**
     * The title is cached first so that the controller's refresh can read it back through
     * getTitle.
     */
    override fun updateTitle(title: String) {
        titleText = title
        bottomSheetController?.updateTitle()
    }

    /**
     * Actions from other fragments are ignored here.
     */
    override fun caught(action: String, data: Bundle?) {}

    override fun onActionHappened(action: String, data: Bundle?) {
        // A deleted event is published to the controller before the sheet is hidden.
        if (action == "action_on_event_deleted") {
            bottomSheetController?.publish(action, data)
            bottomSheetController?.hideFragment()
        } else if (action == "action_on_show_on_map") {
            // Without a bundle the map has nothing to show, so the action is dropped.
            if (data == null) return
            bottomSheetController?.executeMapAction(MapActions.SHOW_ON_MAP, data)
        } else if (((action == "action_on_attach_event_created")
                    || (action == "action_on_x_point_created")) && isFromEventsFragment) {
            // Open the details sheet matching the parent type of the created point
            var bottomSheetToShow: SupportBottomSheet
            // A missing id becomes an empty string rather than null.
            val xPointId = data?.getString("keyXPointId") ?: ""
            val parentType = data?.getString("keyParentType")
            // A null or unrecognised parent type falls to the last branch, which opens the generic
            // point sheet with zoom_to_location set.
            bottomSheetToShow = if (parentType == XPointCategory.ELTAVEX.str) {
                MeOnMapProfileUserFragment.newInstance(xPointId)
            } else if (parentType == XPointCategory.HELP_REQUEST.str
                || parentType == XPointCategory.INCIDENT.str
            ) {
                HelpRequestIncidentDetailsBottomFragment.newInstance(xPointId,
                                                                     xPointCategory =
                                                                     parentType)
            } else {
                val args = Bundle().also {
                    it.putString("keyXPointId", xPointId)
                    it.putBoolean("key_zoom_to_location", true)
                }
                XPointDetailsBottomFragment().also {
                    it.arguments = args
                }
            }
            bottomSheetController?.apply {
                showFragment(bottomSheetToShow, true)
            }
        } else {
            // Every other action is forwarded, including created-point actions when
            // isFromEventsFragment is false.
            bottomSheetController?.publish(action, data)
        }
    }

    override fun getTitle(): String? = titleText

    /**
     * appear and leave toggle nested scrolling so that only the visible sheet takes nested scroll
     * gestures.
     */
    override fun appear() {
        scrollView?.isNestedScrollingEnabled = true
    }

    override fun leave() {
        scrollView?.isNestedScrollingEnabled = false
    }

    override fun openProfile(data: Bundle) {
        val contactFragment = ProfileContactBottomFragment().also {
            it.arguments = data
        }
        bottomSheetController?.let {
            it.showFragment(contactFragment)
        }
    }

    override fun canFinish(): Boolean = true

    override fun showDivider(): Boolean = false

    override fun beam() {
        // The event is shown on the map before the beam sheet opens. If eventDetails is null, the
        // beam sheet gets a null event id.
        showOnMap(false)
        val args = Bundle().apply {
            putString("keyEventId", eventDetails?.id)
        }
        val beamFragment = BeamFragment().also {
            it.arguments = args
        }
        bottomSheetController?.let {
            it.showFragment(beamFragment)
        }
    }
}
