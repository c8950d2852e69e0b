/*
 * Layout properties other than visibility are dropped here, unlike Mapbox GL, which applies them;
 * ShadowNativeMapView's queries read shows.
 */
package stubs.shadows;

import com.mapbox.mapboxsdk.style.layers.Layer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for Mapbox GL's native side of a style layer: its id, source, zoom range and visibility. */
@Implements(value = Layer.class, isInAndroidSdk = false)
public class ShadowLayer {
    String id;
    String sourceId;
    float minZoom = 0;
    float maxZoom = 24;
    Object visibility = "visible";

    @Implementation
    protected String nativeGetId() {
        return id;
    }

    @Implementation
    protected String nativeGetSourceId() {
        return sourceId;
    }

    @Implementation
    protected void nativeSetLayoutProperty(String name, Object value) {
        if (name.equals("visibility")) visibility = value;
    }

    @Implementation
    protected Object nativeGetVisibility() {
        return visibility;
    }

    @Implementation
    protected void nativeSetMinZoom(float zoom) {
        minZoom = zoom;
    }

    @Implementation
    protected float nativeGetMinZoom() {
        return minZoom;
    }

    @Implementation
    protected void nativeSetMaxZoom(float zoom) {
        maxZoom = zoom;
    }

    @Implementation
    protected float nativeGetMaxZoom() {
        return maxZoom;
    }

    /** Whether the layer draws at a zoom level. */
    boolean shows(double zoom) {
        return !"none".equals(visibility) && zoom >= minZoom && zoom <= maxZoom;
    }
}
