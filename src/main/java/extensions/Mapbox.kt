package extensions

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap

val MapboxMap.center: LatLng
    get() = cameraPosition.target ?: LatLng(0.0, 0.0)

val MapboxMap.zoom: Double
    get() = cameraPosition.zoom
