/*
 * Shows a city picker dialog with a searchable vertical list and a horizontal row of nearby
 * cities, and passes the tapped city to the caller's callback. onCreateDialog inflates the layout
 * and connects each list to its own PublishSubject, whose subscription sends taps to
 * onCitySelected. It also adds a delayed text watcher and fills the main list with the fixed top
 * cities. Each edit reschedules one shared runnable, which either queries the database with the
 * text or reloads the top cities. The subscriptions share one CompositeDisposable, and onDestroy
 * clears it and any pending runnable.
 */
package discover.activities

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import components.CustomTextWatcher
import components.MarginItemDecorationV2
import constants.Constants
import discover.models.City
import discover.recycler_view.DiscoverCitiesNearAdapter
import discover.recycler_view.DiscoverCityAdapter
import entities.room.databases.DeviceDatabase
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import net.talrolor.xmap.R
import utils.DBManager
import utils.RxHelper
import utils.Utils

/**
 * Both parameters have defaults, so Kotlin also generates a no-argument constructor. An instance
 * built that way shows no nearby cities and ignores selections.
 */
class DiscoverCitiesDialog(
    private val nearCities: List<City> = listOf(),
    private val callback: (City) -> Unit = {}
) : DialogFragment() {

    // Cities listed while the search query is empty
    private val topCityIds = listOf(
        "733a5a67-8238-ea11-90eb-0c9d92c3d33d",
        "123e5a67-8238-ea11-90eb-0c9d92c3d33d",
        "af3b5a67-8238-ea11-90eb-0c9d92c3d33d",
        "783a5a67-8238-ea11-90eb-0c9d92c3d33d",
        "533a5a67-8238-ea11-90eb-0c9d92c3d33d",
        "583a5a67-8238-ea11-90eb-0c9d92c3d33d",
        "9b3b5a67-8238-ea11-90eb-0c9d92c3d33d",
        "553d5a67-8238-ea11-90eb-0c9d92c3d33d",
        "563a5a67-8238-ea11-90eb-0c9d92c3d33d",
        "b53a5a67-8238-ea11-90eb-0c9d92c3d33d",
        "883a5a67-8238-ea11-90eb-0c9d92c3d33d",
        "6c3a5a67-8238-ea11-90eb-0c9d92c3d33d",
        "653a5a67-8238-ea11-90eb-0c9d92c3d33d",
        "663a5a67-8238-ea11-90eb-0c9d92c3d33d",
    )

    private lateinit var recyclerViewCities: RecyclerView
    private lateinit var search: TextInputEditText
    private lateinit var imgCleanSearch: AppCompatImageView
    private lateinit var recyclerViewCitiesNear: RecyclerView
    private lateinit var adapterCities: DiscoverCityAdapter
    private lateinit var adapterCitiesNear: DiscoverCitiesNearAdapter

    private val handler = Handler()
    // Keeping one runnable instance lets removeCallbacks cancel the pending search, from both the
    // watcher and onDestroy.
    private val runnableLoadFromSearch = Runnable {
        loadFromSearch()
    }

    // Holds every subscription made by this dialog, including each database query. After
    // dispose(), anything added to it is disposed at once.
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog that the framework recreates has lost its cities and callback, so it closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The parent is null because the dialog builder supplies the container when this view is
        // passed to setView.
        LayoutInflater.from(requireContext()).inflate(R.layout.activity_display_countries, null).apply {
            findViews(this)
            search.requestFocus()
            // Hidden because the search field starts empty. The text watcher toggles it
            // afterwards.
            imgCleanSearch.visibility = View.INVISIBLE
            imgCleanSearch.setOnClickListener {
                onCleanSearchClicked(it)
            }

            initRecyclerCities()

            initRecyclerCitiesNear()

            initSearch()

            // Fills the main list before the user types anything.
            loadTop()

            return MaterialAlertDialogBuilder(requireContext())
                        .setTitle(R.string.top_destinations)
                        .setView(this)
                        .create()
        }
    }

    override fun onDestroy() {
        // Disposing first stops late query results or taps from reaching adapters of a destroyed
        // fragment. Removing the callback keeps a queued search from running afterwards.
        disposables.dispose()

        handler.removeCallbacks(runnableLoadFromSearch)

        super.onDestroy()
    }

    private fun findViews(view: View) {
        with(view) {
            recyclerViewCities = findViewById(net.talrolor.calldoctors.R.id.recycler_view)
            search = findViewById(R.id.search)
            recyclerViewCitiesNear = findViewById(R.id.recycler_cities_near)
            imgCleanSearch = findViewById(R.id.img_clean_search)
        }
    }

    private fun initRecyclerCities() {
        // The adapter emits tapped cities into this subject. A PublishSubject does not replay
        // items, so only subscribers that exist at tap time receive them.
        val selectedCity = PublishSubject.create<City>()
        adapterCities = DiscoverCityAdapter(selectedCity)
        disposables.add(
            selectedCity.subscribe(
                {
                    onCitySelected(it)
                },{
                    onFail(it)
                }
            )
        )

        recyclerViewCities.apply {
            adapter = adapterCities
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(
                DividerItemDecoration(requireContext(), RecyclerView.VERTICAL)
                    .apply {
                        // getDrawable can return null. In that case the divider keeps its default
                        // drawable.
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.insets_discover_city_list
                        )?.let {
                            this.setDrawable(it)
                        }
                    }
            )
        }
    }

    private fun initRecyclerCitiesNear() {
        val selectedCity = PublishSubject.create<City>()

        disposables.add(
            selectedCity.subscribe(
                {
                    onCitySelected(it)
                },{
                    onFail(it)
                }
            )
        )

        // The subscription above is made before the adapter gets the subject, so no tap is emitted
        // without a subscriber.
        adapterCitiesNear = DiscoverCitiesNearAdapter(nearCities, selectedCity)
        recyclerViewCitiesNear.apply {
            adapter = adapterCitiesNear
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            // getDimension returns pixels as a float, which is truncated here. The same margin is
            // applied to all four sides of each item.
            val padding = resources.getDimension(R.dimen.space_half).toInt()
            addItemDecoration(MarginItemDecorationV2(padding, padding, padding, padding))
        }
    }

    private fun initSearch() {
        search.addTextChangedListener(
            object : CustomTextWatcher(){
                override fun onChangedText(newText: CharSequence) {
                    // Debounce: search only once typing pauses
                    handler.removeCallbacks(runnableLoadFromSearch)
                    // For example, typing three letters 100 ms apart cancels two pending runs, and
                    // one search starts 500 ms after the last key. Clearing the text also lands
                    // here and ends in loadTop.
                    handler.postDelayed(
                        runnableLoadFromSearch,
                        500L
                    )

                    if (newText.isEmpty()){
                        imgCleanSearch.visibility = View.INVISIBLE
                    }else{
                        imgCleanSearch.visibility = View.VISIBLE
                    }
                }
            }
        )
    }

    private fun onCleanSearchClicked(view: View) {
        // Clearing the text fires the watcher, which hides this icon and schedules a reload of the
        // top cities.
        search.text?.clear()
    }

    private fun onCitySelected(city: City) {
        Utils.hideKeyBoard(search)
        // The keyboard is hidden while the search view is still attached. The callback runs only
        // after dismissal has been requested.
        dismiss()
        callback(city)
    }

    private fun loadFromSearch() {
        // The text is read when the runnable runs, not when it was posted, so the latest input is
        // used.
        val querySearch = search.text?.toString()
        if (querySearch.isNullOrEmpty()){
            loadTop()
            return
        }

        // Each query opens its own database handle and closes it in both the success and the error
        // branch.
        val db = getDataBase()
        disposables.add(
            db.discoverDao.loadByQuery(querySearch)
                .compose(RxHelper().singleTransformer())
                .subscribe(
                    {
                        db.close()
                        // submitList replaces the whole list with the query results.
                        adapterCities.submitList(it)
                    },{
                        db.close()
                        Log.e(Constants.GLOBAL_TAG, Log.getStackTraceString(it))
                    }
                )
        )

    }

    private fun loadTop() {
        // Loads only the cities whose ids are in topCityIds and shows them in the order the DAO
        // returns.
        val db = getDataBase()
        disposables.add(
            db.discoverDao.loadTop(topCityIds)
                .compose(RxHelper().singleTransformer())
                .subscribe(
                    {
                        db.close()
                        adapterCities.submitList(it)
                    },{
                        Log.e(Constants.GLOBAL_TAG, Log.getStackTraceString(it))
                        db.close()
                    }
                )
        )
    }

    private fun getDataBase(): DeviceDatabase {
        return DBManager.Device.getDatabase(requireContext())
    }

    private fun onFail(error: Throwable) {
        // Only logs the error. An error also ends that subject's subscription, so later taps in
        // that list are no longer handled.
        Log.e(Constants.GLOBAL_TAG, Log.getStackTraceString(error))
    }

}
