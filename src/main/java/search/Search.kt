/*
 * Declares a map search contract with back-stack support: reading, setting and clearing the query,
 * closing, and starting from visible bounds and zoom.
 */
package search

import com.mapbox.mapboxsdk.geometry.LatLngBounds
import contracts.common.SupportBackStack

interface Search : SupportBackStack {
    fun getQuery(): String
    fun setQuery(query: String)
    fun clearSearch()
    fun start(visibleRegion: LatLngBounds, zoomLevel: Int, query: String)
    fun closeSearch()
}
