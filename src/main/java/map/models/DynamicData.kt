/*
 * Holds a mutable list of GeoJSON features plus optional bounds and zoom.
 */
package map.models

import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.geometry.LatLngBounds

data class DynamicData(val features: MutableList<Feature>, val bounds: LatLngBounds?, val zoom: Int?)
