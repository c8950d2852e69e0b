/*
 * Callable that parses a details string into a list of clusters through MapUtils only when called,
 * so the work runs on the thread that invokes it.
 */
package map

import entities.data.common.Cluster
import java.util.concurrent.Callable

internal class SecondClustersFromDetails(private val details: String) : Callable<List<Cluster>> {

    override fun call(): List<Cluster> {
        return MapUtils.getClustersFromDetails(details)
    }
}
