package stubs.shadows;

import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for Mapbox GL's native side of a symbol layer: it keeps the layer's id and source. */
@Implements(value = SymbolLayer.class, isInAndroidSdk = false)
public class ShadowSymbolLayer extends ShadowLayer {

    @Implementation
    protected void initialize(String layerId, String source) {
        id = layerId;
        sourceId = source;
    }
}
