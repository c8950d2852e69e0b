/*
 * Adapts a GeoJSON feature into a clustering item whose position comes from the feature's point
 * geometry, with an empty title and snippet.
 */
package map

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point

/**
 * Элемент кластера, дающий координаты точки из Feature
 */
class CustomClusterItem(val feature: Feature) : ClusterItem
{
    override fun getPosition(): LatLng {
        // Fails at runtime if the geometry is not a Point.
        val point = feature.geometry() as Point

        return LatLng(point.latitude(), point.longitude())
    }

    // Получает заголовок маркера
    override fun getTitle(): String = ""

    override fun getSnippet(): String = ""
}
