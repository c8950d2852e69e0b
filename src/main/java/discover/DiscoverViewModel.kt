/*
 * Drives the discover screen. It refreshes the stored city list about once a month, turns the
 * user's location into a current city and a list of nearby cities, and loads paged feeds for the
 * city and for a visible map region. Results go out through the status and showDiscover subjects
 * or through callbacks from the caller. Coroutine work runs in viewModelScope, where per-job
 * exception handlers either reschedule the job on a Handler or emit an error status. The map feed
 * needs both a region from onVisibleRegionReceived and callbacks from loadExploreFeed, and
 * whichever arrives second starts the request.
 */
package discover

import android.Manifest
import android.app.Application
import android.os.Handler
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import discover.interfaces.DiscoverAPI
import discover.models.City
import discover.models.Discover
import discover.models.DiscoverList
import discover.models.DiscoverStatus
import discover.models.ExploreList
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import utils.DBManager
import utils.Preference
import utils.RxHelper

class DiscoverViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created on first use, so no Retrofit setup happens until the first request is made.
     */
    private val repository: DiscoverAPI by lazy { DiscoverRepositoryProvider() }
    /**
     * Last coordinates that led to a city request; cityRequest prefers them over the stored city's
     * coordinates.
     */
    private var lastLocation: LatLng? = null
    private var disposable: Disposable? = null

    /**
     * Seeded from preferences; startCityRequest replaces it with the first near result, and
     * requestFeed sends its cityForUrl.
     */
    var city: City? = Preference.getDiscoverLastCity(application)
    val cityObservable = PublishSubject.create<City>()
    val showDiscover = PublishSubject.create<Any>()
    val status = PublishSubject.create<DiscoverStatus>()
    /**
     * After startCityRequest this excludes the current city, but citiesNearRequest stores the near
     * response unfiltered.
     */
    var citiesNear: List<City>? = null
    /**
     * When set, the next valid location triggers a city request even if a city is already stored;
     * it is cleared once used.
     */
    var forceUpdate: Boolean = false
    /**
     * Holds the last startCitiesJob result; the next successful feed emits showDiscover once and
     * then clears it.
     */
    private var wasUpdateCityList: Boolean = false

    private var visibleRegion: LatLngBounds? = null
    /**
     * Callbacks from the last loadExploreFeed call, kept so that a later region change can reuse
     * them.
     */
    private var onSuccess: ((ExploreList) -> Unit)? = null
    private var onError: ((Throwable) -> Unit)? = null

    /**
     * The exception handlers below reach these handlers and runnables in order to reschedule
     * failed jobs.
     */
    val citiesJobHandler = Handler()
    val citiesJobRunnable = Runnable { citiesJob() }
    val nearCitiesJobHandler = Handler()
    val nearCitiesJobRunnable = Runnable { citiesNearRequest() }

    /**
     * All three handlers are registered under CoroutineExceptionHandler's key, so each launch
     * picks up the handler it was given.
     */
    private val citiesJobErrorHandler = CitiesJobExceptionHandler(CoroutineExceptionHandler, this)
    private val cityRequestErrorHandler = CityRequestExceptionHandler(CoroutineExceptionHandler, this)
    private val citiesNearErrorHandler = CitiesNearExceptionHandler(CoroutineExceptionHandler, this)

    /**
     * Filters remembered from loadExploreFeed so that onVisibleRegionReceived can repeat the same
     * query.
     */
    private var supertype = ""
    private var category = ""

    fun citiesJob() {
        viewModelScope.launch(citiesJobErrorHandler) {
            // The flag is assigned only on success; a failure goes to citiesJobErrorHandler, which
            // retries after 20 seconds.
            wasUpdateCityList = startCitiesJob()
        }
    }

    suspend fun startCitiesJob(): Boolean = withContext(Dispatchers.IO) {
        //check cache
        val cDate = Calendar.getInstance()
        cDate.timeInMillis = Preference.getDiscoverLastUpdate(getApplication())
        // The cache stays fresh for one calendar month: a list stored on the 10th of one month is
        // not fetched again until the 10th of the next.
        cDate.add(Calendar.MONTH, 1)
        val calendarNew = Calendar.getInstance()
        // While the cache is still fresh, this returns false, so no showDiscover is emitted.
        if (cDate.after(calendarNew)) {
            return@withContext false
        }
        // The cities endpoint takes an empty JSON object as its body.
        val bodyParam = RequestBody.create(MediaType.parse("application/json"), "{}")
        val cities = repository.cities(bodyParam)
        val db = DBManager.Device.getDatabase(getApplication())
        val rows = db.discoverDao.insert(cities)
        // The database is closed right after the insert, and each run opens it again.
        db.close()
        // The timestamp is saved only when the insert returns row ids, so with none the next run
        // fetches again; true is still returned either way.
        if (rows.isNotEmpty()) {
            val date = Calendar.getInstance()
            Preference.setDiscoverLastUpdate(getApplication(), date.timeInMillis)
        }
        return@withContext true
    }

    fun onLocationReceived(latitude: Double, longitude: Double) {

        // Coordinates of exactly 0.0, 0.0 are treated as no fix, and WELCOME is shown without
        // making a request.
        if (latitude == 0.0 && longitude == 0.0) {
            status.onNext(DiscoverStatus.WELCOME)
            return
        }

        val permission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION)

        // PERMISSION_DENIED is -1; without fine location the city is requested on every call, and
        // startCityRequest then does not persist it.
        if (permission == -1) {
            lastLocation = LatLng(latitude, longitude)
            startCityRequest(latitude, longitude)
            return
        }

        // With permission, a request is made only when forced or when no city is stored yet, so
        // repeated fixes do not cause a refetch.
        if (forceUpdate || Preference.getDiscoverLastCity(getApplication()) == null) {
            forceUpdate = false
            lastLocation = LatLng(latitude, longitude)
            startCityRequest(latitude, longitude)
        }
    }

    fun cityRequest() {
        // Falls back to the stored city's coordinates when no location has been received; if
        // neither is available, nothing is requested.
        var lat: Double? = lastLocation?.latitude
        var lon: Double? = lastLocation?.longitude
        if (lat == null || lon == null) {
            val city = Preference.getDiscoverLastCity(getApplication())
            lat = city?.lat
            lon = city?.lon
        }
        if (lat != null && lon != null) {
            startCityRequest(lat, lon)
        }
    }

    fun startCityRequest(latitude: Double, longitude: Double) {
        viewModelScope.launch(cityRequestErrorHandler) {
            val cities = startCityNearLocation(latitude, longitude)

            // The first entry becomes the current city and the rest become citiesNear: for
            // example, [A, B, C] sets city to A and citiesNear to [B, C].
            val firstCity: City? = if (!cities.isNullOrEmpty()) cities.first() else null
            if (firstCity != null) {
                val cityList = cities?.toMutableList()
                cityList?.remove(firstCity)
                citiesNear = cityList
            } else {
                citiesNear = cities
            }

            // When the first city has the same id as the current one, nothing is stored or
            // emitted, although citiesNear was already updated above.
            if (city?.id != null && city?.id == firstCity?.id) return@launch
            // An empty list sets city to null but still counts as success below, because only a
            // null list emits LOAD_CITIES_EMPTY.
            city = firstCity
            if (cities != null) {
                val permission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION)
                // The chosen city is persisted only with fine-location permission, which matches
                // the check in onLocationReceived.
                if (permission != -1) {
                    Preference.setDiscoverLastCity(getApplication(), firstCity)
                }

                status.onNext(DiscoverStatus.LOAD_CITIES_SUCCESS)
            } else {
                status.onNext(DiscoverStatus.LOAD_CITIES_EMPTY)
            }
        }
    }

    suspend fun startCityNearLocation(latitude: Double, longitude: Double): List<City>? = withContext(Dispatchers.IO) {
        val bodyObj: Map<String, Any> = mapOf(
                "lat" to latitude,
                "lng" to longitude,
                "n" to 6
        )
        val json = Gson().toJson(bodyObj)
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        // A failed call throws out of withContext into the exception handler of the calling
        // launch.
        repository.near(body)
    }

    fun requestFeed(onSuccess: (DiscoverList) -> Unit, onError: (Throwable) -> Unit, last: Discover?) {
        //format date
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT)
        // The first page starts at the current time, formatted to the second in UTC, and each page
        // asks for 10 items.
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val cDate = Calendar.getInstance()
        val minDateString = dateFormat.format(cDate.time)

        //params
        val bodyObj: Map<String, Any?> = if (last == null) {
            mapOf(
                    "cityid" to city?.cityForUrl,
                    "before" to minDateString,
                    "limit" to 10
            )
        } else {
            // Later pages continue from the last item shown, using its whenDate and id as the
            // cursor.
            mapOf(
                    "cityid" to city?.cityForUrl,
                    "before" to last.whenDate,
                    "beforeid" to last.id,
                    "limit" to 10
            )
        }

        val json = Gson().toJson(bodyObj)
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        // Stored so that onCleared can dispose the subscription; each call overwrites the
        // reference.
        disposable = repository.feed(body)
                .compose(RxHelper().singleTransformer())
                .subscribe({
                    // After a city list refresh, the first successful feed emits showDiscover and
                    // records this in preferences, once per refresh.
                    if (wasUpdateCityList) {
                        showDiscover.onNext(Any())
                        Preference.setDiscoverWasShown(getApplication(), true)
                        wasUpdateCityList = false
                    }
                    onSuccess(it)
                }, DiscoverFeedErrorConsumer(onError))
    }

    fun citiesNearRequest() {
        val city = city
        // With no city yet, this retries after 10 seconds, removing any pending post first so that
        // only one stays queued.
        if (city == null) {
            nearCitiesJobHandler.removeCallbacks(nearCitiesJobRunnable)
            nearCitiesJobHandler.postDelayed(nearCitiesJobRunnable, 10 * 1000L)
            return
        }
        viewModelScope.launch(citiesNearErrorHandler) {
            // Stores the full near response for the city's coordinates without dropping the first
            // entry; failures retry through citiesNearErrorHandler.
            citiesNear = startCityNearLocation(city.lat, city.lon)
        }
    }

    override fun onCleared() {
        disposable?.dispose()
        // Pending retries are removed because the Handlers would otherwise still run the runnables
        // after the view model is cleared.
        citiesJobHandler.removeCallbacks(citiesJobRunnable)
        nearCitiesJobHandler.removeCallbacks(nearCitiesJobRunnable)
        super.onCleared()
    }

    fun onVisibleRegionReceived(visibleRegion: LatLngBounds?) {
        // A null region is ignored, and the previous region is kept.
        if (visibleRegion != null) {
            this.visibleRegion = visibleRegion
            val onSuccess = this.onSuccess
            val onError = this.onError
            // A query is repeated only after loadExploreFeed has supplied callbacks, and it always
            // asks for page 1 with the remembered filters.
            if (onSuccess != null && onError != null) {
                viewModelScope.launch {
                    try {
                        val feed = requestExploreFeed(visibleRegion, 1, supertype, category)
                        onSuccess.invoke(feed)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onError.invoke(e)
                    }
                }
            }
        }
    }

    fun loadExploreFeed(onSuccess: (ExploreList) -> Unit, onError: (Throwable) -> Unit, pageNumber: Int, supertype: String, category: String) {
        this.onSuccess = onSuccess
        this.onError = onError
        this.supertype = supertype
        this.category = category
        val visibleRegion = this.visibleRegion
        // Without a region nothing is requested yet; the stored callbacks and filters let
        // onVisibleRegionReceived run the query later.
        if (visibleRegion != null) {
            viewModelScope.launch {
                try {
                    val feed = requestExploreFeed(visibleRegion, pageNumber, supertype, category)
                    onSuccess.invoke(feed)
                } catch (e: Exception) {
                    e.printStackTrace()
                    onError.invoke(e)
                }
            }
        }
    }

    suspend fun requestExploreFeed(visibleRegion: LatLngBounds, pageNumber: Int, supertype: String, category: String): ExploreList = withContext(Dispatchers.IO) {
        //format bound request
        val northeast = JSONObject().apply {
            put("lat", visibleRegion.latNorth)
            put("lon", visibleRegion.lonEast)
        }
        val southwest = JSONObject().apply {
            put("lat", visibleRegion.latSouth)
            put("lon", visibleRegion.lonWest)
        }

        //params
        val result = JSONObject().apply {
            put("southwest", southwest)
            put("northeast", northeast)
            put("supertype", category)
            put("category", supertype)
            put("q", "")
            put("pagenumber", pageNumber)
            put("pagesize", 10)
        }
        val body = RequestBody.create(MediaType.parse("application/json"), result.toString())
        repository.exploreFeed(body)
    }
}
