/*
 * Callable that pairs a LatLng, passed through unchanged, with Clusters converted one-to-one from
 * the given features through MapUtils, in input order, when call runs.
 */
package map

import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.geometry.LatLng
import entities.data.common.Cluster
import java.util.concurrent.Callable
import kotlin.Pair

internal class SourceFirstFeatureClusters(
    private val latLng: LatLng,
    private val featuresFromCustomCluster: List<Feature>
) : Callable<Pair<LatLng, List<Cluster>>> {
    override fun call(): Pair<LatLng, List<Cluster>> {
        return Pair(latLng, featuresFromCustomCluster.map {
            MapUtils.convertFeatureToCluster(it)
        })
    }
}
