/*
 * Converts the app's point models to Mapbox GeoJSON point features and reads such features back
 * into Cluster and XPointTileInfo objects. The builders and readers share property keys such as
 * class, appnetid, name, subclass and icon_url, so renaming a key in one place breaks the matching
 * reader or classifier. Cluster lists are turned into a JSON string with Gson and parsed back from
 * it. getFeatureType sorts features by their class and cluster properties. Beam labels on a
 * feature are summed into one type code, which getBeamingSequence splits back into separate codes.
 */
package map

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import constants.Constants
import entities.data.applications.BusinessSuggestion
import entities.data.applications.HighlightedPoint
import entities.data.applications.Point
import entities.data.common.Cluster
import entities.data.map.XPoint
import map.BeamingEnum.CURRENT
import map.BeamingEnum.HELP_REQUEST
import map.BeamingEnum.HELP_REQUEST_URGENT
import map.BeamingEnum.HOT
import map.BeamingEnum.INCIDENT
import map.BeamingEnum.MESSAGE
import map.BeamingEnum.UPCOMING
import map.models.FeatureType
import map.models.XPointTileInfo
import zenrolor.enums.XPointCategory

object MapUtils {
    /**
     * Builds a point feature at the xpoint's coordinates. Event points take their properties from
     * evt, all other points from xpoint, and only the non-event branch writes address. A point
     * typed "event" whose evt is null falls through to the xpoint branch.
     */
    fun getFeatureFromPoint(point: Point) : Feature {
        val coordinates = com.mapbox.geojson.Point.fromLngLat(point.xpoint.lon, point.xpoint.lat)
        val properties: JsonObject
        if (point.type == "event" && point.evt != null) {
            val evt = point.evt
            properties = JsonObject().apply {
                addProperty("class", evt.businessType)
                addProperty("appnetid", evt.id)
                addProperty("icon_url", evt.coverUrl)
                addProperty("name", evt.title)
                addProperty("subclass", evt.subtype)
                point.highlighted?.let {
                    addProperty("highlighted", point.highlighted)
                }
            }
        } else {
            properties = JsonObject().apply {
                addProperty("class", point.xpoint.businessType)
                addProperty("appnetid", point.xpoint.id)
                addProperty("icon_url", point.xpoint.icon_url)
                addProperty("name", point.xpoint.title)
                addProperty("address", point.xpoint.address)
                // A locally set subType wins over the value sent by the server.
                addProperty("subclass", point.xpoint.subType ?: point.xpoint.subTypeFromServer)
                point.highlighted?.let {
                    addProperty("highlighted", point.highlighted)
                }
            }
        }

        return Feature.fromGeometry(coordinates, properties)
    }

    /**
     * Flattens every feature into a Cluster and returns the list as a JSON string that
     * getClustersFromDetails can parse. It returns an empty string when the collection has no
     * feature list, when the list is empty, or when serialization throws, so callers only need to
     * check for an empty string.
     */
    fun getDetailsJsonFromFeatures(featureCollection: FeatureCollection): String {
        val features = featureCollection.features()
        return if (features != null) {
            val details = mutableListOf<Cluster>()
            features.forEach { feature ->
                val title = when {
                    feature.hasProperty("name") -> feature.getStringProperty("name")
                    feature.hasProperty("title") -> feature.getStringProperty("title")
                    else -> ""
                }
                val clazz = if (feature.hasProperty("class")) feature.getStringProperty("class") else ""
                val id = if (feature.hasProperty("appnetid")) feature.getStringProperty("appnetid") else ""
                val iconUrl = if (feature.hasProperty("icon_url")) feature.getStringProperty("icon_url") else ""
                val address = if (feature.hasProperty("address")) feature.getStringProperty("address") else ""
                // subclass is checked for a non-null value rather than mere presence, so a JSON
                // null subclass becomes an empty string.
                val subClass = if (feature.hasNonNullValueForProperty("subclass")) feature.getStringProperty("subclass") else ""
                val cluster = Cluster(id, title, clazz, iconUrl, address, subClass)
                details.add(cluster)
            }


            if (details.isNotEmpty()) {
                try {
                    // The TypeToken keeps the generic List<Cluster> type for Gson, which a plain
                    // class literal would lose.
                    val type = object : TypeToken<List<Cluster>>() {}.type
                    Gson().toJson(details, type)
                } catch (e: Exception) {
                    ""
                }
            } else {
                ""
            }
        } else {
            ""
        }
    }

    /**
     * Reverses getDetailsJsonFromFeatures. Malformed JSON is logged and yields an empty list
     * instead of throwing.
     */
    fun getClustersFromDetails(details: String) : List<Cluster> {
        return try {
            val type = object : TypeToken<List<Cluster>>() {}.type
            Gson().fromJson(details, type)
        } catch (e: Exception) {
            Log.e(Constants.GLOBAL_TAG, "getClustersFromDetails, ${e.localizedMessage}")
            emptyList()
        }
    }

    /**
     * Unlike the flattening loop in getDetailsJsonFromFeatures, this uses hasProperty for
     * subclass.
     */
    fun convertFeatureToCluster(feature: Feature) : Cluster {
        val id = if (feature.hasProperty("appnetid")) feature.getStringProperty("appnetid") else ""
        // When either key exists it reads name first and falls back to title only if name yields
        // null, so name takes priority here.
        val title =
            if (feature.hasProperty("name") || feature.hasProperty("title")) feature.getStringProperty("name")
                ?: feature.getStringProperty("title") else ""
        val clazz = if (feature.hasProperty("class")) feature.getStringProperty("class") else ""
        val subClass = if (feature.hasProperty("subclass")) feature.getStringProperty("subclass") else ""
        val address = if (feature.hasProperty("address")) feature.getStringProperty("address") else ""
        val iconUrl = if (feature.hasProperty("icon_url")) feature.getStringProperty("icon_url") else ""

        return Cluster(id, title, clazz, iconUrl, address, subClass)
    }

    /**
     * A geometry that is not a Point gives coordinates 0.0, 0.0. Here title wins over name, which
     * is the reverse of convertFeatureToCluster.
     */
    fun convertFeatureToTileInfo(feature: Feature) : XPointTileInfo {
        val coordinates = feature.geometry() as? com.mapbox.geojson.Point
        val lat = coordinates?.latitude() ?: 0.0
        val lon = coordinates?.longitude() ?: 0.0
        val businessType = if (feature.hasProperty("class")) feature.getStringProperty("class") else ""
        val subClass = if (feature.hasProperty("subclass")) feature.getStringProperty("subclass") else ""
        val appNetId = if (feature.hasProperty("appnetid")) feature.getStringProperty("appnetid") else ""
        val name = if (feature.hasProperty("title")) feature.getStringProperty("title") else if (feature.hasProperty("name")) feature.getStringProperty("name") else ""
        return XPointTileInfo(lat, lon, subClass, null, null, businessType,
            name, null, appNetId, xSite = null, eventsStr = null, highlighted = null)
    }

    /**
     * The fixed class "clusteredapp" is what featureIsRegularCluster tests for. cnt holds the
     * number of grouped points, and details, when given, is typically the string from
     * getDetailsJsonFromFeatures.
     */
    fun createRegularCluster(lat: Double, lon: Double, cnt: Int, details: String? = null) : Feature {
        val coordinates = com.mapbox.geojson.Point.fromLngLat(lon, lat)
        val properties = JsonObject().apply {
            addProperty("class", "clusteredapp")
            addProperty("cnt", cnt)
            if (details != null) {
                addProperty("details", details)
            }
        }
        return Feature.fromGeometry(coordinates, properties)
    }


    /**
     * subclass is written only when subType is non-null, so readers that check hasProperty then
     * fall back to an empty string.
     */
    fun convertToFeature(point: HighlightedPoint) : Feature {
        val coordinates = com.mapbox.geojson.Point.fromLngLat(point.lon, point.lat)
        val properties = JsonObject().apply {
            addProperty("class", point.type)
            addProperty("appnetid", point.appNetId)
            addProperty("name", point.title)
            if (point.subType != null) {
                addProperty("subclass", point.subType)
            }
        }
        return Feature.fromGeometry(coordinates, properties)
    }

    fun convertToFeature(point: XPoint) : Feature {
        val coordinates = com.mapbox.geojson.Point.fromLngLat(point.lon, point.lat)
        val properties = JsonObject().apply {
            addProperty("class", point.businessType)
            addProperty("appnetid", point.id)
            addProperty("name", point.title)
            // A null isHot counts as false, and the flag is stored as the string "hot" rather than
            // a boolean.
            if (point.isHot == true) {
                addProperty("is_hot", "hot")
            }
            if (point.subTypeFromServer != null) {
                // Any server subtype containing "custom" collapses to "custom", so "custom_cafe"
                // becomes "custom" while other subtypes pass through unchanged.
                addProperty("subclass", if (point.subTypeFromServer?.contains("custom") == true) "custom" else point.subTypeFromServer)
            }
        }
        return Feature.fromGeometry(coordinates, properties)
    }

    fun convertToFeature(suggestion: BusinessSuggestion) : Feature {
        val coordinates = com.mapbox.geojson.Point.fromLngLat(suggestion.lon, suggestion.lat)
        val properties = JsonObject().apply {
            addProperty("class", suggestion.businesstype)
            addProperty("appnetid", suggestion.id)
            addProperty("name", suggestion.title)
            if (suggestion.subtype != null) {
                addProperty("subclass", suggestion.subtype)
            }
        }
        return Feature.fromGeometry(coordinates, properties)
    }

    fun featureIsRegularCluster(feature: Feature) : Boolean {
        return feature.hasProperty("class") && feature.getStringProperty("class") == "clusteredapp"
    }

    fun featureIsMeOnMap(feature: Feature) : Boolean {
        // Matches the category string ignoring case, whereas clusterIsMeOnMap compares exactly.
        return feature.hasProperty("class") && feature.getStringProperty("class").equals(XPointCategory.ELTAVEX.str, ignoreCase = true)
    }


    fun featureIsCustomCluster(feature: Feature) : Boolean {
        // A cluster property set to false, or one that is absent, means the feature is not a
        // custom cluster.
        return feature.hasProperty("cluster") && feature.getBooleanProperty("cluster") == true
    }

    /**
     * The checks run in order, so a feature with class "clusteredapp" is a regular cluster even if
     * it also carries cluster=true. Anything that matches no check is an X_POINT.
     */
    fun getFeatureType(feature: Feature) : FeatureType {
        return when {
            featureIsRegularCluster(feature) -> FeatureType.REGULAR_CLUSTER
            featureIsMeOnMap(feature) -> FeatureType.ELTAVEX
            featureIsCustomCluster(feature) -> FeatureType.CUSTOM_CLUSTER
            else -> FeatureType.X_POINT
        }
    }

    fun clusterIsMeOnMap(cluster: Cluster) : Boolean {
        return cluster.businessType == XPointCategory.ELTAVEX.str
    }

    // Splits a combined type code into its beam codes, taking the highest-priority ones first.
    fun getBeamingSequence(typeCode: Int) : List<Int> {
        // Each code is added only if the running total plus that code still fits within typeCode,
        // checked from HELP_REQUEST_URGENT down to MESSAGE. The list exactly recovers the codes
        // summed by getTypeCodeByBeamProperty only if each code is larger than the sum of all
        // codes checked after it.
        val result = mutableListOf<Int>()
        if (HELP_REQUEST_URGENT.code <= typeCode) {
            result.add(HELP_REQUEST_URGENT.code)
        }
        if (result.sum() + INCIDENT.code <= typeCode) {
            result.add(INCIDENT.code)
        }
        if (result.sum() + HELP_REQUEST.code <= typeCode) {
            result.add(HELP_REQUEST.code)
        }
        if (result.sum() + HOT.code <= typeCode) {
            result.add(HOT.code)
        }
        if (result.sum() + CURRENT.code <= typeCode) {
            result.add(CURRENT.code)
        }
        if (result.sum() + UPCOMING.code <= typeCode) {
            result.add(UPCOMING.code)
        }
        if (result.sum() + MESSAGE.code <= typeCode) {
            result.add(MESSAGE.code)
        }

        return result
    }

    /**
     * Sums the codes of the recognised beam labels into one type code. It returns null when beam
     * is missing, is not a JSON array, is empty or holds no known label, and when anything throws.
     */
    fun getTypeCodeByBeamProperty(feature: Feature) : Triple<Int, String, Boolean>? {
        var typeCode: Int = 0
        // The initial colour is replaced by each later match, so the last label checked decides
        // it. For ["upcoming","incident"] the result is UPCOMING.code + INCIDENT.code with
        // INCIDENT's colour and hideTimer true.
        var color: String = BeamingEnum.CURRENT.color
        var hideTimer = false
        try {
            if (!feature.hasProperty("beam")) return null
            val beamEl = feature.getProperty("beam")
            val beamList = (beamEl as? JsonArray) ?: return null
            if (beamList.size() == 0) {
                return null
            }
            // JsonArray.contains compares elements by equality, so labels must be exact,
            // case-sensitive JSON strings.
            if (beamList.contains(JsonPrimitive("upcoming"))) {
                typeCode += UPCOMING.code
                hideTimer = true
                color = BeamingEnum.UPCOMING.color
            }
            if (beamList.contains(JsonPrimitive("current"))) {
                typeCode += CURRENT.code
                hideTimer = true
                color = BeamingEnum.CURRENT.color
            }
            // hot counts only when the feature also has a top property. Otherwise a lone "hot"
            // label leaves typeCode at zero and the method returns null.
            if (beamList.contains(JsonPrimitive("hot")) && feature.hasProperty("top")) {
                typeCode += HOT.code
                color = BeamingEnum.HOT.color
            }
            if (beamList.contains(JsonPrimitive("helprequest"))) {
                typeCode += HELP_REQUEST.code
                color = BeamingEnum.HELP_REQUEST.color
            }
            if (beamList.contains(JsonPrimitive("incident"))) {
                typeCode += INCIDENT.code
                color = BeamingEnum.INCIDENT.color
            }
            if (beamList.contains(JsonPrimitive("helprequest-urgent"))) {
                typeCode += HELP_REQUEST_URGENT.code
                color = BeamingEnum.HELP_REQUEST_URGENT.color
            }
            // No MESSAGE label is checked here, so MESSAGE.code is never added by this method.
            if (typeCode == 0) return null

            return Triple(typeCode, color, hideTimer)
        } catch (e: Exception) {
            Log.e(Constants.GLOBAL_TAG, "getTypeCodeByBeamProperty, " + e.localizedMessage)
            return null
        }
    }
}
