package stubs.shadows;

import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for Mapbox GL's native side of a circle layer: it keeps the layer's id and source. */
@Implements(value = CircleLayer.class, isInAndroidSdk = false)
public class ShadowCircleLayer extends ShadowLayer {

    @Implementation
    protected void initialize(String layerId, String source) {
        id = layerId;
        sourceId = source;
    }
}
