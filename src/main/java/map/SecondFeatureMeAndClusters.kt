/*
 * Callable that returns the given location, every feature converted to a Cluster, and the appnetid
 * values of the features that MapUtils.featureIsMeOnMap accepts.
 */
package map

import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.geometry.LatLng
import entities.data.common.Cluster
import java.util.concurrent.Callable
import kotlin.Triple

internal class SecondFeatureMeAndClusters(
    private val featuresWithAppNetId: List<Feature>,
    private val latLng: LatLng
) : Callable<Triple<LatLng, List<Cluster>, List<String>>> {
    override fun call(): Triple<LatLng, List<Cluster>, List<String>> {
        // meIds is a filtered subset, while the cluster list covers all features, so any matching
        // feature appears in both.
        val meIds = featuresWithAppNetId.filter {
            MapUtils.featureIsMeOnMap(it)
        }.map {
            it.getStringProperty("appnetid")
        }

        return Triple(latLng, featuresWithAppNetId.map {
            MapUtils.convertFeatureToCluster(it)
        }, meIds)
    }
}
