/*
 * Draws beaming points as circles styled from each feature's own properties. Construction adds an
 * empty GeoJSON source and its layer, then starts a BeamingThread that holds the main-thread
 * handler. Callers feed the thread data, and the handler writes each feature list the thread posts
 * back into the source. After destroyBeaming the thread reference is null, so any later call does
 * nothing.
 */
package map

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.CircleLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.mapboxsdk.style.sources.VectorSource
import map.models.DynamicData

class MapBeaming(private val mapBoxMap: MapboxMap?) {

    private val idSourceBeaming = "id_source_beaming"
    private val idLayerBeaming = "id_layer_beaming"

    /**
     * Runs on the main looper so source updates happen on the map's thread. It is declared before
     * init because init passes it to the thread, and properties initialize in order.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // This message carries the list of features to draw
            if (msg.what == BeamingThread.keyUpdateGeoSource) {
                // Elements of any other type are dropped rather than failing the cast.
                val listFeatures = (msg.obj as List<*>).filterIsInstance<Feature>()
                mapBoxMap?.style?.getSource(idSourceBeaming)?.let {
                    if (it is GeoJsonSource) {
                        it.setGeoJson(FeatureCollection.fromFeatures(listFeatures))
                    }
                }
            }
        }
    }
    private var beamingThread: BeamingThread? = null

    init {
        initBeaming()
        beamingThread = BeamingThread("beaming_thread", handler, mapBoxMap?.style?.getSource("openmaptiles") as? VectorSource, mapBoxMap)
        beamingThread?.start()
    }

    private fun initBeaming() {
        val mapStyle = mapBoxMap?.style ?: return
        val geoJsonSource = GeoJsonSource(idSourceBeaming)
        mapStyle.addSource(geoJsonSource)

        val beamingLayer = CircleLayer(idLayerBeaming, idSourceBeaming)
            .withProperties(
                PropertyFactory.circleColor(Expression.get("key_color")),
                PropertyFactory.circleRadius(Expression.get("key_radius")),
                PropertyFactory.circleOpacity(Expression.get("key_opacity")))
        // The beaming circles sit under the events layer, so event symbols draw on top of them.
        mapStyle.addLayerBelow(beamingLayer, MapConstants.idLayerEvents)
    }

    fun updateBeaming(features: List<Feature>) {
        val bounds = mapBoxMap?.projection?.visibleRegion?.latLngBounds
        // Zoom is truncated, so 14.7 becomes 14.
        val zoom = mapBoxMap?.cameraPosition?.zoom?.toInt()
        val dynamicData = DynamicData(features.toMutableList(), bounds, zoom)
        beamingThread?.updateBeaming(dynamicData)
    }

    fun addBeamingPoint(beamingPoint: BeamingPoint) {
        beamingThread?.addBeamingPoint(beamingPoint)
    }

    fun pauseBeaming() {
        beamingThread?.pauseBeaming()
    }

    fun resumeBeaming() {
        beamingThread?.resumeBeaming()
    }

    fun destroyBeaming() {
        // The layer goes first because Mapbox will not remove a source that a layer still uses.
        mapBoxMap?.style?.removeLayer(idLayerBeaming)
        mapBoxMap?.style?.removeSource(idSourceBeaming)
        beamingThread?.pauseBeaming()
        beamingThread?.quitSafely()
        beamingThread = null
    }

}
