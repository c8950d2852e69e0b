/*
 * Keeps a GeoJSON source of map points in step with the visible map area. On construction it adds
 * the source and its layers to the current style and starts a 30-second timer. Each tick, or any
 * outside call to updateDynamicSource, posts the visible bounds and integer zoom to the server,
 * groups the returned features into clusters and replaces the source's data with the result. One
 * timestamp, shared by the timer and outside callers, drops any request made within 3000 ms of the
 * last accepted one. The timer and every request are held in one CompositeDisposable, so destroy()
 * must be called to stop them and to remove the layers and source.
 */
package map

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.SystemClock
import android.util.Log
import android.util.TimingLogger
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.CircleLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import constants.Constants
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import utils.Repository
import utils.RxHelper
import zenrolor.enums.XPointCategory
import java.util.concurrent.TimeUnit

/**
 * When mapBoxMap or its style is null, no source or layers are added. Updates then only move the
 * throttle timestamp.
 */
class DynamicSource(private val mapBoxMap: MapboxMap?) {
    companion object {
        const val idSourceDynamic = "id_source_dynamic"
        /**
         * These values are written into the "class" property of the cluster features built in
         * requestDynamicSource, and clusterIcon matches on them to pick the cluster image.
         */
        const val clusterHelpRequest = "cluster_helpRequest"
        const val clusterMeOnMap = "cluster_eltavex"
        const val clusterMixed = "cluster_mixed"
    }

    /**
     * Elapsed-realtime milliseconds of the last accepted request. Starting at 0 lets the first
     * call through as long as the device has been up longer than 3000 ms.
     */
    private var lastUpdatedDynamicSource = 0L

    private val idLayerDynamicSymbol = "id_layer_dynamic_symbol"
    private val idLayerDynamicSymbolCluster = "id_layer_dynamic_symbol_cluster"

    /**
     * Once disposed in destroy(), the composite also disposes anything added to it later. A late
     * call to updateDynamicSource therefore cannot deliver data.
     */
    private val disposables = CompositeDisposable()
    private val maxTimeToUpdateDynamicSource = 3000L // minimum interval between server requests, ms

    /**
     * The layers are added before the timer starts. The timer first fires only after 30 s, so an
     * immediate load needs an explicit updateDynamicSource call.
     */
    init {
        initDynamic()
        startDynamicSourceTimer()
    }

    fun destroy() {
        // Disposing first stops pending results from calling setGeoJson on a source that is about
        // to be removed.
        disposables.dispose()
        mapBoxMap?.style?.also {
            // The layers are removed before the source, because the style will not drop a source
            // that layers still use.
            it.removeLayer(idLayerDynamicSymbol)
            it.removeLayer(idLayerDynamicSymbolCluster)
            it.removeLayer("layer_dynamic")
            it.removeLayer("id_layer_symbol_eltavex")
            it.removeSource(idSourceDynamic)
        }

    }

    private fun initDynamic() {
        mapBoxMap?.style?.also { style ->
            style.addSource(GeoJsonSource(idSourceDynamic))
            // Draws every feature of the source as a near-invisible dot: radius 0.1 and opacity
            // 0.05.
            style.addLayer(
                CircleLayer("layer_dynamic", idSourceDynamic)
                    .withProperties(
                        PropertyFactory.circleRadius(0.1f), // don't show
                        PropertyFactory.circleOpacity(0.05f),
                        PropertyFactory.circleColor(Color.BLACK)
                    )
            )
            // CLUSTER PINS =========================================================================
            val isCluster = Expression.has("cluster")
            // Only the cluster features built in requestDynamicSource carry a "cluster" property.
            // The two symbol layers split on it, so each feature is drawn by exactly one of them.
            val isNotCluster = Expression.not(isCluster)
            // For example, class "cluster_eltavex" gives image "meonmap_clusteredmeon". Any class
            // without a match falls back to "meonmap_clusteredhelp".
            val clusterIcon = Expression.match(
                Expression.get("class"),
                Expression.literal(clusterHelpRequest), Expression.literal("help_request_clusteredhelp"),
                Expression.literal(clusterMeOnMap), Expression.literal("meonmap_clusteredmeon"),
                Expression.literal(clusterMixed), Expression.literal("meonmap_clusteredhelp"),
                Expression.literal("meonmap_clusteredhelp") // default
            )
            SymbolLayer(idLayerDynamicSymbolCluster, idSourceDynamic).also {
                // Below zoom 12 neither symbol layer draws anything, though the source still holds
                // data.
                it.setMinZoom(12f)
                it.withProperties(
                    PropertyFactory.iconImage(clusterIcon)
                )
                it.withFilter(isCluster)
                // When the style has the "poi_app_net_cluster-count" layer, the pins go beneath it
                // so that layer stays on top. Otherwise they are added above all existing layers.
                if (style.getLayer("poi_app_net_cluster-count") != null) {
                    style.addLayerBelow(it, "poi_app_net_cluster-count")
                } else {
                    it.let(style::addLayer)
                }
            }
            // CLUSTER PINS =========================================================================

            // ORDINAL PINS =========================================================================
            val poiAppNetSymbolIcon = Expression.match(
                Expression.get("class"),
                Expression.literal(XPointCategory.HELP_REQUEST.str), Expression.concat(
                    Expression.literal(XPointCategory.getAssetsKey(XPointCategory.HELP_REQUEST) + "_"),
                    Expression.get("subclass")
                ),
                Expression.literal(XPointCategory.INCIDENT.str), Expression.concat(
                    Expression.literal(XPointCategory.INCIDENT.str + "_"),
                    Expression.get("subclass")
                ),
                Expression.literal(XPointCategory.ELTAVEX.str), Expression.concat(
                    Expression.literal(XPointCategory.ELTAVEX.str + "_"),
                    Expression.get("subclass")
                ),
                Expression.get("class")
            )
            // Draws the single, unclustered features, with their title as text.
            SymbolLayer(idLayerDynamicSymbol, idSourceDynamic).also { layer ->
                layer.setMinZoom(12f)
                layer.withProperties(
                    PropertyFactory.iconImage(poiAppNetSymbolIcon),
                    PropertyFactory.textField(Expression.get("title")),
                    PropertyFactory.textSize(12f),
                    PropertyFactory.textColor(PointTitleColor.TEST_COLOR.getColorExpression()),
                    PropertyFactory.textFont(arrayOf("Roboto Bold")),
                    PropertyFactory.textAnchor("top"),
                    PropertyFactory.textMaxWidth(9f),
                    PropertyFactory.textOffset(MapConstants.defaultTextOffset),
                    PropertyFactory.textPadding(2f),
                    PropertyFactory.textHaloWidth(1f),
                    PropertyFactory.textHaloColor(PointTitleColor.HALO_COLOR.getColorExpression())
                )
                layer.withFilter(isNotCluster)
                if (style.getLayer("poi_app_net_cluster-count") != null) {
                    style.addLayerBelow(layer, "poi_app_net_cluster-count")
                } else {
                    layer.let(style::addLayer)
                }
            }
            // ORDINAL PINS =========================================================================
        }
    }

    /** call onFinish(null) when error occurred*/
    @SuppressLint("LongLogTag")
    fun updateDynamicSource(onFinish: ((List<Feature>?) -> Unit)? = null) {
        // For example, with the last request at 10000 ms, a call at 12500 ms (difference 2500) is
        // skipped. A call at 13001 ms goes through.
        if (SystemClock.elapsedRealtime() - lastUpdatedDynamicSource > maxTimeToUpdateDynamicSource) {
            // The timestamp is set before the request, so a failed request also blocks new
            // requests for the next 3000 ms.
            lastUpdatedDynamicSource = SystemClock.elapsedRealtime()
            mapBoxMap?.also { mapBox ->
                val ne = mapBox.projection.visibleRegion.latLngBounds.northEast
                val sw = mapBox.projection.visibleRegion.latLngBounds.southWest
                // The zoom is truncated, so 12.9 becomes 12. The same integer goes to the server
                // and to the clustering step.
                val zoomLevel = mapBox.cameraPosition.zoom.toInt()
                disposables.add(requestDynamicSource(ne, sw, zoomLevel)
                    .compose(RxHelper().singleTransformer())
                    .subscribe({ data ->
                        onFinish?.invoke(data)

                        (mapBox.style?.getSource(idSourceDynamic) as? GeoJsonSource)?.setGeoJson(
                            FeatureCollection.fromFeatures(data)
                        )
                    }, {
                        onFinish?.invoke(null)
                        Log.e(Constants.GLOBAL_TAG, it.localizedMessage ?: "")
                    }))
            }
        }
    }

    private fun startDynamicSourceTimer() {
        // interval emits first after 30 s and then every 30 s. observeOn moves each tick to the
        // main thread, where updateDynamicSource reads the map's projection and camera.
        disposables.add(Observable
            .interval(30, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe {
                updateDynamicSource()
            })
    }

    /**
     * Performs a blocking HTTP call through execute() inside Single.create. It then turns the
     * response into features, with nearby points merged into cluster features at the given zoom.
     */
    private fun requestDynamicSource(
        ne: LatLng,
        sw: LatLng,
        zoomLevel: Int
    ): Single<List<Feature>> {
        // Any exception in the block, including a failed response or bad JSON, reaches tryOnError.
        // That call drops the error silently when the subscriber has already been disposed.
        return Single.create { emitter ->
            try {
                val neJson = JsonObject()
                neJson.addProperty("lat", ne.latitude)
                neJson.addProperty("lon", ne.longitude)

                val swJson = JsonObject()
                swJson.addProperty("lat", sw.latitude)
                swJson.addProperty("lon", sw.longitude)

                val boundingBoxJSON = JsonObject()
                boundingBoxJSON.add("northeast", neJson)
                boundingBoxJSON.add("southwest", swJson)
                // The body has the form
                // {"northeast":{"lat","lon"},"southwest":{"lat","lon"},"zoomlevel":n}.
                boundingBoxJSON.addProperty("zoomlevel", zoomLevel)

                val body =
                    RequestBody.create(MediaType.parse("application/json"), boundingBoxJSON.toString())
                val response =
                    Repository
                        .MyArea
                        .instance
                        .getFeatureCollectionByBoundingBox(body)
                        .execute()

                if (response.isSuccessful && response.body() != null) {
                    val data = response.body()!!.string()
                    // Parsing through JSONObject makes malformed text throw here, where the catch
                    // below turns it into an error.
                    val jsonData = JSONObject(data).toString()
                    val collection = FeatureCollection.fromJson(jsonData)

                    // A null collection or null feature list gives an empty list. The emitted
                    // result is then empty and the source is cleared.
                    val points = collection?.features()?.map { CustomClusterItem(it) } ?: emptyList()

                    Log.i("test_tag", "points = ${points.size}")
                    val logger = TimingLogger("test_tag", "clustering")

                    val algorithm = NonHierarchicalDistanceBasedAlgorithm<CustomClusterItem>().apply {
                        // Items within this distance of each other at the given zoom are grouped.
                        // A larger value gives fewer, larger clusters.
                        maxDistanceBetweenClusteredItems = 10
                    }

                    algorithm.addItems(points)

                    val clusters = algorithm.getClusters(zoomLevel.toFloat())
                    val clusterFeatures = mutableListOf<Feature>()

                    clusters.forEach { cluster ->
                        if (cluster.items.size == 1) {
                            // a single point is shown as is
                            cluster.items.first().feature.also {
                                clusterFeatures.add(it)
                            }
                        } else {
                            val centerPoi = Point.fromLngLat(cluster.position.longitude, cluster.position.latitude)

                            val pointers = JsonArray()
                            // Every cluster feature carries the same fixed "beam" array holding
                            // "hot".
                            pointers.add("hot")

                            val details = JsonArray()

                            // These two flags alone decide the cluster's class. INCIDENT items set
                            // neither flag.
                            var containMeOnMap = false
                            var containHelpRequest = false

                            cluster.items.forEach {
                                // A member with no properties, or without a "class" or "title"
                                // property, throws. The catch then fails the whole request.
                                val properties = it.feature.properties()!!

                                when (properties.get("class").asString) {
                                    XPointCategory.HELP_REQUEST.str -> {
                                        containHelpRequest = true
                                    }
                                    XPointCategory.INCIDENT.str -> {

                                    }
                                    XPointCategory.ELTAVEX.str -> {
                                        containMeOnMap = true
                                    }
                                }

                                // Each member's own coordinates are replaced by the cluster
                                // centre, written as strings.
                                properties.addProperty("lat", cluster.position.latitude.toString())
                                properties.addProperty("lon", cluster.position.longitude.toString())
                                properties.addProperty("name", properties.get("title").asString)

                                details.add(properties)
                            }

                            // Both kinds give clusterMixed, only ELTAVEX gives clusterMeOnMap, and
                            // only help requests give clusterHelpRequest. For example, 2 incidents
                            // plus 1 help request give clusterHelpRequest, while incidents alone
                            // fall to clusterMixed.
                            val className = if (containMeOnMap && containHelpRequest) {
                                clusterMixed
                            } else if (containMeOnMap) {
                                clusterMeOnMap
                            } else if (containHelpRequest) {
                                clusterHelpRequest
                            } else {
                                clusterMixed
                            }

                            val pointProperties = JsonObject()
                            pointProperties.addProperty("class", className)
                            pointProperties.addProperty("cluster", true)
                            // All members' properties are stored as a single JSON text string
                            // rather than as a nested array.
                            pointProperties.addProperty("details", details.toString())
                            pointProperties.add("beam", pointers)

                            val clusterPoint = Feature.fromGeometry(centerPoi, pointProperties)

                            clusterFeatures.add(clusterPoint)
                        }
                    }
                    logger.addSplit("end clustering")
                    logger.dumpToLog()
                    // The result is emitted only if the subscriber is still attached.
                    if (!emitter.isDisposed) {
                        emitter.onSuccess(
                            clusterFeatures.toList()
                        )
                    }

                } else {
                    // Both a non-success status and an empty body end here, carrying the HTTP
                    // status message.
                    throw Exception(response.message())
                }
            } catch (e: Exception) {
                emitter.tryOnError(e)
            }
        }
    }
}
