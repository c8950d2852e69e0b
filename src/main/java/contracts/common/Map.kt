/*
 * Contract for the map screen, which also answers back navigation through SupportBackStack.
 * Callers select one point from either an XPoint or a HighlightedPoint, clear single or multiple
 * selections, and toggle layers. They also move the camera, where the zoom level and the
 * end-of-animation callback are optional and centering takes either a HighlightedPoint or a
 * callback. Search results, region reporting and connectivity changes flow in, while coordinates,
 * zoom and visible bounds come back nullable.
 */
package contracts.common

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import components.FloatingAction
import entities.data.applications.BusinessSuggestion
import entities.data.applications.HighlightedPoint
import entities.data.applications.Point
import entities.data.map.XPoint
import map.SelectedMode

interface Map : SupportBackStack {
    val selectedMode: SelectedMode

    fun selectSinglePoint(xPointShort: XPoint)
    fun selectSinglePoint(highlightedPoint: HighlightedPoint)
    fun deselectSinglePoint()
    fun deselectMultiplePoints()
    fun hideLayers()
    fun showLayers()

    fun createSomething(createSomething: FloatingAction)
    fun zoomToLocation(latitude: Double, longitude: Double, zoomLevel: Double?, animated: Boolean, duration: Int, onAnimationEnd: (() -> Unit)?)
    fun centerPoint(latitude: Double, longitude: Double, isPrimary: Boolean, highlightedPoint: HighlightedPoint)
    fun centerPoint(latitude: Double, longitude: Double, isPrimary: Boolean, callback: () -> Unit)
    fun getCoordinates() : LatLng?
    fun connectionChanged(isNetworkConnectionEnabled: Boolean)
    fun setSearchWhileMovingMap(value:Boolean)
    fun sentMapRegion()
    fun clearSearch()
    fun showSearchResult(points: ArrayList<Point>)
    fun getZoomLevel() : Int?

    fun suggestionTwo(businessSuggestion: BusinessSuggestion)
    fun createXPoint()
    fun getVisibleRegion(): LatLngBounds?
    fun goToLocation()
}
