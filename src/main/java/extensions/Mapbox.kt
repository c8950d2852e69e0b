package extensions

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap

val MapboxMap.center: LatLng
    get() = cameraPosition.target ?: LatLng(0.0, 0.0)

val MapboxMap.zoom: Double
    get() = cameraPosition.zoom

/**
 * The same values as center and zoom, for callers that ask for them as calls, with the map as
 * receiver or as argument. The JVM names keep them apart from the properties' getters.
 */
@JvmName("centerOf")
fun MapboxMap.getCenter(): LatLng = center

@JvmName("centerOfMap")
fun getCenter(map: MapboxMap): LatLng = map.center

@JvmName("zoomOf")
fun MapboxMap.getZoom(): Double = zoom

@JvmName("zoomOfMap")
fun getZoom(map: MapboxMap): Double = map.zoom
