/*
 * Shows one status category of events in a RecyclerView, with an overlay for the loading and empty
 * states. The parent drives it: loading() clears the list and shows the spinner, populate()
 * supplies results, and caught() removes a deleted event by re-populating a filtered copy of
 * dataSource. Row taps reach the fragment through a PublishSubject handed to the Adapter, and each
 * selection becomes a details bottom sheet passed to the EventsController. Nested scrolling is
 * switched as the tab is shown or left, and is kept across recreation through the saved state.
 */
package events

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import entities.enums.EnumStatusEvents
import events.event_details.EventDetailsBottomSheetFragment
import events.model.EventPresenter
import fragments.bottom.contracts.SupportBottomSheet
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import net.talrolor.xmap.R
import utils.putEnum

class EventsTabFragment : Fragment(), SupportBottomSheet {
    var recyclerView: RecyclerView? = null
    private var dataSource: List<EventPresenter>? = null
    private var progressLayout: View? = null
    private var message: MaterialTextView? = null
    private var progress: ContentLoadingProgressBar? = null
    private var disposable: Disposable? = null
    private var adapter: Adapter? = null
    private var eventsController: EventsController? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a parent of type EventsMainFragment is kept as the controller; under any other
        // parent it stays null and onEventSelected drops selections.
        if (parentFragment is EventsMainFragment) eventsController =
            (parentFragment as EventsMainFragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = inflater.inflate(R.layout.layout_events_tab, container, false)
        recyclerView = layout.findViewById(R.id.recyclerView)

        // the type is stored as its ordinal
        val args = arguments
        // No arguments give a null type, which leaves nested scrolling off; a negative stored
        // value falls back to UPCOMING instead of indexing values().
        val type: EnumStatusEvents? = if (args != null) {
            val ordinal = args.getInt(ARGS_TYPE)
            if (ordinal >= 0) EnumStatusEvents.values()[ordinal] else EnumStatusEvents.UPCOMING
        } else null
        // Only the UPCOMING tab starts with nested scrolling on; a value written by
        // onSaveInstanceState overrides this default after recreation.
        var isNestedScrollingEnabled = type == EnumStatusEvents.UPCOMING
        if (savedInstanceState != null) isNestedScrollingEnabled =
            savedInstanceState.getBoolean(KEY_IS_NESTED_SCROLLING_ENABLED, isNestedScrollingEnabled)
        recyclerView?.isNestedScrollingEnabled = isNestedScrollingEnabled

        progressLayout = layout.findViewById(R.id.progressLayout)
        message = layout.findViewById(mlib.R.id.message)
        progress = layout.findViewById(net.talrolor.calldoctors.R.id.progress)

        val subject = PublishSubject.create<EventPresenter>()
        // Each row click the Adapter emits on the subject opens the details sheet, and errors are
        // only printed; the subscription is released in onDestroy.
        disposable = subject.subscribe(
            { eventPresenter -> onEventSelected(eventPresenter) }
        ) { error -> onError(error) }
        val context = requireContext()
        adapter = Adapter(context, subject)
        recyclerView?.run {
            adapter = this@EventsTabFragment.adapter
            layoutManager = LinearLayoutManager(layout.getContext())
        }
        return layout
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (recyclerView != null) outState.putBoolean(
            KEY_IS_NESTED_SCROLLING_ENABLED,
            recyclerView!!.isNestedScrollingEnabled
        )
    }

    override fun onDestroy() {
        if (disposable != null) disposable!!.dispose()
        super.onDestroy()
    }

    private fun onEventSelected(eventPresenter: EventPresenter) {
        val arguments = Bundle()
        arguments.putParcelable("eventDetails", eventPresenter.event)
        arguments.putBoolean("key_from_events", true)
        val fragment = EventDetailsBottomSheetFragment()
        fragment.setArguments(arguments)
        if (eventsController != null) eventsController!!.onSelected(fragment)
    }

    private fun onError(error: Throwable) {
        error.printStackTrace()
    }

    fun loading() {
        // Submitting an empty list clears the old rows while the overlay shows the spinner and the
        // fetching message.
        dataSource = ArrayList()
        adapter?.submitList(dataSource)
        progressLayout?.visibility = View.VISIBLE
        progress?.visibility = View.VISIBLE
        message?.text = getString(R.string.getting_events)
    }

    fun populate(dataSource: List<EventPresenter>?) {
        this.dataSource = dataSource
        // Null and empty results both show the overlay with the no-events message and no spinner,
        // while any rows hide the overlay; the adapter still receives the list as given, null
        // included.
        if (dataSource == null || dataSource.isEmpty()) {
            progressLayout?.visibility = View.VISIBLE
            progress?.visibility = View.GONE
            message?.text = getString(R.string.no_events_yet)
        } else progressLayout?.visibility = View.GONE
        adapter?.submitList(dataSource)
    }

    /**
     * appear/leave and tabSelected/tabUnselected toggle nested scrolling the same way, so it is on
     * only while this tab is shown.
     */
    override fun appear() {
        if (recyclerView != null) recyclerView!!.isNestedScrollingEnabled = true
    }

    override fun leave() {
        if (recyclerView != null) recyclerView!!.isNestedScrollingEnabled = false
    }

    override fun showDivider(): Boolean {
        return true
    }

    override fun caught(action: String, data: Bundle?) {
        // Rebuilds the list without events whose id equals keyEventId: three events with one match
        // re-populate as two, and removing the last one shows the empty message; with no
        // dataSource it populates null.
        if (action == "action_on_event_deleted") {
            val id = data?.getString("keyEventId")
            populate(if (dataSource == null) null else dataSource!!
                    .filter { eventPresenter -> (eventPresenter.event.id != id) })
        }
    }

    fun tabSelected() {
        if (recyclerView != null) recyclerView!!.isNestedScrollingEnabled = true
        view?.requestLayout()
    }

    fun tabUnselected() {
        if (recyclerView != null) recyclerView!!.isNestedScrollingEnabled = false
    }

    override fun getTitle(): String? {
        return null
    }

    override fun canFinish(): Boolean {
        return true
    }

    companion object {
        private const val ARGS_TYPE = "type"
        private const val KEY_IS_NESTED_SCROLLING_ENABLED = "isNestedScrollingEnabled"

        /**
         * Stores the type with putEnum under ARGS_TYPE, which onCreateView reads back as an
         * ordinal.
         */
        fun newInstance(type: EnumStatusEvents): EventsTabFragment {
            val fragment = EventsTabFragment()
            val arguments = Bundle()
            arguments.putEnum(ARGS_TYPE, type)
            fragment.setArguments(arguments)
            return fragment
        }
    }
}
