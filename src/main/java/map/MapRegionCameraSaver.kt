/*
 * Saves the map's current camera position to preferences as JSON, doing the serializing and
 * writing on a new background thread.
 */
package map

import com.google.gson.Gson
import com.mapbox.mapboxsdk.maps.MapboxMap
import utils.Preference

/** Saves current map region */
internal class MapRegionCameraSaver(private val fragment: MapFragment) : (MapboxMap) -> Unit {

    override fun invoke(mapBoxMap: MapboxMap) {
        // The camera position is read on the calling thread, before the worker starts, so the map
        // object is never touched from the background thread.
        val cameraPosition = mapBoxMap.cameraPosition
        Thread {
            try {
                val jsonCamera = Gson().toJson(cameraPosition)
                // requireContext throws if the fragment is detached by the time the thread runs,
                // and the catch below also absorbs any Gson failure.
                Preference.setLastKnownBounds(fragment.requireContext(), jsonCamera)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }
}
