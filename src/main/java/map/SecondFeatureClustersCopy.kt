/*
 * Same conversion as SecondFeatureClusters: when called, each Feature becomes a Cluster through
 * MapUtils, in input order, and an empty input gives an empty list.
 */
package map

import com.mapbox.geojson.Feature
import entities.data.common.Cluster
import java.util.concurrent.Callable

internal class SecondFeatureClustersCopy(private val featuresWithAppNetId: List<Feature>) :
    Callable<List<Cluster>> {
    override fun call(): List<Cluster> {
        return featuresWithAppNetId.map {
            MapUtils.convertFeatureToCluster(it)
        }
    }
}
