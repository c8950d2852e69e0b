/*
 * Runs the search bar above a map and passes searches to the parent fragment, which must implement
 * SearchOwner. Typed text or the first speech-recognition result goes to searchOwner.search. The
 * owner then calls start with the visible map bounds, and start posts a JSON request through
 * Repository and returns the response via searchResultProcess. The visibility of cleanSearch,
 * voiceSearch and progress is the fragment's only state: progress means a request is running and
 * cleanSearch means a result is showing. The disposable for the current request is shared by
 * start, clearSearch and onDestroy.
 */
package search

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.speech.RecognizerIntent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import contracts.common.find.SearchOwner
import core.MyArea
import entities.data.applications.SearchQuery
import entities.data.applications.SearchResult
import fragments.BaseFragment
import io.reactivex.disposables.Disposable
import java.net.UnknownHostException
import java.util.Locale
import okhttp3.MediaType
import okhttp3.RequestBody
import utils.Repository
import utils.RxHelper

class SearchFragment : BaseFragment(), Search {

    /**
     * Request code that start-for-result uses and onActivityResult matches to recognise the speech
     * recognizer's reply.
     */
    private val requestCodeVoice = 3

    private lateinit var searchOwner: SearchOwner
    private lateinit var menu: View
    private lateinit var searchBar: TextInputEditText
    private lateinit var cleanSearch: View
    private lateinit var voiceSearch: View
    private lateinit var progress: View

    /**
     * Subscription of the latest request. Each start overwrites it, and clearSearch and onDestroy
     * dispose it.
     */
    private var disposable: Disposable? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The fragment must be a child of a fragment implementing SearchOwner, otherwise this cast
        // throws when the fragment is attached.
        searchOwner = parentFragment as SearchOwner
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(net.talrolor.xmap.R.layout.search_fragment, container, false)

        menu = view.findViewById(net.talrolor.xmap.R.id.menu)
        searchBar = view.findViewById(net.talrolor.calldoctors.R.id.searchBar)
        cleanSearch = view.findViewById(net.talrolor.calldoctors.R.id.cleanSearch)
        voiceSearch = view.findViewById(net.talrolor.xmap.R.id.voiceSearch)
        progress = view.findViewById(net.talrolor.calldoctors.R.id.progress)

        // Idle state: microphone shown, with no clear button and no spinner.
        cleanSearch.visibility = View.INVISIBLE
        voiceSearch.visibility = View.VISIBLE
        progress.visibility = View.INVISIBLE

        menu.setOnClickListener { onClickMenu(it) }
        searchBar.setOnClickListener { onClickSearchBar(it) }
        voiceSearch.setOnClickListener { onClickVoiceSearch(it) }
        cleanSearch.setOnClickListener { onClickCleanSearch(it) }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Locale.ROOT makes the upper-casing of the application name the same on every device
        // locale, for example keeping "i" as "I" under a Turkish locale.
        searchBar.hint = getString(
            net.talrolor.xmap.R.string.map_description,
            MyArea.applicationName.toUpperCase(Locale.ROOT)
        )
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == requestCodeVoice && resultCode == Activity.RESULT_OK) {
            if (resultCode == Activity.RESULT_OK) {
                val result = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                if (result != null && result.isNotEmpty()) {
                    // Only the first recognizer hypothesis is used. Voice queries pass true to the
                    // owner, while tapping the bar passes false.
                    val query = result.first()
                    searchOwner.search(query, true)
                }
            }
        }
    }

    private fun onClickMenu(view: View) {
        searchOwner.getLeftNavigation().openDrawer()
    }

    private fun onClickSearchBar(view: View) {
        val query = searchBar.text.toString()
        searchOwner.search(query, false)
    }

    private fun onClickVoiceSearch(view: View) {
        val prompt = getString(net.talrolor.xmap.R.string.search_by_voice)

        // Asks for free-form English (US) dictation with the prompt text shown by the recognizer.
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_PROMPT, prompt)
            putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, requestCodeVoice)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US")
        }

        try {
            // Without an installed speech recognizer this throws. The exception is only logged, so
            // the tap has no visible effect.
            startActivityForResult(intent, requestCodeVoice)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun onClickCleanSearch(view: View) {
        cleanSearch()
    }

    override fun start(
        visibleRegion: LatLngBounds,
        zoomLevel: Int,
        query: String
    ) {
        // A visible spinner means a request is in flight, so a second start is ignored rather than
        // overlapping the first.
        if (this.progress.visibility == View.VISIBLE)
            return

        searchBar.setText(query)

        cleanSearch.visibility = View.INVISIBLE
        voiceSearch.visibility = View.INVISIBLE
        progress.visibility = View.VISIBLE

        // The corners become a body like
        // {"keywords":"cafe","zoomlevel":14,"northeast":{"lat":..,"lon":..},"southwest":{..},"center":{"lat":0,"lon":0},"maxresults":30}.
        val topRight = visibleRegion.northEast
        val bottomLeft = visibleRegion.southWest

        val topRightObject = JsonObject().apply {
            addProperty("lat", topRight.latitude)
            addProperty("lon", topRight.longitude)
        }

        val bottomLeftObject = JsonObject().apply {
            addProperty("lat", bottomLeft.latitude)
            addProperty("lon", bottomLeft.longitude)
        }

        val centerObject = JsonObject().apply {
            addProperty("lat", 0)
            addProperty("lon", 0)
        }

        val parameters = JsonObject().apply {
            addProperty("keywords", query)
            addProperty("zoomlevel", zoomLevel)
            add("northeast", topRightObject)
            add("southwest", bottomLeftObject)
            add("center", centerObject)
            addProperty("maxresults", 30)
        }

        val postBody =
            RequestBody.create(MediaType.parse("application/json"), parameters.toString())

        val repository = Repository.MyArea.instance
        val observable = repository.searchApplicationByArea(postBody).compose(RxHelper().singleTransformer())

        disposable = observable.subscribe(
            { result ->
                if (result.postcount > 0) {
                    // Records the bounds, zoom and text used for this request, not the map's later
                    // state. This happens only when postcount is above zero.
                    result.searchQuery = SearchQuery(
                        topRight.latitude,
                        topRight.longitude,
                        bottomLeft.latitude,
                        bottomLeft.longitude,
                        zoomLevel,
                        query
                    )
                }
                // Both success and error leave the clear button visible, so the user can reset
                // from either outcome.
                onSearchSuccess(result)
            },
            { error ->
                onSearchError(error)
            }
        )
    }

    override fun getQuery(): String {
        return searchBar.text.toString()
    }

    override fun setQuery(query: String) {
        // Updates the bar 200 ms later on the calling thread's looper and shows the "result
        // showing" state without sending a request.
        Handler().postDelayed(
            {
                searchBar.setText(query)
                cleanSearch.visibility = View.VISIBLE
                voiceSearch.visibility = View.INVISIBLE
                progress.visibility = View.INVISIBLE
            },
            200
        )
    }

    override fun closeSearch() {
        // Resets the views like cleanSearch does, but leaves the map untouched.
        searchBar.setText("")
        cleanSearch.visibility = View.INVISIBLE
        voiceSearch.visibility = View.VISIBLE
        progress.visibility = View.INVISIBLE
    }

    override fun clearSearch() {
        // Disposing first stops an in-flight response from reaching onSearchSuccess after the
        // reset.
        disposable?.dispose()
        closeSearch()
    }

    override fun canFinish(): Boolean {
        // A visible clear button means a result is on screen. The first call clears it and returns
        // false, and the next call returns true.
        val canFinish = this.cleanSearch.visibility == View.INVISIBLE
        if (!canFinish) {
            cleanSearch()
        }
        return canFinish
    }

    private fun cleanSearch() {
        searchBar.setText("")

        cleanSearch.visibility = View.INVISIBLE
        voiceSearch.visibility = View.VISIBLE
        progress.visibility = View.INVISIBLE

        // Unlike closeSearch, this also asks the owner to clear the map.
        searchOwner.cleanMap()
    }

    private fun onSearchSuccess(result: SearchResult) {
        cleanSearch.visibility = View.VISIBLE
        voiceSearch.visibility = View.INVISIBLE
        progress.visibility = View.INVISIBLE
        searchOwner.searchResultProcess(result)
    }

    private fun onSearchError(error: Throwable) {
        cleanSearch.visibility = View.VISIBLE
        voiceSearch.visibility = View.INVISIBLE
        progress.visibility = View.INVISIBLE

        // A host-lookup failure shows the no-network dialog. If the fragment is detached and
        // context is null, nothing is shown.
        if (error is UnknownHostException) {
            val context = context
            if (context != null) {
                val builder = MaterialAlertDialogBuilder(context)
                    .setView(net.talrolor.xmap.R.layout.layout_no_network_connection)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok) { _, _ -> }
                    .create()
                builder.show()
            }
        } else {
            // Any other error goes to BaseFragment's showMessage.
            showMessage(error)
        }
    }
}
