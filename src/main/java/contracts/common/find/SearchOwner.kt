/*
 * Search host contract: provides the left navigation, clears the map, runs a query flagged as
 * voice or not, and handles a SearchResult.
 */
package contracts.common.find

import core.main.contracts.LeftNavigation
import entities.data.applications.SearchResult

interface SearchOwner {

    fun getLeftNavigation(): LeftNavigation

    fun cleanMap()
    fun search(query: String, voice: Boolean)
    fun searchResultProcess(result: SearchResult)
}
