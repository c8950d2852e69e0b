/*
 * Hosts a three-tab ViewPager of event lists (upcoming, current, past) and fills the tabs from two
 * network calls that are zipped together. onCreateView builds or recovers the tab fragments,
 * attaches the adapter and tab listeners, reads the access token and calls refresh. refresh marks
 * each tab as loading, posts the same paging body to both endpoints, merges the two lists in
 * joinDataSource and hands the three sorted groups to the tabs by index. The dataSource list is
 * shared by the adapter, refresh, the result handlers and the page listener, so its order must
 * match the tab order. Only the latest subscription is kept, and it is disposed on the next
 * refresh or when the view is destroyed.
 */
package events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import entities.data.applications.EventDetailsCorrect
import entities.enums.EnumStatusEvents

import events.model.EventPresenter
import events.model.Events

import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.SupportBottomSheet

import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.lang.reflect.Type
import java.net.UnknownHostException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody

import utils.Preference
import utils.Repository
import utils.RxHelper
import utils.Utils

class EventsMainFragment : Fragment(), SupportBottomSheet, EventsController, ViewPager.OnPageChangeListener {

    /**
     * Tab fragments in pager order: index 0 is upcoming, 1 is current and 2 is past, and
     * joinDataSourceSuccess relies on these indices.
     */
    private val dataSource = mutableListOf<EventsTabFragment>()
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private var disposable : Disposable? = null
    /**
     * Read in onCreateView before refresh runs, and sent as "appnettoken <token>" in the auth
     * header of both requests.
     */
    private var accessToken = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.layout_events_main, container, false)

        tabLayout = layout.findViewById(R.id.tabLayout)
        viewPager = layout.findViewById(R.id.viewPager)

        // Must run before the adapter is set, because getItem and getCount read dataSource
        // directly.
        setDataSource(savedInstanceState)
        viewPager.adapter = SectionsPagerAdapter(childFragmentManager)
        // With three pages, a limit of 2 keeps every tab fragment attached, so populate reaches
        // views in all of them.
        viewPager.offscreenPageLimit = 2

        accessToken = Preference.getAccessToken(layout.context)
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))

        // Comes after the token read, so the requests do not carry the empty initial token.
        refresh()
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registers this fragment as a page listener on a later message-loop turn, after the view
        // is attached, instead of during view creation.
        view.post { viewPager.addOnPageChangeListener(this) }
    }

    override fun onDestroyView() {
        // Stops a pending zip from calling populate on tabs after the view is gone.
        disposable?.dispose()
        disposable = null
        super.onDestroyView()
    }

    /** After a state restore, reuses the tab fragments the ViewPager has re-attached by their switcher tags. */
    private fun setDataSource(savedInstanceState: Bundle?) {
        val newDataSource: List<EventsTabFragment>

        if (savedInstanceState == null) {
            newDataSource = listOf(
                EventsTabFragment.newInstance(EnumStatusEvents.UPCOMING),
                EventsTabFragment.newInstance(EnumStatusEvents.CURRENT),
                EventsTabFragment.newInstance(EnumStatusEvents.PAST)
            )
        } else {
            // Looks up the fragments the adapter restored under its default
            // "android:switcher:<pager id>:<position>" tags, and the cast requires each tag to
            // resolve to an EventsTabFragment.
            val tab1 = childFragmentManager.findFragmentByTag("android:switcher:${viewPager.id}:0") as EventsTabFragment
            val tab2 = childFragmentManager.findFragmentByTag("android:switcher:${viewPager.id}:1") as EventsTabFragment
            val tab3 = childFragmentManager.findFragmentByTag("android:switcher:${viewPager.id}:2") as EventsTabFragment

            newDataSource = listOf(tab1, tab2, tab3)
        }

        // Clearing and refilling keeps the same list instance the adapter reads from.
        dataSource.clear()
        dataSource.addAll(newDataSource)
    }

    override fun refresh() {
        for (fragment in dataSource) fragment.loading()

        // The adapter is registered for the raw List type. It takes the "pageData" member of the
        // response object and deserializes that with a plain Gson for the requested type, so
        // {"pageData":[...]} yields just the array's elements.
        val gsonUpcoming = GsonBuilder().registerTypeAdapter(List::class.java,

           JsonDeserializer<List<EventDetailsCorrect>> { json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext? ->
                val json = json?.asJsonObject?.get("pageData")
                Gson().fromJson(json, typeOfT)
            }
        ).create()

        // Applies the same "pageData" unwrapping to the additional-info response.
        val gsonAdditional = GsonBuilder().registerTypeAdapter(List::class.java, JsonDeserializer<List<EventAdditionalInfo>>{

                json, typeOfT, context ->
            val json = json?.asJsonObject?.get("pageData")
            Gson().fromJson(json, typeOfT)

        }).create()

        val paramsMap = mutableMapOf<String, Any>()
        // Page 1 with a page size of 100000 asks for all events in a single page.
        paramsMap["pageNumber"] = 1
        paramsMap["pageSize"] = 100000

        val json = Gson().toJson(paramsMap)
        val body = RequestBody.create( MediaType.parse("application/json"), json)

        val singleUpcoming = Repository.MyArea.createInstance(gsonUpcoming).loadEventsBasicInfo("appnettoken $accessToken", body)
        val singleAdditional = Repository.MyArea.createInstance(gsonAdditional).loadEventsAdditionalInfo("appnettoken $accessToken", body)

        // zip emits only after both requests succeed, and the error consumer receives the first
        // failure, so no partial merge reaches the tabs.
        val disposable = Single.zip(

            singleUpcoming, singleAdditional
        ) { data1, data2-> joinDataSource(data1, data2) }.compose(RxHelper().singleTransformer())

            .subscribe(Consumer { joinDataSourceSuccess(it) }, Consumer { joinDataSourceError(it) })

        // The previous request is disposed before the new one is stored, so only the latest
        // refresh delivers results.
        this.disposable?.dispose()
        this.disposable = disposable
    }

    override fun onSelected(sheet: SupportBottomSheet) {
        val parent = parentFragment
        // Forwarded only when the parent is a BottomSheetController; otherwise the selection is
        // dropped.
        if (parent is BottomSheetController) parent.showFragment(sheet)
    }

    private fun joinDataSource(dataCarousel: List<EventDetailsCorrect>, dataAdditional: List<EventAdditionalInfo>): Events {
        val events = dataCarousel.map { EventPresenter(it) }
        // Location is the Title of the first additional record whose id equals the event's
        // parentId, or null when none matches.
        for (event in events) event.location = dataAdditional.firstOrNull { it.id == event.event.parentId }?.Title

        // A 'T' separator is replaced with a space before parsing, and DateFormat.parse reads only
        // the leading text it needs, so trailing seconds or zones are ignored.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT)

        for (event in events) {
            val dirtyStartEnd = Utils.getStartEndEvent(event.event)
            val rawStart = dirtyStartEnd.first
            val rawEnd = dirtyStartEnd.second

            // Events missing a start or end keep their default status and date.
            if (rawStart.isNullOrEmpty() || rawEnd.isNullOrEmpty()) continue

            event.status = Utils.getEventStatus(rawStart, rawEnd)

            var date: Date? = null
            // On a ParseException the date stays null and event.date is left unchanged.
            try {
                date = sdf.parse(rawStart.replace("T", " "))
            } catch (e: ParseException) {
                // ignore
            }

            if (date != null) {
                val calendar = Calendar.getInstance()
                calendar.time = date
                event.date = calendar.timeInMillis
            }
        }

        // FUTURE is grouped with UPCOMING, and ascending date puts the soonest event first.
        val upcoming = events
            .filter { it.status == EnumStatusEvents.UPCOMING || it.status == EnumStatusEvents.FUTURE }
            .sortedBy { it.date }

        val current = events.filter { it.status == EnumStatusEvents.CURRENT }.sortedBy { it.date }

        // Past events are sorted newest first.
        val past = events.filter { it.status == EnumStatusEvents.PAST }.sortedByDescending { it.date }

        return Events(upcoming, current, past)
    }

    private fun joinDataSourceError(error: Throwable) {
        // Every tab gets null, which ends its loading state even though no data arrived.
        for (fragment in dataSource) fragment.populate(null) // in case of throw, return data = null
        // Only an unknown-host failure shows a snackbar, and only while the view still exists;
        // other errors are just printed.
        if (error is UnknownHostException) {
            val v = view
            if (v != null) {
                Snackbar.make(v, R.string.no_network_connection, Snackbar.LENGTH_SHORT).show()
            }
        } else {
            error.printStackTrace()
        }
    }

    private fun joinDataSourceSuccess(events: Events) {
        // The fixed indices follow the order set in setDataSource.
        dataSource[0].populate(events.upcoming)
        dataSource[1].populate(events.current)
        dataSource[2].populate(events.past)
    }

    override fun appear() {
        getSelectedFragment()?.appear()
    }

    override fun leave() {
        getSelectedFragment()?.leave()
    }

    override fun caught(action: String, data: Bundle?) {
        // The three create and edit actions reload every tab. Any other action goes only to the
        // visible tab.
        when (action) {
            "action_on_x_point_created",
            "action_on_attach_event_created",
            "action_on_event_edited" -> {
                refresh()
            }
            else -> {
                getSelectedFragment()?.caught(action, data)
            }
        }
    }

    /**
     * Only the current page is resumed; the other pages are capped at STARTED.
     */
    private inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Returns the existing instance rather than creating one, so the adapter and dataSource
         * share the same fragments.
         */
        override fun getItem(pos: Int): EventsTabFragment = dataSource[pos]
        override fun getCount() = dataSource.size
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Every tab is notified, so exactly the tab at position is marked selected.
     */
    override fun onPageSelected(position: Int) {
        for ((index, fragment) in dataSource.withIndex()) {
            if (index == position) fragment.tabSelected() else fragment.tabUnselected()
        }
    }

    /**
     * Any exception, such as the lateinit viewPager not yet being set or a missing adapter, yields
     * null, so callers skip the call.
     */
    private fun getSelectedFragment(): EventsTabFragment? {
        return try {
            (viewPager.adapter as SectionsPagerAdapter).getItem(viewPager.currentItem)
        } catch (e: java.lang.Exception) {
            null
        }
    }

    override fun canFinish() = true
    override fun getTitle() = "My Events"
    override fun showDivider() = false
}
