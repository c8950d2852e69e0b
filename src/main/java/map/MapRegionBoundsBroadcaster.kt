/*
 * On each invocation, sends the map's currently visible bounds to MessageService through a
 * startService intent.
 */
package map

import android.content.Context
import android.content.Intent
import com.mapbox.mapboxsdk.maps.MapboxMap
import services.MessageService

internal class MapRegionBoundsBroadcaster(private val ctx: Context) : (MapboxMap) -> Unit {

    override fun invoke(mapBoxMap: MapboxMap) {
        val intent = Intent(ctx, MessageService::class.java)
        intent.action = "sentMapRegion"
        val bounds = mapBoxMap.projection.visibleRegion.latLngBounds
        // MessageService receives the bounds under the "bounds" extra, with the action set to
        // "sentMapRegion", so renaming either string breaks the hand-off.
        intent.putExtra("bounds", bounds)
        ctx.startService(intent)
    }
}
