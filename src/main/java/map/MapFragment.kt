/*
 * Implements the map screen that sits inside a parent Main fragment, turning map gestures, clicks,
 * search results and location-button taps into camera moves, highlights and bottom sheets shown
 * through Main. A finished camera move schedules delayed region and camera-centre reports,
 * refreshes a dynamic source that feeds beaming points, and can start an area search. A map click
 * queries rendered features, sorts them in an Rx pipeline into points, regular clusters and custom
 * clusters, then opens one detail sheet or a combined cluster list. The location button steps
 * through three LocationMode states, and a broadcast receiver adds blips or toggles the location
 * component. Impressions are sent as JSON POST requests, and the Handler, receiver and disposables
 * are released in onDestroyView.
 */
package map

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory

import components.FloatingAction
import components.data

import constants.Constants

import contracts.common.Map
import contracts.common.find.FindOwner

import core.MyArea
import core.main.contracts.Main

import entities.Impression
import entities.MainRequestCodes
import entities.data.applications.BusinessSuggestion
import entities.data.applications.HighlightedPoint
import entities.data.applications.Point
import entities.data.common.Cluster
import entities.data.map.PointMessageBeaming
import entities.data.map.XPoint

import events.EnumCreateEditEventV2
import events.EventStepActivity

import extensions.getCenter
import extensions.getZoom
import extensions.isLocationProviderEnabled

import fragments.AuthorizationRequiredBottomSheetFragment
import fragments.ClusterFragment
import fragments.MapCenterFragment
import fragments.bottom.BottomSheetControllerSecondaryFragment
import fragments.bottom.BottomSheetFrontSecondaryFragment

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap

import map.models.FeatureType
import map.models.MapFragmentBase
import map.models.XPointTileInfo

import eltavex.fragments.profile.MeMapEmptyFragment
import eltavex.fragments.profile.MeMapMainProfileFragment
import eltavex.fragments.profile.MeOnMapProfileUserFragment
import eltavex.repository.MeOnMapLocationManager

import net.talrolor.xmap.R

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import points.HelpRequestFragment

import search.SearchEmptyDialog

import utils.Preference
import utils.RxHelper

import zenrolor.activities.CreateAppActivity
import zenrolor.activities.CreateBusinessActivity
import zenrolor.activities.CreateHelpRequestActivity
import zenrolor.activities.CreateIncidentActivity
import zenrolor.activities.CreatePoiActivity
import zenrolor.enums.XPointCategory
import zenrolor.fragments.xpoint_details.HelpRequestIncidentDetailsBottomFragment
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragment
import zenrolor.models.XPointDetails

/**Map fragment, shown in [Main]*/
class MapFragment : MapFragmentBase(), MapboxMap.OnMapClickListener, Map {
    /**
     * Pending creation action chosen from the floating menu; non-null only while the address
     * tooltip is open, and read by onMoveEnd, showUser and onAcceptAddress to decide whether an
     * address lookup or a create screen is needed.
     */
    private var createSomething: FloatingAction? = null
    /**
     * Created in onStyleLoaded, so it stays null until the style has loaded; onMoveEnd refreshes
     * it and passes the resulting features to mapBeaming.
     */
    private var dynamicControl: DynamicSource? = null
    /**
     * Views below are bound in findViews from onCreateView, so the lateinit ones must not be read
     * before that call.
     */
    private lateinit var meonmap: View
    private lateinit var location: AppCompatImageView
    private lateinit var helpRequest: AppCompatImageView
    private var bulletOne: AppCompatImageView? = null
    private var bulletTwo: AppCompatImageView? = null
    private var bulletThree: AppCompatImageView? = null

    /**
     * Layout id of the map view used by MapFragmentBase.
     */
    override var mapLayoutId: Int = R.id.mapView

    /**
     * When true, every finished camera move calls findOwner.findInThisArea, and an empty search
     * result shows no empty-result dialog.
     */
    private var searchWhileMovingMap: Boolean = false
    /**
     * Cycled by showUser in the order LOCATION_POINT, LOCATION_TRACKING, LOCATION_LEAVE and back
     * to LOCATION_POINT; onMoveEnd and onCameraTrackingDismissed force LOCATION_POINT.
     */
    enum class LocationMode{LOCATION_POINT, LOCATION_TRACKING, LOCATION_LEAVE}
    /** FindOwner implemented by parent Main fragment */
    private lateinit var findOwner: FindOwner
    /** Main implemented by parent Main fragment */
    private lateinit var main: Main

    //--------------------------------------------------------------------------
    // Methods for highlight points on the map.
    private val highlightControl: MapHighlightControl by lazy { MapHighlightControl(mapBoxMap, context) }
    //--------------------------------------------------------------------------

    // Methods for beaming of points on the map.
    private var mapBeaming: MapBeaming? = null
    //--------------------------------------------------------------------------

    private var observable: Disposable? = null

    /**
     * Used as a prefix in log messages.
     */
    private val className = MapFragment::class.java.simpleName

    /**
     * Elapsed-realtime timestamp of the last accepted map click, used by onMapClick to drop clicks
     * less than 1000 ms apart.
     */
    private var lastMapClickedTime = 0L

    /**
     * Single Handler for the delayed runnables below, so removeCallbacks can cancel the same
     * instances that were posted.
     */
    private val handler = Handler()

    /**
     * Kept as fields so that removeCallbacks receives the same Runnable object that postDelayed
     * got; a fresh lambda would never match.
     */
    private val runnableSaveAndBroadcastRegion = Runnable { saveAndBroadcastRegion() }

    private val runnableShowUserFirstTime = Runnable { showUserFirstTime() }

    private val runnableUpdateAddress = Runnable { updateAddress() }

    /**
     * Makes the first showUser call in LOCATION_POINT mode take the startup path (report
     * coordinates, zoom, maybe restore discover) instead of the plain re-centre path.
     */
    private var firstTime = true

    /**
     * Starts true because the style layers are visible by default; showLayers and hideLayers use
     * it so that each only changes layer visibility when the state actually flips.
     */
    private var layersShown = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both casts throw ClassCastException unless the parent fragment implements Main and
        // FindOwner, so this fragment must be hosted inside such a parent.
        main = parentFragment as Main
        findOwner = parentFragment as FindOwner
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.layout_map, container, false)
        // Views are bound before the listeners below are set, and before `instance` is published
        // to other code.
        findViews(v)
        // Cleared in onDestroyView only when it still points to this fragment, so a newer instance
        // is not wiped out.
        instance = this@MapFragment

        //Register our receiver
        val intentFilter = IntentFilter()
        // Only these two actions reach `receiver`; any other action falls into its empty else
        // branch.
        intentFilter.addAction("blip")
        intentFilter.addAction("locationSettingChanged")
        // If there is no context, the method returns null here before the receiver is registered
        // or any listener is attached.
        val context = context ?: return null
        // From SDK 33 on, the receiver is registered as not exported so that only this app's
        // broadcasts are delivered; onDestroyView unregisters it.
        if (android.os.Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED) else context.registerReceiver(receiver, intentFilter)

        meonmap.setOnClickListener { toggleMeOnMap(it) }
        location.setOnClickListener{ onClickLocation(it) }
        helpRequest.setOnClickListener { onClickHelpRequest(it) }
        // The location icon starts in the off state; onStyleLoaded switches it once the stored
        // location setting is known.
        setLocationImage(R.drawable.icon_location_off)
        return v
    }

    /**Method called when fragment is paused*/
    override fun onPause() {
        super.onPause()
        // Hiding happens before beaming is paused; mapBeaming is still null until the style loads,
        // so the pause is skipped before that.
        hideLayers()

        //pause beaming points on the map
        mapBeaming?.pauseBeaming()
    }

    /**Method called when fragment is resumed. Layers are shown again unless a bottom sheet is expanded*/
    override fun onResume() {
        super.onResume()

        var someFragmentShown = false
        // Main reports a state per bottom sheet; if either one equals 3, the layers stay hidden.
        if (main.getPrimaryState() == 3) someFragmentShown = true
        if (main.getSecondaryState() == 3) someFragmentShown = true

        if (!someFragmentShown) showLayers()

        //resume beaming points on the map
        mapBeaming?.resumeBeaming()
    }

    /** Clear handlers if there's a callback in the pipeline and destroy a few helper classes*/
    override fun onDestroyView() {
        // runnableSaveAndBroadcastRegion and runnableReportCameraCenter are not removed here, so a
        // report that is already queued can still run after the view is destroyed; both check
        // mapBoxMap or context for null first.
        handler.removeCallbacks(runnableUpdateAddress)
        handler.removeCallbacks(runnableShowUserFirstTime)
        highlightControl.destroy()
        dynamicControl?.destroy()
        mapBeaming?.destroyBeaming()

        // Matches the registration in onCreateView. If onCreateView returned early without
        // registering, this call would throw IllegalArgumentException.
        context?.unregisterReceiver(receiver)
        if (instance === this) instance = null

        // clear() disposes every pending filter or combine subscription, so no sheet opens for a
        // click whose result arrives after the view is gone, while the container can still take
        // new subscriptions later.
        disposables.clear()

        super.onDestroyView()
    }

    /** Reopens discover if it was open last time */
    private fun restoreDiscoverState() {
        // Called only from the first-time zoom path in showUser, after the camera animation ends
        // and only when a discover update time is stored.
        context?.let { context ->
            if (Preference.getDiscoverLastState(context)) main.showDiscover(Any())
        }
    }

    override fun onDestroy() {
        // `observable` is disposed here in onDestroy, later than the view-scoped disposables,
        // which are cleared in onDestroyView.
        observable?.dispose()
        super.onDestroy()
    }

    /** mapBoxMap.getStyle is initialized with this method*/
    override fun onStyleLoaded(style: Style) {
        // All style-dependent helpers are created here, because layer and source operations need a
        // loaded style; without a context nothing is set up.
        context?.let { cntx ->
            mapBoxMap?.addOnMapClickListener(this)

            // A new DynamicSource and MapBeaming are created on each style load, replacing any
            // earlier instances.
            dynamicControl = DynamicSource(mapBoxMap)
            mapBeaming = MapBeaming(mapBoxMap)

            // The stored location preference decides whether the location component is started;
            // `true` is passed when it is started from here at style load.
            setShowingLocationEnabled(Preference.getLocationSetting(cntx))
            if (isShowingLocationEnabled()) {
                enableLocationComponent(true)
            }else
                setLocationImage(R.drawable.icon_location_off)
        }
    }

    /**
     * Gesture callback that forwards to the parameterless overload, which centerPoint also calls
     * directly after a programmatic move.
     */
    override fun onMoveEnd(detector: MoveGestureDetector) = onMoveEnd()

    /** Called when a map move ends. Map region updates are posted with a delay. */
    private fun onMoveEnd(){

        // After any manual move the camera no longer follows the user, so the icon drops back to
        // search (location allowed) or off, and the mode is reset to LOCATION_POINT.
        if (getMode() != LocationMode.LOCATION_POINT) {
            if (isShowingLocationEnabled())
                setLocationImage(R.drawable.icon_location_search)
            else
                setLocationImage(R.drawable.icon_location_off)
        }
        setMode(LocationMode.LOCATION_POINT)

        // Debounce: each move cancels the pending reports and schedules them again, so a burst of
        // moves yields one camera-centre report 500 ms and one region broadcast 2000 ms after the
        // last move.
        handler.removeCallbacks(runnableSaveAndBroadcastRegion)
        handler.removeCallbacks(runnableReportCameraCenter)
        handler.postDelayed(runnableSaveAndBroadcastRegion, 2000)
        handler.postDelayed(runnableReportCameraCenter, 500)

        // A missing map counts as zoom 0.0, which also triggers the north reset. For example,
        // zooming out to 0.8 rotates the camera back to bearing 0.
        val mapZoom = mapBoxMap?.let {getZoom(it)} ?: 0.0
        if (mapZoom <= 1.0 ) resetCameraToNorth()
        // While a create flow has the address tooltip open, the tooltip shows a placeholder and
        // the address for the new centre is fetched after 700 ms on a separate Handler.
        if (createSomething != null) {
            centerFragment?.setText("looking up \n the address...")
            Handler().postDelayed({updateAddress()}, 700)
        }

        // The dynamic source reports its features through a callback; a null result becomes an
        // empty list, so beaming is always updated, possibly to nothing.
        dynamicControl?.updateDynamicSource { geoJson: List<Feature>? ->
            val featureCollection: List<Feature> = geoJson ?: listOf()
            mapBeaming?.updateBeaming(featureCollection)
        }

        // Runs right away on every move end, not debounced like the region reports.
        if (searchWhileMovingMap) findOwner.findInThisArea()
    }

    /** Callback that is called when address line is acquired*/
    override fun fillAddressLine(text: String) { centerFragment?.setText(text) }

    /** Called on a single map click. Rendered features under the click are filtered in the background and
    the result selects a point or a cluster.*/
    override fun onMapClick(point: LatLng): Boolean {
        // Clicks within one second of the previous accepted click are ignored; the timestamp is
        // updated only for accepted clicks.
        if (SystemClock.elapsedRealtime() - lastMapClickedTime < 1000) return false
        lastMapClickedTime = SystemClock.elapsedRealtime()

        // Local copy so the nullable property is smart-cast once for the rest of the block.
        val mapBoxMap = mapBoxMap
        if (mapBoxMap != null){
            val screenLoc = mapBoxMap.projection.toScreenLocation(point)
            val features = mapBoxMap.queryRenderedFeatures(screenLoc)
            // No rendered feature under the click means nothing is selected and no background work
            // is started.
            if (features.isEmpty()) return false
            // Filtering runs inside a Single composed with RxHelper's transformer; the result is
            // handled in onSuccessFilter, errors are logged by onFailFilter, and the subscription
            // is kept in `disposables` so onDestroyView can cancel it.
            val filterObs = Single.fromCallable{ filterFeatures(features, point) }
                    .compose(RxHelper().singleTransformer())
            disposables.add(filterObs.subscribe({onSuccessFilter(it)}, {onFailFilter(it)}))
        }
        // Always returns false, so the click is never reported as consumed to the map.
        return false
    }

    // Filters features.
    private fun filterFeatures(features: List<Feature>, latLng: LatLng): MapFragment.FilterInfo? {

        // Returns null both for no input and when every feature is a beaming point;
        // onSuccessFilter then does nothing.
        if (features.isEmpty()) {
            return null
        }

        // Filter beaming XPoints.
        val featuresWithoutBeaming = features.filter { feature ->
            !(feature.hasProperty("beaming") && feature.getBooleanProperty("beaming") == true)
        }

        // Beaming points never lead to a selection, even when they are the only features under the
        // click.
        if (featuresWithoutBeaming.isEmpty()) {
            return null
        }

        // The three lists are filtered separately from the same input, so a feature can appear in
        // more than one list if it matches more than one test.
        val featuresWithAppNetId = featuresWithoutBeaming.filter { feature ->
            feature.hasProperty("appnetid")
        }

        val featuresRegularCluster = featuresWithoutBeaming.filter { feature ->
            MapUtils.featureIsRegularCluster(feature)
        }

        val featuresCustomCluster = featuresWithoutBeaming.filter { feature ->
            MapUtils.featureIsCustomCluster(feature)
        }

        // The click coordinates are carried along so the chosen result can be centred on where the
        // user tapped.
        return FilterInfo(featuresWithAppNetId, featuresRegularCluster, featuresCustomCluster, latLng)
    }

    /**
     * Result of filterFeatures. The list fields are nullable but are always filled by
     * filterFeatures; onSuccessFilter still treats null as empty.
     */
    private data class FilterInfo(val featuresWithAppNetId: List<Feature>?,
                          val featuresRegularCluster: List<Feature>?,
                          val featuresCustomCluster: List<Feature>?,
                          val latLng: LatLng)

    /** When user click the place name and address of search suggestion, then show place */
    override fun suggestionTwo(businessSuggestion: BusinessSuggestion) {
        /**
         * The map is centred first, with the secondary-sheet offset; the selection and the detail
         * sheet run in the callback after the camera animation, or at once if the point is already
         * visible.
         */
        centeringPoint(LatLng(businessSuggestion.lat, businessSuggestion.lon), null, true) {

            // Select view on the map.
            highlightControl.selectSinglePoint(businessSuggestion)

            // Branch order matters: geofeature is checked first, then a type containing the
            // ELTAVEX string with an id, then help request or incident, and anything else opens as
            // an XPoint only if it has an id.
            val geoFeature = businessSuggestion.businesstype == "geofeature"
            val isMeOnMapFeature = businessSuggestion.businesstype?.contains(XPointCategory.ELTAVEX.str) == true && businessSuggestion.id != null
            val isHelpRequestOrIncident =
                    businessSuggestion.businesstype == XPointCategory.HELP_REQUEST.str || businessSuggestion.businesstype == XPointCategory.INCIDENT.str

            if (geoFeature) {
                openGeoFeature(businessSuggestion.title ?: "")
            } else {
                // A missing id becomes an empty string here, unlike the final branch, which skips
                // opening when the id is null.
                if (isMeOnMapFeature == true) openMeOnMap(businessSuggestion.id ?: "")
                else if (isHelpRequestOrIncident == true) openHelpRequestOrIncidentDetails(businessSuggestion.id ?: "", xPointCategory = businessSuggestion.businesstype ?: "")
                else businessSuggestion.id?.let { openXPoint(it) }
            }
        }
    }

    /**
     * Chooses exactly one action from the filtered click. Pairs of kinds are checked before single
     * kinds, so a point that lies over a cluster produces a merged cluster list instead of a
     * single point sheet.
     */
    private fun onSuccessFilter(filterInfo: FilterInfo?) {
        if (filterInfo == null) {
            return
        }

        val featuresWithAppNetId = filterInfo.featuresWithAppNetId ?: emptyList()
        val featuresRegularCluster = filterInfo.featuresRegularCluster ?: emptyList()
        val featuresCustomCluster = filterInfo.featuresCustomCluster ?: emptyList()
        val latLng = filterInfo.latLng

        // Priority of the when branches: point plus regular cluster, point plus custom cluster,
        // regular plus custom cluster, several points, one point, regular cluster, custom cluster.
        // Only the first cluster of each kind is used.
        when {

            /*
             Point from REGULAR CLUSTER and POINT
             */
            featuresWithAppNetId.isNotEmpty() && featuresRegularCluster.isNotEmpty() -> {
                val regularCluster = featuresRegularCluster.first()
                // A regular cluster carries its members as a details string; without one, an empty
                // string is parsed by MapUtils.getClustersFromDetails.
                val details = if (regularCluster.hasProperty("details")) regularCluster.getStringProperty("details") else ""

                // create first source
                val firstSource = Single.fromCallable {
                    Pair(latLng, MapUtils.getClustersFromDetails(details))
                }

                // create second source
                val secondSource = Single.fromCallable { featuresWithAppNetId.map(MapUtils::convertFeatureToCluster) }

                // zip waits for both sources and combines them with combineTwoSources into (click
                // position, merged clusters, me-on-map ids), which onSuccessCombine displays.
                val combinedObs = Single.zip(firstSource, secondSource, BiFunction(::combineTwoSources))
                        .compose(RxHelper().singleTransformer())

                disposables.add(combinedObs.subscribe( {onSuccessCombine(it)}, {onError(it)}))
            }

            /*
             Point from CUSTOM CLUSTER and POINT
            */
            featuresWithAppNetId.isNotEmpty() && featuresCustomCluster.isNotEmpty() -> {
                val customCluster = featuresCustomCluster.first()
                // Custom cluster members come from highlightControl; when it returns no
                // collection, the cluster contributes an empty list.
                val featureCollection = highlightControl.getFeatureCollectionFromCustomCluster(customCluster)
                val features = featureCollection?.features() ?: emptyList()

                // create first source
                val firstSource = Single.fromCallable {
                    Pair(latLng, features.map(MapUtils::convertFeatureToCluster))
                }

                // create second source
                val secondSource = Single.fromCallable { featuresWithAppNetId.map(MapUtils::convertFeatureToCluster) }

                val combinedObs = Single.zip(firstSource, secondSource, BiFunction(::combineTwoSources))
                        .compose(RxHelper().singleTransformer())

                disposables.add(combinedObs.subscribe({ onSuccessCombine(it) } , { onError(it) }))
            }

            /*
             Point from REGULAR CLUSTER and CUSTOM CLUSTER
            */
            featuresRegularCluster.isNotEmpty() && featuresCustomCluster.isNotEmpty() -> {
                val customCluster = featuresCustomCluster.first()
                val regularCluster = featuresRegularCluster.first()
                // Here both sources are clusters; the custom cluster's features fill the first
                // slot and the regular cluster's details the second, so custom members come first
                // in the merged list.
                val regularClusterDetails = if (regularCluster.hasProperty("details")) regularCluster.getStringProperty("details") else ""
                val featureCollection = highlightControl.getFeatureCollectionFromCustomCluster(customCluster)
                val features = featureCollection?.features() ?: emptyList()

                // create first source
                val firstSource = Single.fromCallable {
                    Pair(latLng, features.map(MapUtils::convertFeatureToCluster))
                }

                // create second source
                val secondSource = Single.fromCallable {
                    MapUtils.getClustersFromDetails(regularClusterDetails)
                }

                val combinedObs = Single.zip(firstSource, secondSource, BiFunction(::combineTwoSources))
                        .compose(RxHelper().singleTransformer())

                disposables.add(combinedObs.subscribe({ onSuccessCombine(it) } , { onError(it) }))
            }

            /*
             Point.
            */
            featuresWithAppNetId.isNotEmpty() -> {
                // check if not one point or one multi point
                if (featuresWithAppNetId.size > 1) {
                    // create source
                    val source = Single.fromCallable {
                        // Several point features at one spot are shown as a cluster list in the
                        // same Triple shape that combineTwoSources produces, so onSuccessCombine
                        // can handle every case.
                        val clusters = featuresWithAppNetId.map(MapUtils::convertFeatureToCluster)
                        val appNetIds = clusters
                                .filter { cluster -> MapUtils.clusterIsMeOnMap(cluster) }
                                .map { cluster -> cluster.applicationId }
                        Triple(latLng, clusters, appNetIds)
                    }.compose(RxHelper().singleTransformer())
                    disposables.add (source.subscribe({ onSuccessCombine(it) }, { onError(it) }))
                } else {
                    val feature = featuresWithAppNetId.first()
                    // A single point feature is routed by its own type, which
                    // MapUtils.getFeatureType derives from the feature.
                    selectPointByType(MapUtils.getFeatureType(feature), latLng, feature)
                }
            }

            /*
             Regular cluster.
            */
            featuresRegularCluster.isNotEmpty() -> {
                val feature = featuresRegularCluster.first()
                // The type is fixed here instead of being read from the feature, because the
                // feature matched the regular-cluster filter.
                selectPointByType(FeatureType.REGULAR_CLUSTER, latLng, feature)
            }

            /*
             Custom cluster.
            */
            featuresCustomCluster.isNotEmpty() -> {
                val feature = featuresCustomCluster.first()
                selectPointByType(FeatureType.CUSTOM_CLUSTER, latLng, feature)
            }
        }
    }

    /** Merges both cluster lists and collects the ids of me on map clusters*/
    private fun combineTwoSources(firstSource: Pair<LatLng, List<Cluster>>, secondSource: List<Cluster>): Triple<LatLng, List<Cluster>, List<String>> {
        // The first source's clusters come first. For example, 3 clusters from details plus 2
        // point clusters give a list of 5, and `size` 5 becomes the count on the synthetic cluster
        // in onSuccessCombine.
        val clusterList = firstSource.second + secondSource

        // Only clusters that MapUtils.clusterIsMeOnMap accepts add their applicationId here; these
        // ids later filter the me-on-map layer.
        val appNetIds: List<String> = clusterList
                .filter { cluster -> MapUtils.clusterIsMeOnMap(cluster) }
                .map { cluster -> cluster.applicationId }

        return Triple(firstSource.first, clusterList, appNetIds)
    }

    private fun onSuccessCombine(result: Triple<LatLng, List<Cluster>, List<String>>) {
        // Uses the secondary-sheet offset because the cluster list opens as a secondary sheet.
        centeringPoint(result.first, null, false) {

            // A synthetic regular-cluster feature is built at the click position so the highlight
            // has something to mark, even when the entries came from different sources.
            val feature = MapUtils.createRegularCluster(
                    result.first.latitude,
                    result.first.longitude,
                    result.second.size)

            // The layer filter is set before the cluster is selected, so only the listed me-on-map
            // entries are shown with the selection.
            highlightControl.setMeOnMapLayerFilter(*result.third.toTypedArray())
            highlightControl.selectCluster(feature, true)
            showCluster(null, result.second)
        }
    }

    /** Select Point and open its sheet */
    private fun selectPointByType(type: FeatureType, latLng: LatLng, feature: Feature) {
        // All selection and sheet opening happens in the centring callback, after the camera has
        // moved or at once if no move is needed.
        centeringPoint(latLng, null, false) {
            // Missing properties become empty strings, so an ELTAVEX or XPoint without an appnetid
            // is opened with an empty id.
            val id = if (feature.hasProperty("appnetid")) feature.getStringProperty("appnetid") else ""
            val category = if (feature.hasProperty("class")) feature.getStringProperty("class") else ""
            // Select view on the map.
            when (type) {
                // Only these three types change the highlight; every other type, including
                // ELTAVEX, just opens its sheet.
                FeatureType.X_POINT -> highlightControl.selectSinglePoint(feature)
                FeatureType.REGULAR_CLUSTER -> highlightControl.selectCluster(feature, true)
                FeatureType.CUSTOM_CLUSTER -> highlightControl.selectCluster(feature, true)
                else -> {}
            }
            when {
                // The first matching condition wins. Because && binds tighter than ||, a
                // REGULAR_CLUSTER always takes the details branch (with "[]" when it has no
                // details), while a CUSTOM_CLUSTER takes it only when it has details and otherwise
                // falls to the next branch.
                type == FeatureType.ELTAVEX -> openMeOnMap(id)
                type == FeatureType.REGULAR_CLUSTER || type == FeatureType.CUSTOM_CLUSTER && feature.hasProperty("details") -> showCluster(if (feature.hasProperty("details")) feature.getStringProperty("details") else "[]", listOf())
                // A custom cluster without details gets its members from highlightControl and
                // passes them as a list instead of a details string.
                type == FeatureType.CUSTOM_CLUSTER -> showCluster(null, highlightControl.getFeatureCollectionFromCustomCluster(feature)?.features()?.map(MapUtils::convertFeatureToCluster) ?: listOf())
                // Points whose class is help request or incident open their own detail sheet;
                // everything else opens the generic XPoint sheet.
                category == XPointCategory.HELP_REQUEST.str || category == XPointCategory.INCIDENT.str -> openHelpRequestOrIncidentDetails(id, xPointCategory = category)
                else -> openXPoint(id)
            }
        }
    }

    private fun onFailFilter(error: Throwable) {
        // Errors from the filter step are only logged, so a failed click leaves the map unchanged.
        Log.e(Constants.GLOBAL_TAG, "$className.onFailFilter, ${error.localizedMessage}")
    }

    /** Highlights search results on the map. When nothing was found and search while moving is off, an empty
    result dialog is shown */
    override fun showSearchResult(points: ArrayList<Point>) {
        // An empty result clears an earlier highlight only when the current mode is not
        // MULTIPLE_POINTS. Non-empty results always replace the highlight.
        if (points.isEmpty()) {
            if (highlightControl.selectedMode != SelectedMode.MULTIPLE_POINTS ) {
                highlightControl.deselectMultiplePoints()
            }
            // The empty-result dialog offers creating an XPoint or a wider search, which zooms out
            // two levels and searches again.
            if (!searchWhileMovingMap) SearchEmptyDialog(main::createXPoint, {searchExtended()}).show(childFragmentManager, null)
        }else highlightControl.highlightMultiplePoints(points)
    }

    /**
     * The selection members below forward to highlightControl, which is created on first use and
     * so needs mapBoxMap to exist by then.
     */
    override fun deselectSinglePoint() = highlightControl.deselectSinglePoint()

    override fun deselectMultiplePoints() = highlightControl.deselectMultiplePoints()

    override fun selectSinglePoint(xPointShort: XPoint) = highlightControl.selectSinglePoint(xPointShort)

    override fun selectSinglePoint(highlightedPoint: HighlightedPoint) = highlightControl.selectSinglePoint(highlightedPoint)

    override val selectedMode: SelectedMode get() = highlightControl.selectedMode

    /**
     * Closing the tooltip also drops any pending create action, and the region report is scheduled
     * again for the current view.
     */
    override fun clearSearch() {
        closeAddressTooltip()
        sentMapRegion()
    }

    override fun setSearchWhileMovingMap(value: Boolean) {
        searchWhileMovingMap = value
    }

    //==============================================================================================

    override fun createXPoint() {
        // Any open address tooltip is closed, which also clears createSomething.
        if (centerFragment != null) {
            closeAddressTooltip()
        }
    }

    /** When fragment is paused or bottomSheet is shown, some layers need to be hidden*/
    override fun showLayers() {
        // The guard makes repeated calls cheap and keeps the nine setProperties calls from running
        // again. Layers that are missing from the style are skipped through the safe calls.
        if (layersShown) return
        layersShown = true

        mapBoxMap?.style?.getLayer("poi_appnet_z12")?.setProperties(PropertyFactory.visibility(Property.VISIBLE))
        mapBoxMap?.style?.getLayer("poi_appnet_z13")?.setProperties(PropertyFactory.visibility(Property.VISIBLE))
        mapBoxMap?.style?.getLayer("poi_appnet_z14")?.setProperties(PropertyFactory.visibility(Property.VISIBLE))
        mapBoxMap?.style?.getLayer("poi_appnet_z15")?.setProperties(PropertyFactory.visibility(Property.VISIBLE))
        mapBoxMap?.style?.getLayer("poi_appnet_z16")?.setProperties(PropertyFactory.visibility(Property.VISIBLE))
        mapBoxMap?.style?.getLayer("poi_appnet_z17")?.setProperties(PropertyFactory.visibility(Property.VISIBLE))
        mapBoxMap?.style?.getLayer("poi_app_net_cluster-count")?.setProperties(PropertyFactory.visibility(Property.VISIBLE))
        mapBoxMap?.style?.getLayer("poi_app_net")?.setProperties(PropertyFactory.visibility(Property.VISIBLE))
        mapBoxMap?.style?.getLayer("poi_appnet_events")?.setProperties(PropertyFactory.visibility(Property.VISIBLE))
    }

    override fun hideLayers() {
        // Same guard as showLayers; called from onPause and by Main when a sheet covers the map.
        if (!layersShown) return
        layersShown = false

        mapBoxMap?.style?.getLayer("poi_appnet_z12")?.setProperties(PropertyFactory.visibility(Property.NONE))
        mapBoxMap?.style?.getLayer("poi_appnet_z13")?.setProperties(PropertyFactory.visibility(Property.NONE))
        mapBoxMap?.style?.getLayer("poi_appnet_z14")?.setProperties(PropertyFactory.visibility(Property.NONE))
        mapBoxMap?.style?.getLayer("poi_appnet_z15")?.setProperties(PropertyFactory.visibility(Property.NONE))
        mapBoxMap?.style?.getLayer("poi_appnet_z16")?.setProperties(PropertyFactory.visibility(Property.NONE))
        mapBoxMap?.style?.getLayer("poi_appnet_z17")?.setProperties(PropertyFactory.visibility(Property.NONE))
        mapBoxMap?.style?.getLayer("poi_app_net_cluster-count")?.setProperties(PropertyFactory.visibility(Property.NONE))
        mapBoxMap?.style?.getLayer("poi_app_net")?.setProperties(PropertyFactory.visibility(Property.NONE))
        mapBoxMap?.style?.getLayer("poi_appnet_events")?.setProperties(PropertyFactory.visibility(Property.NONE))
    }

    override fun connectionChanged(isNetworkConnectionEnabled: Boolean) {

        // All three bullet images change together to show whether there is a network connection.
        if (isNetworkConnectionEnabled) {
            bulletOne?.setImageResource(R.drawable.map_bullet_cicrle_connected)
            bulletTwo?.setImageResource(R.drawable.map_bullet_cicrle_connected)
            bulletThree?.setImageResource(R.drawable.map_bullet_cicrle_connected)
        } else {
            bulletOne?.setImageResource(R.drawable.map_bullet_circle_no_internet)
            bulletTwo?.setImageResource(R.drawable.map_bullet_circle_no_internet)
            bulletThree?.setImageResource(R.drawable.map_bullet_circle_no_internet)
        }
    }

    /** Schedules sending of the current map region*/
    override fun sentMapRegion() {
        // Only the region runnable is removed before posting, so each call adds another pending
        // camera-centre report; the 2000 ms and 500 ms delays match onMoveEnd.
        handler.removeCallbacks(runnableSaveAndBroadcastRegion)
        handler.postDelayed(runnableSaveAndBroadcastRegion, 2000)
        handler.postDelayed(runnableReportCameraCenter, 500)
    }

    /** Moves the map camera to the given coordinates*/
    override fun zoomToLocation(latitude: Double, longitude: Double, zoomLevel: Double?, animated: Boolean, duration: Int, onAnimationEnd: (() -> Unit)?) {
        // Delegates to MapFragmentBase; a null zoomLevel is passed through as is.
        super.zoomToLocationDo(LatLng(latitude, longitude), zoomLevel, animated, duration, onAnimationEnd)
    }

    override fun createSomething(createSomething: FloatingAction) {
        // Only these six actions need a location, so they open the address tooltip at the map
        // centre and are kept until the user accepts or closes it.
        if (createSomething is FloatingAction.CreateVirtualStore || createSomething is FloatingAction.CreatePoi || createSomething is FloatingAction.CreateEvent || createSomething is FloatingAction.CreateBusiness || createSomething is FloatingAction.CreateHelpRequest || createSomething is FloatingAction.CreateIncident) {
            this.createSomething = createSomething
            openAddressTooltip()
        } else if (createSomething is FloatingAction.CreateMeOnMap) {
            // The me-on-map action opens its sheet directly and does not set createSomething.
            toggleMeOnMap(meonmap)
        }
    }

    /**
     * Back-press handling: returns false after clearing a single or multiple highlight, or after
     * closing an open address tooltip; only with neither present may the caller finish.
     */
    override fun canFinish(): Boolean {
        return if (highlightControl.selectedMode == SelectedMode.SINGLE_POINT ||  highlightControl.selectedMode == SelectedMode.MULTIPLE_POINTS  ) {
            highlightControl.deselectMultiplePoints()
            false
        } else {
            if (centerFragment != null) {
                closeAddressTooltip()
                false
            }
            else true
        }
    }

    override fun goToLocation() {
        // Removed in onDestroyView if it has not run yet; showUserFirstTime checks the location
        // provider before using location.
        handler.postDelayed(runnableShowUserFirstTime, 500)
    }

    override fun centerPoint(latitude: Double, longitude: Double, isPrimary: Boolean,  highlightedPoint: HighlightedPoint) {
        // Zoom 15 is forced here. After centring, onMoveEnd is called directly, because a
        // programmatic move does not go through the gesture callback, so the region reports and
        // address refresh still run.
        centeringPoint(LatLng(latitude, longitude), 15.0, isPrimary) {
            highlightControl.selectSinglePoint(highlightedPoint)
            onMoveEnd()
        }
    }

    override fun centerPoint(latitude: Double, longitude: Double, isPrimary: Boolean, callback: () -> Unit) {
        centeringPoint(LatLng(latitude, longitude), null, isPrimary, callback)
    }

    /**
     * Centre of the camera, from the getCenter extension; null while the map is not ready.
     */
    override fun getCoordinates(): LatLng? = mapBoxMap?.let { getCenter(it) }

    override fun getVisibleRegion(): LatLngBounds?  = mapBoxMap?.projection?.visibleRegion?.latLngBounds

    /**
     * Zoom is cut to an Int, so a zoom of 14.7 is reported as 14.
     */
    override fun getZoomLevel(): Int? = mapBoxMap?.cameraPosition?.zoom?.toInt()

    /**
     * Moves the camera so that latLng ends up above the bottom sheet. A primary sheet covers from
     * 40% of the map height down, a secondary one from 60%. The callback runs after the animation,
     * or at once if the point is already in the free area.
     */
    private fun centeringPoint(latLng: LatLng, zoom: Double?, isPrimary: Boolean, callback: (() -> Unit)? = null) {

        // Any missing piece (map, projection or view) returns early, and then the callback is
        // never invoked.
        val map = mapBoxMap ?: return

        val projection = map.projection ?: return
        val mapRegion =  mapView ?: return

        val mapHeight = mapRegion.height
        val mapWidth = mapRegion.width

        val offsetPortion = if (isPrimary) .4 else .6
        // Example: a height of 1000 px with isPrimary true gives offsetTop 400; a point is free
        // when 0 < y < 400.
        val offsetTop = (mapHeight * offsetPortion) // bottom sheet offset from map top.

        val screenPoint = projection.toScreenLocation(latLng)
        // The comparisons are strict, so a point exactly on an edge or exactly at offsetTop is in
        // neither group and is handled like an off-screen point.
        val removeExtra = screenPoint.x > 0f && screenPoint.x < mapWidth && screenPoint.y > 0f && screenPoint.y < offsetTop
        val removeNeeded = screenPoint.x > 0f && screenPoint.x < mapWidth && screenPoint.y > 0f && screenPoint.y > offsetTop && screenPoint.y < mapHeight

        if (removeNeeded) {

            // Example: height 1000, offsetTop 400, point at y 700 gives shift 300; the new centre
            // is at y 500 + 300 + 50 = 850, so the point moves up by 350 to y 350, above the
            // sheet.
            val shift = screenPoint.y - offsetTop

            val latLngBounds = projection.visibleRegion.latLngBounds.center
            val mapCenterPoint = projection.toScreenLocation(latLngBounds)
            val mapCenterYWithOffset = mapCenterPoint.y + shift + (mapHeight * .05) // small additional offset

            val centerCoordinates = projection.fromScreenLocation(PointF(mapCenterPoint.x, mapCenterYWithOffset.toFloat()))

            zoomToLocation(centerCoordinates.latitude, centerCoordinates.longitude, zoom, true, 400, callback)

        } else if (!removeExtra) {

            // For a secondary sheet, an off-screen point is simply centred (the centre is at 50%,
            // above the 60% edge).
            if (!isPrimary) {
                zoomToLocation(latLng.latitude, latLng.longitude, zoom, true, 400, callback)
                return
            }

            val mapCenterPoint = projection.toScreenLocation(latLng)
            // For a primary sheet the camera aims 15% of the height below the point, so the point
            // lands at about 35% of the height, above the 40% edge. Example: height 1000 puts it
            // near y 350.
            val mapCenterYWithOffset = mapCenterPoint.y + (mapHeight * .15) // mapHeight * .15 - bounce offset from our place point.

            val centerCoordinates = projection.fromScreenLocation(PointF(mapCenterPoint.x, mapCenterYWithOffset.toFloat()))
            zoomToLocation(centerCoordinates.latitude, centerCoordinates.longitude, zoom, true, 400, callback)
        } else {
            // Point is already visible above the bottom sheet.
            callback?.invoke()
        }
    }

    private fun resetCameraToNorth() {
        // Keeps the zoom and target, sets the bearing to 0 and animates for 500 ms; nothing
        // happens without a map or camera position.
        mapBoxMap?.cameraPosition?.let { oldPosition ->
            val newCameraPosition =  CameraPosition.Builder()
                    .zoom(oldPosition.zoom)
                    .target(oldPosition.target)
                    .bearing(0.0)
                    .build()

            val newCameraPositionUpdate = CameraUpdateFactory.newCameraPosition(newCameraPosition)

            mapBoxMap?.animateCamera(newCameraPositionUpdate, 500)
        }
    }

    fun openXPoint(appNetId: String) {
        // The zoom flag asks the detail sheet to move to the point; the sheet is shown as a
        // secondary sheet.
        val args = Bundle().apply {
            putString("keyXPointId", appNetId)
            putBoolean("key_zoom_to_location", true)
        }
        val fragment = XPointDetailsBottomFragment().apply { arguments = args }
        main.showSecondary(fragment, true, null)
    }

    private fun openHelpRequestOrIncidentDetails(xPointId: String, xPointDetails: XPointDetails? = null, tileInfo: XPointTileInfo? = null, xPointCategory: String){
        // The details and tile info default to null, so callers here pass only the id and
        // category.
        val fragment = HelpRequestIncidentDetailsBottomFragment.newInstance(xPointId, xPointDetails, tileInfo, xPointCategory = xPointCategory)
        main.showSecondary(fragment, true, null)
    }

    fun openMeOnMap(appNetId: String) {
        // The appNetId may be an empty string when the source had no id.
        val fragment = MeOnMapProfileUserFragment.newInstance(appNetId)
        main.showSecondary(fragment, true, null)
    }

    private fun openGeoFeature(title: String) {
        // The geofeature sheet is built from the title alone, which falls back to an empty string.
        val fragment = GeoFeatureDetailsFragment.newInstance(title)
        main.showSecondary(fragment, true, null)
    }

    private fun findViews(view: View) {
        meonmap = view.findViewById(R.id.eltavex)
        location = view.findViewById(R.id.location)
        helpRequest = view.findViewById(R.id.help_request)
        bulletOne = view.findViewById(R.id.bulletOne)
        bulletTwo = view.findViewById(R.id.bulletTwo)
        bulletThree = view.findViewById(R.id.bulletThree)
        // mapView belongs to MapFragmentBase; binding it here lets centeringPoint read its size.
        mapView = view.findViewById(R.id.mapView)
    }

    fun showCluster(details: String?, detailsList: List<Cluster>) {
        // Either argument can be empty: a null details string is left out, and the list is put in
        // the bundle only when its runtime type is an ArrayList.
        val args = Bundle().apply {
            details?.let {putString("keyDetails",details)}
            (detailsList as? ArrayList<Cluster>)?.let{putParcelableArrayList("key_details_list",it)}
        }

        val fragment = ClusterFragment().apply { arguments = args }
        main.showSecondary(fragment, true, null)
    }

    /**
     * Wider search: zoom out first, then search the new visible area once the animation finishes.
     */
    private fun searchExtended() = zoomOut(findOwner::findInThisArea)

    private fun zoomOut(onAnimationEnd: () -> Unit) {
        mapBoxMap?.let {
            val oldPosition = it.cameraPosition
            // Example: zoom 14 becomes 12 around the same target. The callback runs only in
            // onFinish, so a cancelled animation starts no search.
            val zoom = oldPosition.zoom
            val target = oldPosition.target
            val newCameraPosition =  CameraPosition.Builder()
                    .target(target)
                    .zoom(zoom - 2)
                    .build()
            val newCameraPositionUpdate = CameraUpdateFactory.newCameraPosition(newCameraPosition)
            it.animateCamera(newCameraPositionUpdate, object : MapboxMap.CancelableCallback {
                override fun onCancel() {}

                override fun onFinish() {
                    onAnimationEnd()
                }
            })
        }
    }

    private fun toggleMeOnMap(v: View) {
        // The clicked view is not used; the same empty me-on-map sheet opens every time.
        val fragment = MeMapEmptyFragment.newInstance()
        main.showSecondary(fragment, true, null)
    }

    private val centerFragment: MapCenterFragment?
        get() {
            // Looked up on every access, so it reflects the current child fragment and is null
            // once the tooltip has been removed.
            val fragment = childFragmentManager.findFragmentById(bundle.R.id.center)
            return if (fragment is MapCenterFragment) fragment else null
        }

    private fun openAddressTooltip() {
        // Replaces any tooltip in the centre container with a new one that reports back to this
        // fragment through the address listener.
        val centerFragment = MapCenterFragment()
        centerFragment.setAddressListener(this)
        childFragmentManager.beginTransaction().replace(bundle.R.id.center, centerFragment).commit()
        // The address lookup is posted on a new Handler, so the removeCallbacks calls on `handler`
        // do not cancel it.
        Handler().postDelayed({updateAddress()}, 1000)
    }

    override fun onCloseAddress() = closeAddressTooltip()

    override fun onAcceptAddress() {
        // Captured before closeAddressTooltip, because that call sets the field to null.
        val createSomething = createSomething ?: return

        closeAddressTooltip()
        if (createSomething is FloatingAction.CreateEvent) {
            // Event creation uses its own activity, gets the map centre as parent_coordinates and
            // the CREATE mode, and adds any extra key/value pairs from the action.
            val intent = Intent(requireActivity(), EventStepActivity::class.java)
            intent.putExtra("parent_coordinates", mapBoxMap?.let{ getCenter(it) } )
            intent.putExtra("mode", EnumCreateEditEventV2.CREATE.number)
            createSomething.data?.let {
                for (data in it.entries) {
                    intent.putExtra(data.key, data.value)
                }
            }
            // Started from the parent fragment, so the result with requestCodeCreateEvent reaches
            // the parent, not this fragment.
            parentFragment?.startActivityForResult(intent, MainRequestCodes.requestCodeCreateEvent)
        } else {
            // Every other create action maps to its activity; an action without a mapping returns
            // without starting anything.
            val clazz = when (createSomething) {
                is FloatingAction.CreateBusiness -> CreateBusinessActivity::class.java
                is FloatingAction.CreatePoi -> CreatePoiActivity::class.java
                is FloatingAction.CreateVirtualStore -> CreateAppActivity::class.java
                is FloatingAction.CreateHelpRequest -> CreateHelpRequestActivity::class.java
                is FloatingAction.CreateIncident -> CreateIncidentActivity::class.java
                else -> return
            }

            val intent = Intent(requireActivity(), clazz)

            // The last address found by the tooltip is passed when present, together with the
            // centre coordinates the tooltip pointed at.
            lastXPointAddress?.let { intent.putExtra("key_address_info", it) }
            intent.putExtra("key_coordinates", mapBoxMap?.let{ getCenter(it) })
            createSomething.data()?.let {
                for (data in it.entries) {
                    intent.putExtra(data.key, data.value)
                }
            }

            // The result comes back to the parent fragment under requestCodeCreateXPoint.
            parentFragment?.startActivityForResult(intent, MainRequestCodes.requestCodeCreateXPoint)
        }
    }

    private fun closeAddressTooltip() {
        // Clearing the action first means canFinish, onMoveEnd and showUser stop treating a create
        // flow as active even when no tooltip fragment exists.
        createSomething = null
        // centerFragment is a lookup getter and is read twice here, so `!!` depends on nothing
        // changing between the two reads on the same thread.
        if (centerFragment != null) childFragmentManager.beginTransaction().remove(centerFragment!!).commit()
    }

    /**
     * A var so showUser can swap in an empty runnable while the camera follows the user, and
     * onCameraTrackingDismissed or the LEAVE step can restore the real report.
     */
    private var runnableReportCameraCenter = Runnable { reportCameraCenter()}

    /**
     * Runs the three region steps in a fixed order (save camera, broadcast bounds, track
     * impressions) on the current map; it does nothing without a context or a map.
     */
    private fun saveAndBroadcastRegion() {
        context?.let {cntx ->
            val step1 = MapRegionCameraSaver(this)
            val step2 = MapRegionBoundsBroadcaster(cntx)
            val step3 = MapRegionImpressionTracker(this)

            mapBoxMap?.let { map ->
                step1.invoke(map)
                step2.invoke(map)
                step3.invoke(map)
            }
        }
    }

    /**
     * Sends the camera target and visible bounds to Main; nothing is sent while the camera
     * position is missing.
     */
    private fun reportCameraCenter() {
        // Reports the camera centre, while reportLastKnownLocation reports the device's last known
        // location.
        mapBoxMap?.cameraPosition?.target?.let { loc ->
            main.onLocationReceived(loc.latitude, loc.longitude, getVisibleRegion())
        }
    }

    private fun reportLastKnownLocation() {
        // Without a last known location nothing is reported.
        mapBoxMap?.locationComponent?.lastKnownLocation?.let { loc ->
            main.onLocationReceived(loc.latitude, loc.longitude, getVisibleRegion())
        }
    }

    /**
     * Fire-and-forget impressions: each URL gets its own asynchronous POST, and nothing is sent at
     * all once the fragment has no context.
     */
    fun sentImpression(strUrls: List<String>) {
        val context = context ?: return

        strUrls.forEach { urlText ->
            val deviceid = MyArea.applicationDeviceId()
            // The body is a JSON object with a single "deviceid" key, built by Gson.
            val json = Gson().toJson(mapOf("deviceid" to deviceid))
            val body = RequestBody.create(MediaType.parse("application/json"), json)
            val request = Request.Builder()
                    .url(urlText)
                    .post(body)
                    .build()

            // enqueue runs the call off the calling thread. The response is closed without being
            // read, so its connection is released, and failures are only printed.
            httpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                }

                override fun onResponse(call: Call, response: Response) {
                    response.close()
                }
            })
        }
    }

    /**
     * A concurrent map, so entries can be removed while its entry set is being iterated in
     * removeImpression, and it can be used from callbacks on other threads.
     */
    internal val impressionsMap = ConcurrentHashMap<String, Impression>()

    /** Remove impressions older than one minute  */
    fun removeImpression() {
        // The local name hides the companion `instance`; here it is only the Calendar used for the
        // current time.
        val instance = Calendar.getInstance()
        val nowTime = instance.timeInMillis

        impressionsMap.entries.forEach { entry ->
            val impressionTime = entry.value.time
            // Entries strictly older than 60000 ms are dropped. Example: now 120000 and time 50000
            // give 70000, which is removed; an age of exactly 60000 is kept.
            if (nowTime - impressionTime > 60000) impressionsMap.remove(entry.key)
        }
    }

    fun impressionError(error: Throwable) = error.printStackTrace()

    /**
     * One lazily created client is shared by every impression request.
     */
    private val httpClient by lazy { OkHttpClient() }

    /**
     * Holds the click-filter and combine subscriptions; cleared in onDestroyView.
     */
    internal val disposables = CompositeDisposable()

    private fun disableLocationComponent() {

        // Only an activated component is switched off; the icon and location updates change only
        // in that case.
        val locationComponent = mapBoxMap?.locationComponent ?: return

        if (locationComponent.isLocationComponentActivated) {

            locationComponent.isLocationComponentEnabled = false
            setLocationImage(R.drawable.icon_location_off)
            // Also stops the location updates of MeOnMapLocationManager, so turning location off
            // stops more than the map indicator.
            MeOnMapLocationManager.stopLocationUpdate(context)
        }

    }

    /** Toggle location mode*/
    private fun onClickLocation(v: View) {
        // Each tap moves showUser one step through its mode cycle.
        showUserLocation()
    }

    /** Opens the help request screen, or asks for authorization first */
    private fun onClickHelpRequest(v: View) {

        // Both branches open a secondary sheet with the same third argument; without
        // authentication, an authorization prompt replaces the help request form.
        if (MyArea.isAuthenticated()) {
            val helpRequestFragment = HelpRequestFragment()
            main.showSecondary(helpRequestFragment, true, 3)
        } else {
            val connectionsRequiredFragment = AuthorizationRequiredBottomSheetFragment.newInstance(R.drawable.placeholder_connections_tab)
            main.showSecondary(connectionsRequiredFragment, true, 3)
        }
    }

    override fun onCameraTrackingDismissed() {
        // Called when the user breaks camera tracking. The real camera-centre runnable is restored
        // so that later moves report the centre again.
        setMode(LocationMode.LOCATION_POINT)
        runnableReportCameraCenter = Runnable { reportCameraCenter() }

        // The icon changes only when location is allowed; otherwise it keeps its current image.
        if (isShowingLocationEnabled()) setLocationImage(R.drawable.icon_location_search)

        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Single place where the location button image changes; requires findViews to have run.
     */
    override fun setLocationImage(resId: Int) = location.setImageResource(resId)

    /** [showUser] is requested when user clicks on location fab button and also inside [runnableShowUserFirstTime]*/
    override fun showUser() {

        // Without a location component the tap does nothing and the mode does not change.
        val locationComponent = mapBoxMap?.locationComponent ?: return

        // While creating, the tooltip's address is refreshed 1000 ms later, after the camera has
        // had time to move.
        if (createSomething != null) handler.postDelayed(runnableUpdateAddress, 1000)

        // State machine: LOCATION_POINT centres on the user and becomes LOCATION_TRACKING;
        // LOCATION_TRACKING makes the camera follow at zoom 16 and becomes LOCATION_LEAVE;
        // LOCATION_LEAVE stops following and returns to LOCATION_POINT.
        if (getMode() == LocationMode.LOCATION_POINT) {
            setMode(LocationMode.LOCATION_TRACKING)

            // Only the first POINT step reports the coordinates, zooms to 15 over 1500 ms and may
            // restore discover; if no location is known, the camera centre is reported instead.
            if (firstTime) {
                firstTime = false

                locationComponent.lastKnownLocation?.let { location ->

                    onHaveCoordinates(location.latitude, location.longitude)

                    zoomToLocation(location.latitude, location.longitude, 15.0, true, 1500) {
                        // Discover is restored only when a last update time other than 0 is
                        // stored, and only after the zoom animation ends.
                        context?.let { context ->
                            if (Preference.getDiscoverLastUpdate(context) != 0L) restoreDiscoverState()
                        }
                    }
                } ?: onLocationPermissionNotGranted()
            } else {
                // Later POINT steps check the provider first and fall back to
                // mapBoxLastKnownLocation when the component has no location.
                checkProvider()
                val lastKnownLocation = mapBoxMap?.locationComponent?.lastKnownLocation
                if (lastKnownLocation == null) {
                    mapBoxLastKnownLocation()
                } else {
                    zoomToLocation(lastKnownLocation.latitude, lastKnownLocation.longitude, 15.0, true, 1500, null)
                }
            }

            setLocationImage(R.drawable.icon_location_on)
            // The keep-screen-on flag is cleared here and in the LEAVE step; it is set only while
            // the camera follows the user.
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else if (getMode() == LocationMode.LOCATION_TRACKING) {
            setMode(LocationMode.LOCATION_LEAVE)
            // The camera follows the user at zoom 16, and the screen stays on while it does.
            locationComponent.cameraMode = CameraMode.TRACKING
            locationComponent.zoomWhileTracking(16.0)
            setLocationImage(R.drawable.icon_location_navigation)
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            // The region broadcast is scheduled again for 2000 ms.
            handler.removeCallbacks(runnableSaveAndBroadcastRegion)
            handler.postDelayed(runnableSaveAndBroadcastRegion, 2000)

            // Until tracking ends, onMoveEnd and sentMapRegion post this empty runnable, so
            // reportCameraCenter does not run. The location is sent from reportLastKnownLocation
            // after 3000 ms instead. An instance of the old runnable that was already posted still
            // runs, because removeCallbacks now targets the new instance.
            runnableReportCameraCenter = Runnable { }
            handler.postDelayed({reportLastKnownLocation()}, 3000)

        } else if (getMode() == LocationMode.LOCATION_LEAVE) {
            setMode(LocationMode.LOCATION_POINT)
            runnableReportCameraCenter = Runnable { reportCameraCenter() }
            // Camera following stops; the camera stays where it is and the screen may turn off
            // again.
            locationComponent.cameraMode = CameraMode.NONE
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun showUserFirstTime() {
        // A null context gives null, which takes the else branch like a disabled provider.
        val enabled = context?.isLocationProviderEnabled
        if (enabled == true)
        {
            showUserLocation()
            // After the first location request, a me-on-map profile sheet is told that location is
            // now available.
            forMeOnMapLocationEnable()
        } else {
            onLocationPermissionNotGranted()
        }
    }

    private fun forMeOnMapLocationEnable() {
        // Walks three nested levels: the secondary bottom sheet, then the last child of its child
        // fragment manager, then the last child of that. didRequestCodeLocation is called only
        // when every level has the expected type.
        val fragment = childFragmentManager.findFragmentById(net.talrolor.calldoctors.R.id.secondaryBottomSheet)
        if (fragment is BottomSheetFrontSecondaryFragment) {
            fragment.getChildFragmentManager().fragments?.let {
                if (it.size > 0) {
                    val fragment2 = it.last()
                    if (fragment2 is BottomSheetControllerSecondaryFragment) {
                        fragment2.getChildFragmentManager().fragments?.let {
                            if (it.size > 0) {
                                val fragment3 = it.last()
                                if (fragment3 is MeMapMainProfileFragment) {
                                    fragment3.didRequestCodeLocation()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onHaveCoordinates(latitude: Double, longitude: Double) {
        // Reports the given coordinates along with the current visible region.
        main.onLocationReceived(latitude, longitude, getVisibleRegion())
    }

    override fun onLocationPermissionNotGranted() {
        // Without a device location, the camera target is reported instead, so Main still receives
        // a position.
        mapBoxMap?.let { map ->
            map.cameraPosition?.target?.let { loc ->
                main.onLocationReceived(loc.latitude, loc.longitude, getVisibleRegion())
            }
        }
    }

    /**
     * Failures of the combine pipelines are only printed; the map keeps its current state.
     */
    private fun onError(error: Throwable) = error.printStackTrace()

    companion object {
        const val idLayerDynamic = "layer_dynamic"

        // Static reference to the live fragment with a view; set in onCreateView and cleared in
        // onDestroyView.
        var instance: MapFragment? = null

        const val idLayerSymbolMeOnMap = "id_layer_symbol_eltavex"

        const val keySetSearchWhileMoving = "key_search_while_moving"

        const val keyPoint = "key_point"

        // Extra key under which a "blip" broadcast carries its PointMessageBeaming.
        const val KEY_BEAMING_POINT = "beaming_point"

        const val actionOnXPointCreated = "action_on_x_point_created"
    }

    // BROADCAST RECEIVERS
    //--------------------
    // Broadcast where we'll receive new point to blip.
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, extra: Intent?) {
            // Broadcasts without an intent or a context are ignored.
            if (extra != null && context != null) {
                when(extra.action) {
                    "blip" -> {
                        // A missing kind counts as "message". The kind selects the beaming type
                        // and a rank: "open", "hot" and "soon" get rank 1, and anything else
                        // becomes MESSAGE with rank 5.
                        val kind = extra.getStringExtra("kind") ?: "message"
                        val beamingPoint = extra.getParcelableExtra<PointMessageBeaming>(KEY_BEAMING_POINT)
                        // A blip without a parcelable point does nothing; mapBeaming is null
                        // before the style loads, so earlier blips are dropped.
                        beamingPoint?.let { point ->
                            val (type, rank) = when(kind) {
                                "open" -> Pair(BeamingEnum.CURRENT, 1)
                                "hot" -> Pair(BeamingEnum.HOT, 1)
                                "soon" -> Pair(BeamingEnum.HELP_REQUEST_URGENT, 1)
                                else -> Pair(BeamingEnum.MESSAGE, 5)
                            }
                            // Uses the point's id and coordinates along with the type and rank
                            // chosen from the kind.
                            val beamingPoint = BeamingPoint(point.id, point.lat, point.lon, type, rank)
                            mapBeaming?.addBeamingPoint(beamingPoint)
                        }
                    }
                    "locationSettingChanged" -> {
                        // The stored setting is read again, then the location component is started
                        // with `false` or switched off to match it.
                        setShowingLocationEnabled(Preference.getLocationSetting(context))

                        if (isShowingLocationEnabled())
                            enableLocationComponent(false)
                        else disableLocationComponent()
                    }
                    else -> { }
                }
            }
        }
    }

}
