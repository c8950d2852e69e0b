/*
 * Callable that pairs the given LatLng with clusters parsed from a details string by MapUtils;
 * parsing waits until call, so it runs on the invoking thread.
 */
package map

import com.mapbox.mapboxsdk.geometry.LatLng
import entities.data.common.Cluster
import java.util.concurrent.Callable
import kotlin.Pair

internal class SourceFirstClustersFromDetails(
    private val latLng: LatLng,
    private val details: String
) : Callable<Pair<LatLng, List<Cluster>>> {
    override fun call(): Pair<LatLng, List<Cluster>> {
        return Pair(latLng, MapUtils.getClustersFromDetails(details))
    }
}
