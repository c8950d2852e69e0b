/*
 * Shows the events under one parent, fetched from the repository in a single request and sorted by
 * the start of each event's first UTC interval. onCreateView reads the type, parent id and address
 * from the arguments, lets subclasses adjust the root view and title, and wires the adapter to the
 * shared arrayEvents list. It requests page 1 only when both type and parent id are set. The
 * response replaces arrayEvents, and taps flow through a PublishSubject into pushEventDetails,
 * which hands a bundle to the subclass's openEventDetails. Deletion notices arriving through
 * caught remove the matching event locally, and every subscription is cleared in onDestroyView.
 */
package events.show_more_events

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textview.MaterialTextView
import com.google.gson.JsonObject

import entities.adapters.EventsListAdapter
import entities.data.applications.EventDetailsCorrect
import entities.data.applications.EventListDetails

import events.model.EventPresenter

import fragments.BaseFragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody

import utils.Repository
import utils.RxHelper

import zenrolor.interfaces.IOnActionHappened

abstract class ShowMoreEventsBase : BaseFragment(), IOnActionHappened {

    lateinit var adapter: EventsListAdapter
    val disposables = CompositeDisposable()
    var typeEvent = ""
    var parentId = ""
    private var parentAddress = ""
    /**
     * The adapter is given this same instance, so every update clears and refills it in place and
     * then notifies the adapter.
     */
    private val arrayEvents = ArrayList<EventDetailsCorrect>()

    private var recyclerView: RecyclerView? = null
    private var noEvents: MaterialTextView? = null

    private var pageToLoad = 1

    companion object {
        const val KEY_PARENT_ID = "parent_id"
        const val KEY_TYPE_EVENT = "type_events"
        /**
         * These values are sent as the selector to getEventsByParent and also pick the sort order
         * in onSuccess: upcoming is ascending, all others are descending.
         */
        const val TYPE_UPCOMING = "upcomingbyparent"
        const val TYPE_CURRENT = "currentbyparent"
        const val TYPE_PAST = "pastbyparent"
        const val keyParentAddress = "parentAddress"
        const val PAGE_SIZE = 100000
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_show_more_events, container, false)
        // initViews runs before the arguments are read, so an override cannot rely on typeEvent;
        // updateTitle runs after, so it can.
        initViews(view, savedInstanceState)
        arguments?.let {
            typeEvent = it.getString(KEY_TYPE_EVENT, "")
            parentId = it.getString(KEY_PARENT_ID, "")
            parentAddress = it.getString(keyParentAddress, "")
        }
        updateTitle()
        recyclerView = view.findViewById(R.id.recyclerView)
        noEvents = view.findViewById(R.id.txt_view_no_events)
        initRecyclerView(context = view.context)

        // If either value is missing, no request is made and the list stays empty.
        if (typeEvent.isNotEmpty() && parentId.isNotEmpty()) {
            loadPage(pageToLoad)
        }
        return view
    }

    override fun onDestroyView() {
        // clear rather than dispose, so the same CompositeDisposable still accepts subscriptions
        // if the view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    override fun caught(action: String, data: Bundle?) {
        when (action) {
            "action_on_event_deleted" -> {
                val id = data?.getString("keyEventId")
                if (id.isNullOrEmpty()) return
                onEventDeleted(id)
            }
        }

    }

    private fun initRecyclerView(context: Context) {
        val clickListener = PublishSubject.create<EventDetailsCorrect>()
        val clickDispose = clickListener.subscribe(
            ::pushEventDetails,
            ::onError
        )
        disposables.add(clickDispose)
        adapter = EventsListAdapter(clickListener, arrayEvents)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.setHasFixedSize(true)
    }

    private fun loadPage(pageNumber: Int) {
        val json = JsonObject().apply {
            addProperty("parentid", parentId)
            addProperty("pagesize", PAGE_SIZE)
            addProperty("pagenumber", pageNumber)
        }
        // For parent "42" the body is {"parentid":"42","pagesize":100000,"pagenumber":1}.
        val requestBody = RequestBody.create(
            MediaType.parse("application/json"),
            json.toString()
        )
        val singleResult = Repository.MyArea.getInstance()
            .getEventsByParent(typeEvent, requestBody)
            .compose(RxHelper().singleTransformer())
        val singleResultDispose = singleResult.subscribe(
            { requestResult: EventListDetails ->
                onSuccess(requestResult)
            },
            { error: Throwable ->
                onError(error)
            }
        )
        disposables.add(singleResultDispose)
    }

    @SuppressLint("SimpleDateFormat")
    private fun onSuccess(requestResult: EventListDetails) {
        // Clearing first means an empty response leaves an empty list with the no-events label
        // shown.
        arrayEvents.clear()
        val result = requestResult.pageData.orEmpty().toMutableList()
        if (result.isEmpty()) {
            adapter.notifyDataSetChanged()
            noEvents?.visibility = View.VISIBLE
            return
        }
        noEvents?.visibility = View.GONE

        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT)
        format.timeZone = TimeZone.getTimeZone("UTC")
        val eventPresenterList = mutableListOf<EventPresenter>()
        // An event is dropped without notice if it has no first interval, a blank start or end, or
        // a start that fails to parse.
        result.forEachIndexed { index, it ->
            val firstUtc = it.utcIntervals?.getOrNull(0) ?: return@forEachIndexed
            val start = firstUtc.start
            val end = firstUtc.end

            if (start.isNullOrEmpty() || end.isNullOrEmpty()) {
                return@forEachIndexed
            }

            var startDate: Date? = null
            try {
                // "T" becomes a space to fit the pattern; parse(String) need not consume the whole
                // string, so trailing text after the minutes, such as seconds, is ignored.
                startDate = format.parse(start.replace("T", " "))
            } catch (exception: ParseException) {
                //Ignored
            }

            if (startDate != null) {
                // The Calendar round trip yields the same epoch millis as startDate.
                val calendar = Calendar.getInstance()
                calendar.time = startDate

                val wrapper = EventPresenter(it).apply {
                    date = calendar.timeInMillis
                }

                eventPresenterList.add(wrapper)
            }
        }

        // Upcoming lists show the earliest first, current and past the latest first; both sorts
        // are stable, so equal times keep the response order.
        val sortedEventPresenters = if (typeEvent == TYPE_UPCOMING) {
            eventPresenterList.sortedBy { it.date }
        } else {
            eventPresenterList.sortedByDescending { it.date }
        }

        val eventList = sortedEventPresenters.map { it.event }
        arrayEvents.clear()
        arrayEvents.addAll(eventList)
        adapter.notifyDataSetChanged()
    }

    /**
     * This also handles errors from the click stream. The label appears only when nothing is
     * listed; otherwise it is hidden with INVISIBLE.
     */
    private fun onError(error: Throwable) {
        error.printStackTrace()
        if (arrayEvents.isEmpty()) {
            noEvents?.visibility = View.VISIBLE
        } else noEvents?.visibility = View.INVISIBLE
    }

    /**
     * A null event is ignored.
     */
    private fun pushEventDetails(eventDetailsCorrect: EventDetailsCorrect?) {
        eventDetailsCorrect?.let { event ->
            val detailsBundle = Bundle()
            detailsBundle.putString(keyParentAddress, parentAddress)
            detailsBundle.putParcelable("eventDetails", event)
            openEventDetails(detailsBundle)
        }
    }


    /**
     * The filter builds a new list that is copied back into the same instance. Every entry with
     * the matching id is removed.
     */
    private fun onEventDeleted(eventId: String) {
        arrayEvents.filter { it.id != eventId }
            .also {
                arrayEvents.clear()
                arrayEvents.addAll(it)
            }
        adapter.notifyDataSetChanged()
        if (arrayEvents.isEmpty()) {
            noEvents?.visibility = View.VISIBLE
        } else noEvents?.visibility = View.GONE
    }

    /**
     * A clickable root consumes touches so they do not reach views behind this fragment, and the
     * white background makes it opaque.
     */
    open fun initViews(rootView: View, savedInstanceState: Bundle?) {
        rootView.apply {
            isClickable = true
            isFocusable = true
            setBackgroundColor(Color.WHITE)
        }
    }

    abstract fun openEventDetails(data: Bundle)

    /**
     * Called once from onCreateView, after the arguments are read.
     */
    open fun updateTitle() {}
}
