/*
 * Animates expanding, fading "beam" circles for map point features on its own looper thread and
 * hands each frame to a UI handler. Public methods only post messages, and the worker handler
 * dispatches them. A feature update is filtered and budgeted on the computation scheduler, then
 * observed back on this looper, so the shared lists and flags are only read and written on this
 * thread. Results either seed the live list and start a 40 ms frame runnable, or are staged in
 * newData and swapped in when the feature marked keyLast finishes a cycle. Each frame grows the
 * radius, lowers the opacity, cycles the colours and sends JSON copies to uiHandler as
 * keyUpdateGeoSource.
 */
package map

import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Log

import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.sources.VectorSource

import constants.Constants

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.TimeZone

import map.models.DynamicData

/**
 * uiHandler receives frame lists. vectorSource is queried for the "events" layer; when it is null,
 * local events are skipped. mapBoxMap supplies the zoom; when it is null, zoom 7 is used.
 */
class BeamingThread constructor(name: String, private val uiHandler: Handler, private val vectorSource: VectorSource?, private val mapBoxMap: MapboxMap?) : HandlerThread(name) {

    /**
     * Stays null until onLooperPrepared runs, so public calls made before then are dropped.
     */
    private var workerHandler: Handler? = null
    /**
     * Worker message codes; they differ from keyUpdateGeoSource, which is reserved for messages to
     * uiHandler.
     */
    private val keyUpdateBeamingPoints = 1
    private val keyAddBeamingPoint = 3
    private val keyStopUpdates = 4
    private val keyResumeUpdates = 5
    private val tagBeaming = "tag_beaming"
    private val disposables = CompositeDisposable()
    /**
     * Two hours in seconds (7200), the window for upcoming events.
     */
    private val upcomingSeconds = 60 * 120
    private val keyStartTime = "key_start_time"
    private val keyDelay = "key_delay"
    private val keyType = "key_type"
    private val keyLast = "key_last"
    private val keyCount = "key_count"
    private val minZoom = 3
    private val maxRadius = 60
    private val maxRadiusStep = 2
    /**
     * With maxRadius 60 this is 3.0 radius units per zoom level, so zoom 10 gives radius 30.
     */
    private val zoomToRadiusRatio = maxRadius / 20.0
    /**
     * Integer division gives 30, so every zoom level needs exactly 30 steps to reach full radius.
     */
    private val stepToRadiusRatio = maxRadius / maxRadiusStep
    /**
     * Milliseconds added to each feature's first start, and the pause after the last colour of a
     * sequence.
     */
    private val delayBetweenBeams = 3000
    private val periodUpdate = 40L
    private val runnableUpdateBeam = Runnable {
        updateBeamingAnimation()
    }
    /**
     * Local event queries run at most once per 5000 ms. Between queries, lastEvents is reused.
     */
    private val maxTimeToUpdateFromEventLayer = 5000L

    override fun onLooperPrepared() {
        initHandler()
    }

    private fun initHandler() {
        // Returning false lets the Handler's own handleMessage also see the message.
        workerHandler = Handler(looper) { msg ->
            when (msg.what) {
                keyUpdateBeamingPoints -> {
                    val dynamicData = msg.obj as DynamicData
                    updateBeamingPoints(dynamicData)
                }
                keyAddBeamingPoint -> {
                    val beamingPoint = msg.obj as BeamingPoint
                    addBeaming(beamingPoint)
                }
                keyStopUpdates -> {
                    stopUpdates()
                }
                keyResumeUpdates -> {
                    startUpdatesSafe()
                }
            }

            false
        }
    }

    /**
     * Only one background computation runs at a time; updates that arrive meanwhile are dropped,
     * not queued.
     */
    private var updateInProcess = false
    /**
     * dataSource is the live animated set. newData holds the next set until the keyLast feature
     * completes a cycle, and existNewData marks it as pending.
     */
    private val dataSource: MutableList<Feature> = mutableListOf()
    private val newData: MutableList<Feature> = mutableListOf()
    private var existNewData = false
    /**
     * True while runnableUpdateBeam is scheduled. The runnable reposts itself without clearing it.
     */
    private var handlerHasCallback = false
    private var lastUpdateFromEventLayer = 0L
    /**
     * Cached local events from the last query, appended to every result, including results where
     * the query was skipped.
     */
    private val lastEvents: MutableList<Feature> = mutableListOf()

    private fun updateBeamingPoints(dynamicData: DynamicData) {
        if (updateInProcess) {
            return
        }
        updateInProcess = true
        // Computed before the timestamp is overwritten. A call 3 s after the previous one gives
        // false, while one 6 s after gives true.
        val updateFromEventsLocalLayer = SystemClock.elapsedRealtime() - lastUpdateFromEventLayer > maxTimeToUpdateFromEventLayer
        lastUpdateFromEventLayer = SystemClock.elapsedRealtime()
        val single = Single.fromCallable {
            updateBeamingPointsAsync(dynamicData.features, dynamicData.bounds, updateFromEventsLocalLayer)
        }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.from(looper))

        // Disposes any earlier subscription so that only the newest result is delivered.
        disposables.clear()
        disposables.add(single.subscribe({ onSuccessUpdateBeamingPoints(it) }, { onFailUpdateBeamingPoints(it) }))
    }

    /**
     * Returns the dynamic features plus either freshly queried local events or null when the query
     * was skipped. Callers treat null as "keep the cached events".
     */
    private fun updateBeamingPointsAsync(dynamicFeatures: List<Feature>, bounds: LatLngBounds?, updateFromEventsLocalLayer: Boolean)
            : Pair<List<Feature>, List<Feature>?> {
        val limit = 50
        val out = mutableListOf<Feature>()
        // Marks up to three "hot" features with the highest numeric rank as "top". A non-numeric
        // rank throws and reaches onFailUpdateBeamingPoints through the Single.
        val hotDynamicFeatures = dynamicFeatures.filter { it.hasProperty("rank") && it.hasProperty("beam") }.filter {
            val beamProperty = it.getProperty("beam") as JsonArray
            val hotPrimitive = JsonPrimitive("hot")
            beamProperty.contains(hotPrimitive)
        }.sortedByDescending { it.getStringProperty("rank").toFloat() }.take(3).toMutableList()
        for (hotFeature in hotDynamicFeatures) {
            hotFeature.addBooleanProperty("top", true)
        }

        val currentTime = System.currentTimeMillis()
        // features whose beam property is flagged count against the limit, shared with the local events below
        var limitedCount = 0
        for (feature in dynamicFeatures) {
            val beamingProperty = MapUtils.getTypeCodeByBeamProperty(feature) ?: continue
            // Flagged and unflagged features each have their own budget of 50; out.size -
            // limitedCount is the unflagged count. The loop ends only when both budgets are full.
            if (limitedCount >= limit && out.size - limitedCount >= limit) {
                break
            }

            if (beamingProperty.third) {
                if (limitedCount >= limit) {
                    continue
                }
                limitedCount++
            }
            if (!beamingProperty.third && out.size - limitedCount >= limit) {
                continue
            }

            // Every accepted feature starts at radius 0 with the same start time. The staggering
            // comes from keyDelay, which is set further down.
            feature.addStringProperty(keyColor, beamingProperty.second)
            feature.addNumberProperty(keyType, beamingProperty.first)
            feature.addNumberProperty(keyStartTime, currentTime)
            feature.addNumberProperty(keyRadius, 0.0f)
            feature.addBooleanProperty("beaming", true)
            out.add(feature)
        }

        // Local events share the flagged budget. They are queried only if that budget has room and
        // the 5 s throttle has elapsed.
        if (limitedCount < limit && updateFromEventsLocalLayer) {
            val source = vectorSource
            val nowSeconds = (Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis / 1000L).toInt()
            // The first branch matches events in progress. The second matches now - start < 7200,
            // which also includes every future start, so the loop below re-checks the timing.
            val upcomingExpression = Expression.all(Expression.gt(Expression.literal(nowSeconds), Expression.get("event_start_timestamp_utc")), Expression.lt(Expression.literal(nowSeconds), Expression.get("event_end_timestamp_utc")))
            val allExpression = Expression.all(
                    Expression.has("appnetid"),
                    Expression.has("event_start_timestamp_utc"),
                    Expression.has("event_end_timestamp_utc"),
                    Expression.any(
                            upcomingExpression,
                            Expression.lt(Expression.subtract(
                                    Expression.literal(nowSeconds),
                                    Expression.get("event_start_timestamp_utc")
                            ), Expression.literal(upcomingSeconds))
                    )
            )
            var localEvents = listOf<Feature>()
            if (source != null) {
                // query the source with the raw filter array through the non-public overload
                val method = source.javaClass.getDeclaredMethod("querySourceFeatures", Array<String>::class.java, Array<Any>::class.java)
                method.isAccessible = true
                val result = method.invoke(vectorSource, arrayOf("events"), allExpression.toArray())
                // Any other result type leaves localEvents empty.
                if (result is Array<*>) {
                    localEvents = result.filterIsInstance<Feature>()
                }
            }

            val localOut = mutableListOf<Feature>()

            val ids = mutableSetOf<String?>()

            // Set.add returns false for repeats, so the first feature per appnetid is kept. Only
            // one feature with a null appnetid can survive.
            localEvents = localEvents.filter { ids.add(it.getStringProperty("appnetid")) }
            for (localEvent in localEvents) {
                try {
                    val point = localEvent.geometry() as? Point ?: continue
                    val lat = point.latitude()
                    val lng = point.longitude()
                    val latLng = LatLng(lat, lng)
                    // A null bounds counts every event as on screen.
                    val insideScreen = bounds?.contains(latLng) ?: true
                    if (insideScreen) {
                        val appnetID = localEvent.getStringProperty("appnetid")
                        // Events already in the dynamic list with the same appnetid are not beamed
                        // twice.
                        val localDynamic = out.find { it.getStringProperty("appnetid") == appnetID }
                        if (localDynamic == null) {
                            // A missing or non-numeric timestamp throws. The catch below logs it
                            // and moves on to the next event.
                            val startTimestamp = localEvent.getStringProperty("event_start_timestamp_utc").toLong()
                            val endTimestamp = localEvent.getStringProperty("event_end_timestamp_utc").toLong()
                            val now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis / 1000L
                            val isCurrent = startTimestamp <= now && endTimestamp >= now
                            // Start equal to now is both current and upcoming, and UPCOMING wins.
                            // For example, start = now + 3600 is upcoming, while start = now - 60
                            // with end in the future is current.
                            val isUpcoming = startTimestamp - now in 0..upcomingSeconds
                            if (isCurrent || isUpcoming) {
                                val beamingQ = (if (isUpcoming) BeamingEnum.UPCOMING else BeamingEnum.CURRENT)
                                localEvent.addStringProperty(keyColor, beamingQ.color)
                                localEvent.addNumberProperty(keyType, beamingQ.code)
                                localEvent.addNumberProperty(keyStartTime, currentTime)
                                localEvent.addNumberProperty(keyRadius, 0.0f)
                                localEvent.addBooleanProperty("beaming", true)
                                localOut.add(localEvent)
                                // Stops once flagged dynamics plus local events reach 50 in total.
                                limitedCount++
                                if (limitedCount >= limit) {
                                    break
                                }
                            }
                        }
                    }

                } catch (e: Exception) {
                    Log.e(Constants.GLOBAL_TAG, Log.getStackTraceString(e))
                }
            }

            val beamingProperty = getBeamingProperty()
            // Always 30, because step is radius / 30. sumTime is therefore 1200 ms.
            val summary = beamingProperty.radius / beamingProperty.step
            val sumTime = summary * periodUpdate
            for ((index, dynamic) in out.withIndex()) {
                // Spreads start delays across the list. With 4 features, the delays are 3000,
                // 3300, 3600 and 3900 ms. The loop body only runs when the list is non-empty, so
                // size is never zero here.
                val toal = sumTime / out.size
                val time = index * toal
                dynamic.addNumberProperty(keyDelay, delayBetweenBeams + time)
            }
            // Local events are staggered on their own, so both lists begin at 3000 ms.
            for ((index, dynamic) in localOut.withIndex()) {
                val toal = sumTime / localOut.size
                val time = index * toal
                dynamic.addNumberProperty(keyDelay, delayBetweenBeams + time)
            }

            return Pair(out, localOut.toList())
        }

        // Path taken when the local query was skipped. Only the dynamic list is staggered.
        val beamingProperty = getBeamingProperty()
        val summary = beamingProperty.radius / beamingProperty.step
        val sumTime = summary * periodUpdate
        for ((index, dynamic) in out.withIndex()) {
            val toal = sumTime / out.size
            val time = index * toal
            dynamic.addNumberProperty(keyDelay, delayBetweenBeams + time)
        }

        return Pair(out, null)
    }

    /**
     * Runs on this looper because of observeOn(looper).
     */
    private fun onSuccessUpdateBeamingPoints(dynamicEvents: Pair<List<Feature>, List<Feature>?>) {
        updateInProcess = false

        if (dynamicEvents.second != null) {
            lastEvents.clear()
            lastEvents.addAll(dynamicEvents.second!!)
        }

        val result = dynamicEvents.first + lastEvents
        val last = result.lastOrNull()
        // The final feature of the merged list becomes the swap marker checked in
        // updateBeamingAnimation.
        last?.addBooleanProperty(keyLast, true)
        // Counts features added through addBeaming, which carry keyCount and outlive data swaps.
        var countUndeletedRepeat = 0
        dataSource.forEach {
            if (it.hasProperty(keyCount)) {
                countUndeletedRepeat++
            }
        }
        when {
            // First data starts the frame loop at once.
            dataSource.isEmpty() && result.isNotEmpty() -> {
                dataSource.addAll(result)
                startUpdatesSafe()
            }
            // An empty result with no counted features clears the live set, sends an empty frame
            // so the UI empties, and stops the loop.
            dataSource.isNotEmpty() && countUndeletedRepeat == 0 && result.isEmpty() -> {
                dataSource.removeAll { !it.hasProperty(keyCount) }
                val uiObj = uiHandler.obtainMessage(keyUpdateGeoSource, emptyList<Feature>())
                uiHandler.sendMessage(uiObj)
                stopUpdates()
            }
            // Otherwise non-empty data is staged and swapped in once the marked feature completes
            // a cycle. An empty result while counted features remain changes nothing.
            dataSource.isNotEmpty() -> {
                if (result.isNotEmpty()) {
                    existNewData = true
                    newData.clear()
                    newData.addAll(result)
                }
            }
        }
    }

    private fun onFailUpdateBeamingPoints(error: Throwable) {
        updateInProcess = false
        Log.e(tagBeaming, Log.getStackTraceString(error))
    }

    private fun stopUpdates() {
        // The flag keeps at most one runnable scheduled through these two methods.
        if (!handlerHasCallback) {
            return
        }
        handlerHasCallback = false
        workerHandler?.removeCallbacks(runnableUpdateBeam)
    }

    private fun startUpdatesSafe() {
        if (handlerHasCallback) {
            return
        }
        handlerHasCallback = true
        workerHandler?.postDelayed(runnableUpdateBeam, periodUpdate)
    }

    private fun updateBeamingAnimation() {
        val currentTime = System.currentTimeMillis()
        val out = mutableListOf<Feature>()
        val removeList = mutableListOf<Feature>()
        var completed = false
        for (dynamic in dataSource) {
            val startTime = dynamic.getNumberProperty(keyStartTime)?.toLong() ?: currentTime
            val delay = dynamic.getNumberProperty(keyDelay)?.toLong() ?: 0L
            // Features still waiting out start time plus delay are skipped and left out of this
            // frame.
            if (startTime + delay > currentTime) {
                continue
            }
            val currentRadius = dynamic.getNumberProperty(keyRadius)?.toFloat() ?: 0.0f
            val beamingProperty = getBeamingProperty()
            // The feature has reached full radius: it restarts its cycle or, when counted, may
            // expire.
            if (currentRadius >= beamingProperty.radius) {
                val isLast = isLastBeam(dynamic)
                val containsKeyLast = dynamic.hasProperty(keyLast)
                if (dynamic.hasProperty(keyCount)) {
                    val oldCount = dynamic.getNumberProperty(keyCount).toInt()
                    val newCount = oldCount - 1
                    // A count of 1 expires after this cycle, and the feature is removed after the
                    // loop.
                    if (newCount <= 0) {
                        removeList.add(dynamic)
                    } else {
                        dynamic.addNumberProperty(keyCount, newCount)
                    }
                }
                // Staged data is waiting and the marked feature just finished, so this frame is
                // abandoned and the sets are swapped. Features already processed this frame are
                // not emitted.
                if (existNewData && containsKeyLast) {
                    completed = true
                    break
                }
                dynamic.addNumberProperty(keyRadius, 0.0f)
                // After the last colour of its sequence, a feature pauses an extra 3000 ms. Its
                // stagger delay is kept for every cycle.
                dynamic.addNumberProperty(keyStartTime, if (isLast) currentTime + delayBetweenBeams else currentTime)
                dynamic.addNumberProperty(keyDelay, delay)
                val color = getNextColor(dynamic)
                dynamic.addStringProperty(keyColor, color)
            } else {
                dynamic.addNumberProperty(keyRadius, currentRadius + beamingProperty.step)
            }

            // Uses the radius before this frame's step. At 15 of 30 the opacity is 0.5; on the
            // reset frame it is 0 or below.
            val currentOpacity = 1.0f - (currentRadius / beamingProperty.radius)
            dynamic.addNumberProperty(keyOpacity, currentOpacity)
            // Sends a JSON copy so later changes on this thread do not reach features the UI
            // already holds.
            val dynamicCopy = Feature.fromJson(dynamic.toJson())
            out.add(dynamicCopy)
        }

        // Removed after the loop so dataSource is not changed while it is being iterated.
        for (dynamic in removeList) {
            try {
                dataSource.remove(dynamic)
            } catch (e: Exception) {
                Log.e(Constants.GLOBAL_TAG, Log.getStackTraceString(e))
            }
        }

        // The swap drops uncounted features, keeps counted ones and appends the staged set. Every
        // branch reposts the runnable.
        if (completed) {
            existNewData = false
            dataSource.removeAll { !it.hasProperty(keyCount) }
            dataSource.addAll(newData)
            workerHandler?.postDelayed(runnableUpdateBeam, periodUpdate)
        } else if (out.isNotEmpty()) {
            val uiObj = uiHandler.obtainMessage(keyUpdateGeoSource, out)
            uiHandler.sendMessage(uiObj)
            workerHandler?.postDelayed(runnableUpdateBeam, periodUpdate)
        } else {
            workerHandler?.postDelayed(runnableUpdateBeam, periodUpdate)
        }
    }

    private fun getBeamingProperty(): BeamProperty {
        // A null map or camera falls back to zoom 7, giving radius 21.0 and step 0.7.
        val zoom = mapBoxMap?.cameraPosition?.zoom?.toInt() ?: 7
        if (zoom <= minZoom) {
            // At zoom 3 or below the radius is fixed at 10.0 with step of about 0.333.
            return BeamProperty(maxRadius.toDouble() / 6, maxRadius.toDouble() / 6 / stepToRadiusRatio)
        }
        val newMax = zoom * zoomToRadiusRatio
        return BeamProperty(newMax, newMax / stepToRadiusRatio)
    }

    private fun isLastBeam(dynamic: Feature): Boolean {
        val type = dynamic.getNumberProperty(keyType).toInt()
        val color = dynamic.getStringProperty(keyColor)
        val code = BeamingEnum.convertInCode(color)
        val beamingSequence = MapUtils.getBeamingSequence(type)
        val lastColor = beamingSequence.last()
        // Compares the current colour code with the last entry of the type's sequence in its
        // returned order.
        return lastColor.toInt() == code
    }

    private fun getNextColor(dynamic: Feature): String {
        val prevColor = dynamic.getStringProperty(keyColor)
        val prevCode = BeamingEnum.convertInCode(prevColor)
        val type = dynamic.getNumberProperty(keyType).toInt()
        // Cycles through the sequence sorted high to low and wraps at the end. With codes [3,2,1],
        // 2 gives 1 and 1 gives 3. An unknown previous code gives index -1, which selects the
        // first entry.
        val sequence = MapUtils.getBeamingSequence(type).sortedDescending()
        val prevColorInd = sequence.indexOf(prevCode)
        val nextCode = if (prevColorInd == sequence.lastIndex) sequence.first().toInt()
        else sequence[prevColorInd + 1].toInt()
        val nextColor = BeamingEnum.convertInColor(nextCode)
        return nextColor
    }

    private fun addBeaming(it: BeamingPoint) {
        // Points whose appnetid is already live or staged are ignored.
        val equalD = dataSource.find { d -> d.getStringProperty("appnetid") == it.id }
                ?: newData.find { d -> d.getStringProperty("appnetid") == it.id }
        if (equalD != null) {
            return
        }
        val point = Point.fromLngLat(it.lon, it.lat)
        val newPoint = Feature.fromGeometry(point)
        val time = System.currentTimeMillis()
        newPoint.addStringProperty("appnetid", it.id)
        newPoint.addStringProperty(keyColor, it.type.color)
        newPoint.addNumberProperty(keyType, it.type.code)
        newPoint.addNumberProperty(keyStartTime, time)
        newPoint.addNumberProperty(keyRadius, 0.0f)
        newPoint.addBooleanProperty("beaming", true)
        // The count is the number of full cycles before removal. With no keyDelay, the point
        // starts at once.
        newPoint.addNumberProperty(keyCount, it.beamingCount)
        dataSource.add(newPoint)
        startUpdatesSafe()
    }

    /**
     * Can be called from any thread. The work runs on this looper, and nothing happens before the
     * looper is prepared.
     */
    fun updateBeaming(dynamicData: DynamicData) {
        val uiObj = workerHandler?.obtainMessage(keyUpdateBeamingPoints, dynamicData)
        if (uiObj != null) {
            workerHandler?.sendMessage(uiObj)
        }
    }

    fun addBeamingPoint(beamingPoint: BeamingPoint) {
        val uiObj = workerHandler?.obtainMessage(keyAddBeamingPoint, beamingPoint)
        if (uiObj != null) {
            workerHandler?.sendMessage(uiObj)
        }
    }

    /**
     * Pause and resume go through messages so that handlerHasCallback is only touched on this
     * thread.
     */
    fun pauseBeaming() {
        workerHandler?.sendEmptyMessage(keyStopUpdates)
    }

    fun resumeBeaming() {
        workerHandler?.sendEmptyMessage(keyResumeUpdates)
    }

    companion object {
        const val keyOpacity = "key_opacity"
        const val keyColor = "key_color"
        const val keyRadius = "key_radius"
        /**
         * The what code of messages sent to uiHandler; their obj is a List<Feature>.
         */
        const val keyUpdateGeoSource = 2
    }
}
