/*
 * Shows a search panel that slides in and lists stored recent searches while the field is empty.
 * Once typing pauses for 500 ms, it posts the query with the map center and bounds to a
 * suggestions endpoint. Results are split so items typed "geofeature" fill a second titled list
 * and the rest fill the main list. Both adapters publish row clicks and sponsored impressions
 * through subjects the fragment subscribes to: clicks are saved to a capped history in preferences
 * and handed to the parent SuggestionOwner, and sponsored URLs receive a POST of the device id.
 * Every subscription and lookup lives in one CompositeDisposable that is disposed in onDestroy.
 */
package search

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.mapbox.mapboxsdk.geometry.LatLng

import contracts.common.find.SuggestionOwner

import core.MyArea

import entities.data.applications.BusinessSuggestion

import extensions.getResIdIconByXPointType

import fragments.BaseFragment

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

import java.io.IOException
import java.util.Locale

import net.talrolor.xmap.R

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import utils.Preference
import utils.Repository
import utils.RxHelper
import utils.Utils

import zenrolor.enums.XPointCategory

/**
 * Implements the editor-action and text-watcher interfaces itself, so the IME action key and every
 * edit of searchBar call straight into this class.
 */
class SuggestionFragment : BaseFragment(), TextView.OnEditorActionListener, TextWatcher {

    private lateinit var homeAsUpIndicator: AppCompatImageView
    private lateinit var cleanSearch: AppCompatImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var recyclerGeoView: RecyclerView
    private lateinit var titleGeo: MaterialTextView
    private lateinit var searchBarLayout: View
    private lateinit var searchBar: TextInputEditText
    private lateinit var suggestLinearLayout: View
    private lateinit var suggestionOwner: SuggestionOwner
    /**
     * These three bounds come from the arguments in onCreateView and may stay null;
     * getAdjustCoordinate turns a missing value into 0.0 before it is sent.
     */
    private var center: LatLng? = null
    private var  northeast:LatLng? = null
    private var  southwest:LatLng? = null



    /**
     * Holds both adapters' subscriptions and the current lookup; it is disposed once in onDestroy.
     */
    private val disposables = CompositeDisposable()
    /**
     * Tracked apart from the composite so a new keystroke or lookup can cancel only the request in
     * flight and keep the adapter subscriptions.
     */
    private var lookupDisposable: Disposable? = null
    /**
     * Built on the first promote call and reused for every later POST.
     */
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient()
    }
    companion object {
        const val keyQuery = "keyQuery"
        const val keyNorthEast = "keyNorthEast"
        const val keySouthWest = "keySouthWest"

        const val keyCenter = "keyCenter"
        const val keyIsFromVoice = "keyIsFromVoice"
        /**
         * Cap on stored history: addToSearchHistory drops the last stored entry once the list
         * reaches this size, before it prepends the new one.
         */
        const val maximItemInHistorySearch = 70
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The fragment must be attached as a child of a fragment implementing SuggestionOwner;
        // otherwise this cast throws.
        suggestionOwner = parentFragment as SuggestionOwner
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val query = arguments?.getString(keyQuery)
        center = arguments?.getParcelable(keyCenter)
        northeast = arguments?.getParcelable(keyNorthEast)
        southwest = arguments?.getParcelable(keySouthWest)

        val view = inflater.inflate(R.layout.suggestion_fragment, container, false)
        searchBarLayout = view.findViewById(R.id.searchBarLayout)
        searchBar = view.findViewById(net.talrolor.calldoctors.R.id.searchBar)
        homeAsUpIndicator = view.findViewById(R.id.homeAsUpIndicator)
        cleanSearch = view.findViewById(net.talrolor.calldoctors.R.id.cleanSearch)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerGeoView = view.findViewById(R.id.recyclerGeoView)
        titleGeo = view.findViewById(R.id.titleGeoText)
        suggestLinearLayout = view.findViewById(R.id.suggestLinearLayout)
        // The text is set before the watcher is added on the next lines, so the initial query does
        // not schedule a lookup; the first lookup runs when the slide-in animation ends.
        searchBar.setText(query)
        searchBar.setSelectAllOnFocus(true)
        searchBar.addTextChangedListener(this)
        searchBar.setOnEditorActionListener(this)
        // Returns the insets unchanged, so they are passed on rather than consumed here.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets -> insets }
        homeAsUpIndicator.setOnClickListener {
            ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)?.hideSoftInputFromWindow(searchBar.windowToken, 0)
            suggestionOwner.suggestionClose()
        }
        cleanSearch.setOnClickListener {
            searchBar.setText("")
        }

        // The main list starts with the stored history and recents = true, so each row gets the
        // search icon; it stays hidden until refresh makes it visible.
        val suggestions = Preference.getSearchSuggestions(view.context)
        val adapter = Adapter(suggestions, "", true)

        disposables.add(adapter.clickEvent.subscribe { onSuggestionSelected(it) })
        disposables.add(adapter.impressionEvent.subscribe { promote(it) })

        // The geo list starts empty and only fills when a server response holds "geofeature"
        // items.
        val adapter2 = Adapter(arrayOf(), "", true)

        disposables.add(adapter2.clickEvent.subscribe { onSuggestionSelected(it) })
        disposables.add(adapter2.impressionEvent.subscribe { promote(it) })

        recyclerGeoView.adapter = adapter2
        recyclerGeoView.setHasFixedSize(true)
        recyclerGeoView.layoutManager = LinearLayoutManager(context)
        recyclerGeoView.visibility = View.GONE
        titleGeo.visibility = View.GONE

        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.visibility = View.GONE




        // Loading suggestions, focusing the field and opening the keyboard all wait for
        // onAnimationEnd of the slide-in.
        startAnimation(R.anim.botton_top) {
            requestSuggestions()
            searchBar.requestFocus()
            val imm = ContextCompat.getSystemService(view.context, InputMethodManager::class.java) ?: return@startAnimation
            imm.toggleSoftInput(2, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }

        // Voice input also schedules a lookup after 500 ms; removing the runnable first keeps only
        // one pending post.
        if (arguments?.getBoolean(keyIsFromVoice) == true){
            handler.removeCallbacks(runnable)
            handler.postDelayed(runnable, 500)
        }

        // Only hides the clear button for empty text; for non-empty text it keeps the visibility
        // set in the layout until onTextChanged runs.
        if (searchBar.text?.isEmpty() == true){
            cleanSearch.visibility = View.GONE
        }

        // Pan mode holds only while this fragment lives; onDestroy switches the window back to
        // resize.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        searchBar.hint = getString(R.string.map_description, MyArea.applicationName.uppercase())
    }

    /**
     * Removing the pending runnable stops a delayed lookup after teardown, and disposing the
     * composite ends the adapter subscriptions and any lookup in flight.
     */
    override fun onDestroy() {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        handler.removeCallbacks(runnable)
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * action runs only from onAnimationEnd; start and repeat are ignored, so if the animation
     * never ends the action never runs.
     */
    private fun startAnimation(animationId: Int, action: () -> Unit) {
        val animation = AnimationUtils.loadAnimation(context, animationId)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                action()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        suggestLinearLayout.startAnimation(animation)
    }

    private fun hideKeyboard(context: Context) {
        ContextCompat.getSystemService(context, InputMethodManager::class.java)?.hideSoftInputFromWindow(searchBar.windowToken, 0)
    }

    /**
     * The sponsored click URL is reported first, even when the fragment is detached, then the
     * keyboard is hidden, history updated and the item handed on. Items with neither address nor
     * id are treated as plain text: the title is put back into the field (which schedules a fresh
     * lookup through the watcher) and sent to suggestionOne. Any other item goes whole to
     * suggestionTwo.
     */
    private fun onSuggestionSelected(suggestion: BusinessSuggestion) {
        suggestion.hotPointClickUrl?.also {
            promote(it)
        }

        val context = context ?: return
        hideKeyboard(context)

        addToSearchHistory(suggestion)

        if (suggestion.address == null && suggestion.id == null) {
            searchBar.setText(suggestion.title!!)
            suggestionOwner.suggestionOne(suggestion.title)
        }else{
            suggestionOwner.suggestionTwo(suggestion)
        }
    }

    /**
     * Saves a new list with the chosen suggestion first, followed by the earlier entries minus any
     * equal to it, so the newest stays on top with no duplicates. Example: stored [A, B, C],
     * choosing B saves [B, A, C]. With 70 stored and a new X, the 70th is dropped and 69 + X gives
     * 70.
     */
    private fun addToSearchHistory(suggestion: BusinessSuggestion){
        val context = context ?: return
        val suggestions = Preference.getSearchSuggestions(context).toMutableList()
        val searchHistoriesForSave = arrayListOf(suggestion)
        if (suggestions.size >= maximItemInHistorySearch)
            suggestions.removeAt(suggestions.size - 1)
        // ELTAVEX entries are de-duplicated by id, so an updated entry with the same id replaces
        // the old one. Other types are de-duplicated by equals further down.
        if (suggestion.businesstype == XPointCategory.ELTAVEX.str && suggestions.any { it.id == suggestion.id }){
            Log.i("tag_history", "before: " + suggestions.map { businessSuggestion -> businessSuggestion.id })
            suggestions.removeAll { a -> a.id == suggestion.id }
            Log.i("tag_history", "after: " + suggestions.map { businessSuggestion -> businessSuggestion.id })
        }
        // contains and filter rely on BusinessSuggestion equality, which decides what counts as a
        // duplicate for types other than the id case above.
        if (!suggestions.contains(suggestion))
            searchHistoriesForSave.addAll(suggestions)
        else{
            val listWithoutSuggestion = suggestions.filter { it != suggestion }
            searchHistoriesForSave.addAll(listWithoutSuggestion)
        }
        Preference.setSearchSuggestions(context, searchHistoriesForSave.toTypedArray())
    }

    /**
     * Sends {"deviceid": <device id>} as a JSON POST to the given URL on OkHttp's own threads; the
     * outcome is ignored. Without a context it returns before building the request.
     */
    private fun promote(url: String) {
        val context = context ?: return

        val deviceId = MyArea.applicationDeviceId()
        val json = Gson().toJson(mapOf("deviceid" to deviceId))
        val requestBody = RequestBody.create(MediaType.parse("application/json"), json)
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                // Closing the response releases its connection; the body is never read.
                response.close()
            }
        })
    }

    /**
     * Handles Done, Next and Search alike. Text that is empty after removing all whitespace, such
     * as "   ", sends nothing. Always returns false, so the editor's default handling of the
     * action still runs.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEARCH) {
            val context = context ?: return false
            hideKeyboard(context)
            if (searchBar.text.toString().replace("\\s".toRegex(), "").isNotEmpty()) {
                // Typed queries are stored the same way as chosen suggestions, so they show up in
                // the history list.
                addToSearchHistory(BusinessSuggestion.createWithTitle(searchBar.text.toString()))
                suggestionOwner.suggestionOne(searchBar.text.toString())
            }
        }

        return false
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Debounces lookups: each edit cancels the pending runnable and the lookup in flight, then
     * posts again 500 ms out. Typing "caf" at 100 ms intervals sends one request, 500 ms after the
     * "f". Removing the lookup from the composite also disposes it, so a stale reply cannot
     * overwrite newer results.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        handler.removeCallbacks(runnable)
        lookupDisposable?.let { disposables.remove(it) }
        lookupDisposable = null
        handler.postDelayed(runnable, 500)
        if (s?.isNotEmpty() == true) cleanSearch.visibility = View.VISIBLE else cleanSearch.visibility = View.GONE
    }

    override fun afterTextChanged(s: Editable?) {
    }

    /**
     * Empty text shows the stored history (recents = true) with no network call, guarded by
     * view?.let once the view is gone. Otherwise the body is {q, maxresults: 20, center,
     * northeast, southwest}, each point given as {lat, lon} after clamping.
     */
    private fun requestSuggestions() {
        lookupDisposable?.let { disposables.remove(it) }
        lookupDisposable = null
        val text = searchBar.text.toString()

        if (text.isEmpty()) {
            view?.let {
                val suggestions = Preference.getSearchSuggestions(it.context)
                refresh(suggestions, true)
            }
            return
        }

        val cent = JsonObject()
        val (lat, lng) = getAdjustCoordinate(center?.latitude, center?.longitude)
        cent.addProperty("lat", lat)
        cent.addProperty("lon", lng)

        val body = JsonObject()
        body.addProperty("q", text)
        body.addProperty("maxresults", 20)
        body.add("center", cent)

        val north = JsonObject()
        val (latitude, longitude) = getAdjustCoordinate(northeast?.latitude, northeast?.longitude)
        north.addProperty("lat", latitude)
        north.addProperty("lon", longitude)

        val south = JsonObject()
        val (latitudeSouth, longitudeSouth) = getAdjustCoordinate(southwest?.latitude, southwest?.longitude)
        south.addProperty("lat", latitudeSouth)
        south.addProperty("lon", longitudeSouth)

        body.add("northeast", north)
        body.add("southwest", south)

        val requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString())

        // A success replaces both lists with recents = false. An error is only printed, so the
        // lists keep what they last showed.
        val disposable = Repository.MyArea.instance.businessSuggestions(requestBody)
            .compose(RxHelper<Array<BusinessSuggestion>>().singleTransformer<Array<BusinessSuggestion>>())
            .subscribe(
                Consumer { suggestions ->
                    refreshWithOutRecently(suggestions)
                },Consumer { throwable -> businessSuggestionsError(throwable) })
        // Stored so the next keystroke or call can cancel this request.
        lookupDisposable = disposable
        disposables.add(disposable)
    }

    /**
     * The no-argument Handler posts to the looper of the thread that constructs the fragment.
     */
    private val handler = Handler()
    /**
     * One shared instance, so removeCallbacks in onTextChanged, the voice path and onDestroy
     * matches the exact Runnable that was posted.
     */
    private val runnable = Runnable {
        run {
            requestSuggestions()
        }
    }

    private fun businessSuggestionsError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    // Clamps the coordinates to the valid latitude/longitude ranges
    private fun getAdjustCoordinate(lat: Double?, lng: Double?): Pair<Double, Double> {
        // A missing coordinate becomes 0.0. Example: lat 95.3 and lng -200.0 come out as 90.0 and
        // -180.0.
        var latitude = lat ?: 0.0
        var longitude = lng ?: 0.0

        if (latitude > 90.0)
            latitude = 90.0
        else if (latitude < -90.0)
            latitude = -90.0

        if (longitude > 180.0)
            longitude = 180.0
        else if (longitude < -180.0)
            longitude = -180.0

        return Pair(latitude, longitude)
    }

    private fun refreshWithOutRecently(suggestions: Array<BusinessSuggestion>) {
        refresh(suggestions, false)
    }

    /**
     * Items whose businesstype equals "geofeature" exactly and case-sensitively go to the geo
     * list. All others, null types included, go to the main list. An empty main list is hidden,
     * and an empty geo list is hidden with its title.
     */
    private fun refresh(suggestions: Array<BusinessSuggestion>, recents: Boolean) {
        val listSugg = ArrayList<BusinessSuggestion>()
        val listGeoSugg = ArrayList<BusinessSuggestion>()

        for(sugg in suggestions){
            if(sugg.businesstype.equals("geofeature", ignoreCase = false)){
                listGeoSugg.add(sugg)
            }else
                listSugg.add(sugg)
        }

        if(listSugg.isEmpty())
            recyclerView.visibility = View.GONE
        else
            fillRecycler(recyclerView, listSugg.toTypedArray(), recents)

        if(listGeoSugg.isEmpty()) {
            recyclerGeoView.visibility = View.GONE
            titleGeo.visibility = View.GONE
        }
        else {
            titleGeo.visibility = View.VISIBLE
            // The geo list is always filled with recents = false, so its rows get type icons even
            // when the data came from history.
            fillRecycler(recyclerGeoView, listGeoSugg.toTypedArray(), false)
        }
    }

    /**
     * Swaps in the whole array, the recents flag and the highlight term (the field's text at this
     * moment), then redraws every row and shows the list.
     */
    private fun fillRecycler(recycler : RecyclerView, suggestions:Array<BusinessSuggestion>, recents: Boolean){
        val adapter = recycler.adapter as Adapter
        adapter.dataSource = suggestions
        adapter.recents = recents
        adapter.searchStr = searchBar.text.toString()
        adapter.notifyDataSetChanged()
        recycler.visibility = View.VISIBLE
    }

    /**
     * The fragment mutates these properties between refreshes. The subjects do not replay, so only
     * subscribers present at emission see an event; both adapters are subscribed right after
     * creation in onCreateView.
     */
    private inner class Adapter(var dataSource: Array<BusinessSuggestion>, var searchStr: String, var recents: Boolean) : RecyclerView.Adapter<ViewHolder>() {
        private val clickSubject = PublishSubject.create<BusinessSuggestion>()
        val clickEvent: Observable<BusinessSuggestion>
        get() = clickSubject

        private val impressionSubject = PublishSubject.create<String>()
        val impressionEvent: Observable<String>
        get() = impressionSubject

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val layoutInflater = LayoutInflater.from(viewGroup.context)
            val view = layoutInflater.inflate(R.layout.layout_search_business_suggestion, viewGroup, false)
            return ViewHolder(view)
        }

        override fun getItemCount() = dataSource.size

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            val item = dataSource[position]
            if(recents){
                viewHolder.leftIcon.setImageResource(R.drawable.ic_search_blue_24dp)
            }else{
                // The != false test also sends a null businesstype down this branch. The subtype
                // is looked up with default 0, and 0 falls back to the "custom" lookup.
                val resource: Int = if(item.businesstype?.contains(XPointCategory.ELTAVEX.str) != false) {
                    val typeId = item.subtype ?: ""
                    var res = Utils.getMeOnMapTypeId(viewHolder.itemView.context, typeId, 0)
                        if (res == 0) {
                            res = Utils.getMeOnMapTypeId(viewHolder.itemView.context, "custom")
                        }
                    res
                } else {
                    when {
                        // "geofeature" rows resolve to 0, and the icon is not set for them.
                        item.businesstype != "geofeature" -> {
                            viewHolder.itemView.context.getResIdIconByXPointType(item.businesstype, null, R.drawable.search_business_icon_location)
                        }
                        else -> 0
                    }
                }
                if(resource != 0){
                    // The resource is wrapped and tinted gray through DrawableCompat before it is
                    // set.
                    val drawable = activity!!.let {
                        AppCompatResources.getDrawable(it, resource)!!.let {
                            val drawable2 = DrawableCompat.wrap(it)
                            val color = Color.GRAY
                            DrawableCompat.setTint(drawable2, color)
                            drawable2
                        }
                    }
                    viewHolder.leftIcon.setImageDrawable(drawable)
                }
            }
            var address = item.address
            // ELTAVEX rows show their subtype in the address slot.
            if (item.businesstype?.contains(XPointCategory.ELTAVEX.str) == true){
                address = item.subtype ?: ""
            }

            // Bolds the first case-insensitive match of the search term in the title and
            // HTML-escapes the pieces, so a title holding < or & is not read as markup. Example:
            // title "Central Park", term "park": index 8, giving "Central <b>Park</b>". With no
            // match or an empty term, the plain title is used.
            val spanned = if(!item.title.isNullOrEmpty() && searchStr.isNotEmpty()){
                val title = item.title!!.toLowerCase(
                    Locale.ROOT
                )
                val searchVal = searchStr.toLowerCase(
                    Locale.ROOT
                )
                val markerIndex = title.indexOf(searchVal)
                if(markerIndex > -1){
                    val markWord = item.title!!.substring(markerIndex, markerIndex + searchStr.length)
                    val fullTitle = item.title!!
                    val text = TextUtils.htmlEncode(fullTitle.substring(0, markerIndex)) + "<b>" + TextUtils.htmlEncode(markWord) + "</b>" + TextUtils.htmlEncode(fullTitle.substring(markerIndex + searchStr.length))
                    Html.fromHtml(text)
                }else item.title
            }else item.title

            viewHolder.title.text = spanned
            if(address.isNullOrEmpty())
                viewHolder.address.visibility = View.GONE
            else{
                viewHolder.address.visibility = View.VISIBLE
                viewHolder.address.text = address
            }
            // Rank 0 gives black text. Any other rank gives purple and emits the impression URL on
            // every bind, so a row bound again after scrolling reports again.
            if(item.hotPointRank == 0){
                viewHolder.title.setTextColor(ContextCompat.getColor(viewHolder.itemView.context, android.R.color.black))
            }else{
                viewHolder.title.setTextColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.purple))
                item.hotPointImpressionUrl?.also { impressionSubject.onNext(it) }
            }

            // Set again on every bind, so a recycled row emits the item now bound to it.
            viewHolder.itemView.setOnClickListener {
                clickSubject.onNext(item)
            }

            // Both cases are set because rows are recycled: only the last row hides its divider.
            if(position == itemCount - 1)
                viewHolder.divider.visibility = View.GONE
            else
                viewHolder.divider.visibility = View.VISIBLE
        }
    }

    /**
     * Looks up the four row views once per inflated row, so onBindViewHolder only sets their
     * content.
     */
    private inner class ViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        val leftIcon: AppCompatImageView = view.findViewById(R.id.leftIcon)
        val title: MaterialTextView = view.findViewById(mlib.R.id.title)
        val address: MaterialTextView = view.findViewById(R.id.address)
        val divider: View = view.findViewById(R.id.bottomLine)
    }
}
