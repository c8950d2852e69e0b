/*
 * Draws two extra sets of markers on top of a Mapbox style. One is a clustered GeoJSON source for
 * a group of highlighted points, and the other is an unclustered source for the single selected
 * point or cluster. The constructor adds both sources and their layers once. Every later call only
 * swaps the GeoJSON data in a source or changes a layer filter, so nothing shows until
 * highlightMultiplePoints, selectSinglePoint or selectCluster supplies data. Layers tell points
 * from clusters by their point_count or cnt property and build icon names from class and subclass.
 * Async conversions run through RxJava Singles held in one CompositeDisposable, which destroy
 * disposes before it removes the layers and sources.
 */
package map

import android.content.Context
import android.graphics.Color
import android.util.Log

import androidx.core.content.ContextCompat

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.expressions.Expression.*
import com.mapbox.mapboxsdk.style.layers.CircleLayer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.*
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

import constants.Constants

import entities.data.applications.BusinessSuggestion
import entities.data.applications.HighlightedPoint
import entities.data.applications.Point
import entities.data.map.XPoint

import extensions.getDp

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import map.models.SelectedPoint

import net.talrolor.xmap.R

import utils.RxHelper

import zenrolor.enums.XPointCategory

/** class that handles highlighted/selected POIs on the map, and allows to get custom cluster details **/
class MapHighlightControl(private val mapBoxMap: MapboxMap?,
                          private val context: Context?) {

    /**
     * Ids of the unclustered source for the selected item and its four layers; destroy removes
     * them by these same ids.
     */
    private val idSourceSelected             = "source_selected"
    private val idLayerCircleClusterSelected = "layer_circle_cluster_selected"
    private val idLayerSymbolClusterCountSelected = "layer_symbol_cluster_count_selected"
    private val idLayerSymbolIconSelected    = "layer_symbol_icon_selected"
    private val idLayerCircleSmallSelected   = "layer_circle_small_selected"

    /** ids for POIs that form highlighted category (could be multiple of these) */
    private val idSourceHighlighted             = "source_highlighted"
    /**
     * Both layers read from idSourceHighlighted; unlike the selected source, no circle layer is
     * added for this one.
     */
    private val idLayerSymbolClusterCountHighlighted = "layer_symbol_cluster_count_highlighted"
    private val idLayerSymbolIconHighlighted    = "layer_symbol_icon_highlighted"

    /**
     * Appended to every icon name built in initSourceLayers, so the style must hold images whose
     * names end with it.
     */
    private val bigIconPostfix = "_big"

    /** prefixes for icons */
    private val meOnMapPrefix       = "${XPointCategory.ELTAVEX.str}_"
    /**
     * Unlike the other two prefixes, this one is fixed text rather than taken from an
     * XPointCategory.
     */
    private val helpRequestPrefix   = "help_request_"
    private val incidentPrefix      = "${XPointCategory.INCIDENT.str}_"

    /**
     * Holds the subscriptions of highlightMultiplePoints and selectCustomCluster; after destroy
     * disposes it, RxJava disposes any subscription added later at once.
     */
    private val disposables = CompositeDisposable()
    private val tagHighlight = "tag_highlight"
    private val className = MapHighlightControl::class.java.simpleName
    /**
     * Set to MULTIPLE_POINTS by highlightMultiplePoints and back to NONE by
     * deselectMultiplePoints; nothing in this class reads it.
     */
    var selectedMode: SelectedMode = SelectedMode.NONE

    /**
     * The sources and layers must exist before any data setter runs; with a null map, style or
     * context nothing is added, and every later setter returns early because getSource finds no
     * source.
     */
    init {
        initSourceLayers()
    }

    /**
     * Layers are added in drawing order, later ones on top: highlighted icon and count first, then
     * the selected circle, count, icon and small marker.
     */
    private fun initSourceLayers() {
        val mapBox = mapBoxMap?.style ?: return
        val ctx = context ?: return
        val clusterColor = ContextCompat.getColor(ctx, R.color.gray1)
        // Mapbox clustering writes point_count on cluster features, while selectCustomCluster
        // writes cnt, so each count test is made for both keys; a count of 2 or more means a
        // cluster drawn as a number.
        val filterCustomCluster = gte(toNumber(get("point_count")), literal(2))
        val filterCustomCluster3 = gte(toNumber(get("cnt")), literal(2))

        // Shows whichever count key is present, e.g. a cluster with point_count 7 is labelled 7.
        val clusterNumber = switchCase(
            has("point_count"), get("point_count"),
            get("cnt"))
        // Labels prefer name and fall back to title.
        val labelName = switchCase(
            has("name"), get("name"),
            get("title"))

        // An empty subclass maps to "custom" and any other subclass is used as is, so a ELTAVEX
        // point with subclass "" gets the icon meOnMapPrefix + "custom" + "_big".
        val concatSymbolWithPreffix = match(
            get("subclass"), literal(""),
            literal("custom"), get("subclass"))

        // Picks the icon by class: a HELP_REQUEST point with subclass "x" maps to
        // "help_request_x_big", class "system" maps to "custom_big", and an unmatched class "foo"
        // falls through to "foo_big".
        val pointPoiName = match(get("class"), literal(XPointCategory.ELTAVEX.str),
            concat(literal(meOnMapPrefix), concatSymbolWithPreffix,
                literal(bigIconPostfix)),
            literal(XPointCategory.HELP_REQUEST.str),
            concat(literal(helpRequestPrefix), concatSymbolWithPreffix,
                literal(bigIconPostfix)),
            literal(XPointCategory.INCIDENT.str),
            concat(literal(incidentPrefix), concatSymbolWithPreffix,
                literal(bigIconPostfix)),
            literal("cluster_helpRequest"),
            concat(literal("help_request_clusteredhelp"), literal(bigIconPostfix)),
            literal("cluster_eltavex"),
            concat(literal("meonmap_clusteredmeon"), literal(bigIconPostfix)),
            literal("cluster_mixed"),
            concat(literal("meonmap_clusteredhelp"), literal(bigIconPostfix)),
            literal("system"),
            literal("custom_big"),
            concat(get("class"), literal(bigIconPostfix))
        )

        // A count of exactly 1, or no count key at all, means a lone point drawn with its own icon
        // and label.
        val filterRegularCluster =      eq(toNumber(get("point_count")), literal(1))
        val filterRegularCluster2 =     eq(toNumber(get("cnt")), literal(1))
        val filterSingleRegularPoint =  not(any(has("cnt"), has("point_count")))

        /** SOURCE MARKED AS HIGHLIGHTED **/
        val options = GeoJsonOptions().withCluster(true).withClusterRadius(40)
        // Clustering merges highlighted points within a 40-pixel radius into features carrying
        // point_count, which the count filters above test.
        val xpointSource = GeoJsonSource(idSourceHighlighted, options)
        mapBox.addSource(xpointSource)

        /**  1. REGULAR CLUSTER / SINGLE POINT **/
        val regularCluster = SymbolLayer(idLayerSymbolIconHighlighted, idSourceHighlighted).withProperties(
            iconImage(pointPoiName),
            textField(labelName),
            textSize(11f),
            textOffset(MapConstants.largeTextOffset),
            PropertyFactory.textFont(
                arrayOf(
                    "Roboto Bold"
                )
            ),
            textAnchor(Property.TEXT_ANCHOR_TOP),
            textMaxWidth(9f),

            textHaloColor(rgba(255, 255, 255, 0.9)),
            textHaloBlur(0f),
            textHaloWidth(1f)
        ).withFilter(any(filterRegularCluster, filterRegularCluster2, filterSingleRegularPoint))
        mapBox.addLayer(regularCluster)

        /**  2. CUSTOM CLUSTER **/
        val customCircleCluster = SymbolLayer(
            idLayerSymbolClusterCountHighlighted,
            idSourceHighlighted)
            .withProperties(
                PropertyFactory.iconImage("cluster_circle"),
                PropertyFactory.iconSize(1.3f),
                textField(clusterNumber),
                textSize(12f),
                PropertyFactory.textColor(Color.WHITE),
                PropertyFactory.textFont(
                    MapConstants.clusterCountFont
                )
            )
            .withFilter(any(filterCustomCluster, filterCustomCluster3))
        mapBox.addLayer(customCircleCluster)

        /** SOURCE MARKED AS SELECTED **/
        val selectedSource = GeoJsonSource(idSourceSelected)
        // Left unclustered, so a selected cluster has to carry its own cnt property, as
        // selectCustomCluster sets it.
        mapBox.addSource(selectedSource)

        // Matches only features whose highlighted equals SELECTED, which selectSinglePoint,
        // selectRegularCluster and selectCustomCluster all set.
        val filterSelectedPoint = eq(get("highlighted"),
            SelectedPoint.SELECTED.num)

        // Used below as a shift that lifts the selected marker by this size above its coordinate.
        val selectedIconSize = ctx.resources.getDp(R.dimen.selected_icon_size)
        /**  2. CUSTOM CLUSTER **/
        val customCluster = CircleLayer(idLayerCircleClusterSelected, idSourceSelected).withProperties(
            circleTranslate(
                arrayOf(
                    selectedIconSize.let {
                        it * 0
                    },
                    selectedIconSize.let {
                        // Negative y moves the circle up on screen, since the translate anchor
                        // below is the viewport.
                        it * -1
                    })
            ),
            circleTranslateAnchor(Property.CIRCLE_TRANSLATE_ANCHOR_VIEWPORT),
            circleColor(clusterColor),
            circleRadius(14f),

            circleStrokeColor(Color.WHITE),
            circleStrokeWidth(1f)
        )
            .withFilter(any(filterCustomCluster, filterCustomCluster3))
        mapBox.addLayer(customCluster)

        /** CUSTOM CLUSTER NUMBER **/
        val customClusterNumber =
            SymbolLayer(idLayerSymbolClusterCountSelected, idSourceSelected).withProperties(
                textAnchor(Property.TEXT_ANCHOR_CENTER),
                textOffset(
                    arrayOf(
                        0f,
                        -(selectedIconSize / 12)
                    )
                ),
                textField(clusterNumber),
                textSize(12f),
                PropertyFactory.textColor(Color.WHITE),
                PropertyFactory.textFont(
                    MapConstants.clusterCountFont
                ))
                .withFilter(any(filterCustomCluster, filterCustomCluster3))
        // Added after the circle layer, so the count text draws on top of the circle.
        mapBox.addLayer(customClusterNumber)

        /**  3. REGULAR CLUSTER / SINGLE POINT **/
        val selectedPoint = SymbolLayer(idLayerSymbolIconSelected, idSourceSelected).withProperties(
            iconImage(pointPoiName),
            iconOffset(arrayOf(0f, selectedIconSize.let { it * -1 })),
            textField(labelName),

            textSize(11f),

            PropertyFactory.textFont(
                arrayOf(
                    "Roboto Bold"
                )
            ),
            textAnchor(Property.TEXT_ANCHOR_TOP),
            textOffset(arrayOf(0f, 0.5f)),
            textMaxWidth(9f),

            textHaloColor(rgba(255, 255, 255, 0.9)),
            textHaloBlur(0f),
            textHaloWidth(1f),

            iconAllowOverlap(true),
            textAllowOverlap(true)
        )
            .withFilter(any(filterRegularCluster, filterRegularCluster2, filterSingleRegularPoint))
        // Overlap is allowed so collision with other symbols never hides the selected icon or its
        // label.
        mapBox.addLayer(selectedPoint)

        val smallSelectionMarker = SymbolLayer(idLayerCircleSmallSelected, idSourceSelected).withProperties(
            PropertyFactory.iconImage("cluster_circle"),
            PropertyFactory.iconSize(0.3f)
        ).withFilter(filterSelectedPoint)
        // Drawn last, a small cluster_circle image at the feature's own coordinate marks the exact
        // spot below the raised icon; it tests only highlighted, so points and clusters both get
        // it.
        mapBox.addLayer(smallSelectionMarker)
    }

    /**
     * Disposes pending work first, so no subscription writes into a source after it is removed.
     */
    fun destroy() {
        disposables.dispose()

        val mapBox = mapBoxMap?.style ?: return

        // Each layer goes before its source, as Mapbox will not remove a source still used by a
        // layer.
        mapBox.removeLayer(idLayerCircleClusterSelected)
        mapBox.removeLayer(idLayerSymbolClusterCountSelected)
        mapBox.removeLayer(idLayerSymbolIconSelected)
        mapBox.removeLayer(idLayerCircleSmallSelected)
        mapBox.removeSource(idSourceSelected)

        mapBox.removeLayer(idLayerSymbolClusterCountHighlighted)
        mapBox.removeLayer(idLayerSymbolIconHighlighted)
        mapBox.removeSource(idSourceHighlighted)
    }

    /** highlight single POI on the map. Sets
     * highlighted property to 1 **/
    fun selectSinglePoint(point: Any) {
        // Accepts a ready Feature or one of three model types converted by MapUtils; any other
        // type yields null and is only logged.
        val feature: Feature? = when (point) {
            is Feature -> {
                point
            }
            is HighlightedPoint -> {
                MapUtils.convertToFeature(point)
            }
            is XPoint -> {
                MapUtils.convertToFeature(point)
            }
            is BusinessSuggestion -> {
                MapUtils.convertToFeature(point)
            }
            else -> {
                null
            }
        }

        if (feature == null) {
            Log.e(Constants.GLOBAL_TAG, "$className.selectSinglePoint, unknown point type")
            return
        }

        // A feature already marked SELECTED is left alone, so selecting the same Feature object
        // twice does not rebuild the source.
        if (feature.getNumberProperty("highlighted") == SelectedPoint.SELECTED.num) return
        // Marks the feature in place, so a Feature passed in by the caller is changed too.
        feature.addNumberProperty("highlighted", SelectedPoint.SELECTED.num)

        // For a me-on-map point, its appnetid is excluded from the regular me-on-map layer, so it
        // is drawn only by the selected layers.
        if (MapUtils.featureIsMeOnMap(feature)) {
            val meOnMapId = feature.getStringProperty("appnetid")
            setMeOnMapLayerFilter(arrayOf(meOnMapId))
        }

        // Replaces whatever the selected source held, so at most one item is selected at a time.
        setSelectedSource(feature)
    }

    fun highlightMultiplePoints(points: List<Point>) {
        // The mode is set before the async conversion finishes, so it reads MULTIPLE_POINTS even
        // if the conversion fails.
        selectedMode = SelectedMode.MULTIPLE_POINTS
        val disposable = convertPointsToFeatureCollection(points, SelectedPoint.HIGHLIGHTED.num)
            .compose(RxHelper().singleTransformer<List<Feature>>()).subscribe(
                { onSuccessHighlighted(it) },
                { onFail(it) }
            )

        disposables.add(disposable)
    }

    /**
     * Does nothing for a cluster already marked SELECTED. A regular cluster is selected at once
     * and onFinished gets an empty string; a custom cluster is resolved asynchronously and
     * onFinished gets the details string.
     */
    fun selectCluster(feature: Feature, isRegular: Boolean, onFinished: ((String) -> Unit)? = null) {

        if (feature.getNumberProperty("highlighted") == SelectedPoint.SELECTED.num) return

        if (isRegular) {
            selectRegularCluster(feature)
            onFinished?.invoke("")
        } else {
            selectCustomCluster(feature, onFinished)
        }
    }

    fun deselectSinglePoint() {
        // Also restores the me-on-map filter set by selectSinglePoint.
        clearSourceWithId(idSourceSelected)
        clearAllDynamicFilters()
    }

    /**
     * Also resets the me-on-map filter, the same as deselectSinglePoint does, which drops any
     * exclusion set by a single selection.
     */
    fun deselectMultiplePoints() {
        selectedMode = SelectedMode.NONE
        clearSourceWithId(idSourceHighlighted)
        clearAllDynamicFilters()
    }

    /**
     * Looks up leaves only in the highlighted source, so the feature must be a cluster from it; at
     * most 100 leaves are returned, starting at offset 0.
     */
    fun getFeatureCollectionFromCustomCluster(feature: Feature): FeatureCollection? {
        val mapBox = mapBoxMap?.style ?: return null

        val xpointSource =
            mapBox.getSource(idSourceHighlighted) as? GeoJsonSource ?: return null
        return xpointSource.getClusterLeaves(feature, 100, 0)
    }

    /**
     * Builds ["all", ["!in", "appnetid", ids...], ["==", "class", ELTAVEX]]; with no ids nothing
     * is excluded. It replaces any earlier filter on that layer, and nothing happens if the layer
     * is absent.
     */
    fun setMeOnMapLayerFilter(ids: Array<String>) {
        // The filter is built as a legacy JSON array and turned into an Expression by
        // Expression.Converter.
        val idNotIn = JsonArray()
        idNotIn.add("!in")
        idNotIn.add("appnetid")
        for (id in ids) {
            idNotIn.add(id)
        }

        val equalsMeOnMap = JsonArray()
        equalsMeOnMap.add("==")
        equalsMeOnMap.add("class")
        equalsMeOnMap.add(XPointCategory.ELTAVEX.str)

        val rules = JsonArray()
        rules.add("all")

        rules.add(idNotIn)
        rules.add(equalsMeOnMap)

        val filter = Expression.Converter.convert(rules)
        (mapBoxMap?.style?.getLayer("id_layer_symbol_eltavex") as? SymbolLayer)?.setFilter(filter)
    }

    /**
     * Runs lazily when subscribed. When highlighted is non-null, it overwrites each Point's
     * highlighted field in place, so the caller's objects keep the new value.
     */
    private fun convertPointsToFeatureCollection(points: List<Point>, highlighted: Int?) : Single<List<Feature>> {
        return Single.fromCallable {
            val features: MutableList<Feature> = ArrayList(points.size)
            for (it in points) {
                if (highlighted != null) it.highlighted = highlighted
                val feature = MapUtils.getFeatureFromPoint(it)
                features.add(feature)
            }
            return@fromCallable features
        }
    }

    private fun onSuccessHighlighted(features: List<Feature>) {
        val featureCollection = FeatureCollection.fromFeatures(features)
        setHighlightedSource(featureCollection)
    }

    /**
     * Reads the leaves of the tapped cluster from the highlighted source, capped at 100, before
     * the details are built.
     */
    private fun selectCustomCluster(feature: Feature, onFinished: ((String) -> Unit)? = null) {
        val mapBox = mapBoxMap?.style ?: return
        val xpointSource = mapBox.getSource(idSourceHighlighted) as? GeoJsonSource ?: return
        val featureCollection = xpointSource.getClusterLeaves(feature, 100, 0)

        val disposable = getClusteredDetails(featureCollection)
            .compose(RxHelper().singleTransformer<String>())
            .subscribe({
                // onFinished runs before the selected source changes.
                onFinished?.invoke(it)
                val properties = JsonObject()
                // The new feature keeps only cnt and highlighted. For example, 5 leaves give cnt
                // 5, which matches the cnt cluster filters in the selected layers. Null features
                // give cnt 0, which matches only the small selection marker.
                properties.addProperty("cnt", featureCollection.features()?.size ?: 0)
                properties.addProperty("highlighted", SelectedPoint.SELECTED.num)
                val newFeature = Feature.fromGeometry(feature.geometry(), properties)
                setSelectedSource(newFeature)
            }, {
                onFail(it)
            })

        disposables.add(disposable)
    }

    private fun getClusteredDetails(featureCollection: FeatureCollection): Single<String> {
        return Single.fromCallable {
            MapUtils.getDetailsJsonFromFeatures(featureCollection)
        }
    }

    /**
     * Errors are only logged and no state is rolled back, so selectedMode and any filters stay as
     * they were set.
     */
    private fun onFail(error: Throwable) {
        Log.e(tagHighlight, "$className.onFail, ${Log.getStackTraceString(error)}")
    }

    /**
     * Marks the given feature in place and shows it; its count of 1 or missing count lets the
     * regular filters draw it with its icon.
     */
    private fun selectRegularCluster(feature: Feature) {
        feature.addNumberProperty("highlighted", SelectedPoint.SELECTED.num)
        setSelectedSource(feature)
    }

    /**
     * Restores the me-on-map layer to show every ELTAVEX point, dropping any appnetid exclusion.
     */
    private fun clearAllDynamicFilters() {
        (mapBoxMap?.style?.getLayer("id_layer_symbol_eltavex") as? SymbolLayer)?.setFilter(eq(get("class"), XPointCategory.ELTAVEX.str))
    }

    /**
     * Empties the source instead of removing it, so its layers stay in place for the next data.
     */
    private fun clearSourceWithId(sourceId: String) {
        val mapBox = mapBoxMap?.style ?: return
        val xpointSource = mapBox.getSource(sourceId) as? GeoJsonSource ?: return

        val emptyCollection = FeatureCollection.fromFeatures(mutableListOf())
        xpointSource.setGeoJson(emptyCollection)
    }

    /**
     * Replacing the whole collection drops any earlier highlighted set.
     */
    private fun setHighlightedSource(featureCollection: FeatureCollection) {
        val mapBox = mapBoxMap?.style ?: return
        val xpointSource = mapBox.getSource(idSourceHighlighted) as? GeoJsonSource ?: return
        xpointSource.setGeoJson(featureCollection)
    }

    /**
     * A missing style or source makes this a silent no-op.
     */
    private fun setSelectedSource(feature: Feature) {
        val mapBox = mapBoxMap?.style ?: return
        val selectedSource = mapBox.getSource(idSourceSelected) as? GeoJsonSource ?: return
        selectedSource.setGeoJson(feature)
    }
}
