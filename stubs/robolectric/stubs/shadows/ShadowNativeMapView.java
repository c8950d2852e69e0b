/*
 * Every camera call ends in moveTo, which stores the new values at once and posts the will-change,
 * is-changing and did-change callbacks to a main-looper handler; durations never animate and
 * padding never offsets the centre, unlike Mapbox GL. Setting a style clears the kept sources and
 * layers and posts the loaded callbacks the same way. Queries read each kept layer's ShadowLayer
 * and the ShadowGeoJsonSource it names, and ignore filters.
 */
package stubs.shadows;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for Mapbox GL's native map (not the renderer: it draws nothing). It keeps the view size and the camera
 * (target, zoom, bearing, tilt), moves it on the app's camera updates and reports the camera events; projects between
 * LatLng and screen points with Web Mercator on 512-unit tiles, as the renderer does; reports the style loaded after
 * it is set; keeps the sources and layers that the app adds, and answers rendered-feature queries with the features
 * of those layers' GeoJSON sources that fall at the point or in the box. Sizes and points here are in the map's
 * density-independent units, as the native map takes them.
 */
@Implements(className = "com.mapbox.mapboxsdk.maps.NativeMapView", isInAndroidSdk = false)
public class ShadowNativeMapView {
    /** How far from a point feature, in the map's units, a point query still finds it (an icon's half size). */
    private static final float TOUCH_RADIUS = 16;

    @RealObject private Object real;
    private final Handler main = new Handler(Looper.getMainLooper());

    private int width;
    private int height;
    private double latitude;
    private double longitude;
    private double zoom;
    private double bearing;
    private double tilt;
    private double minZoom = 0;
    private double maxZoom = 25.5;
    private String styleUrl;
    private boolean styleLoaded;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();

    @Implementation
    protected void nativeResizeView(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // Style

    @Implementation
    protected void nativeSetStyleUrl(String url) {
        styleUrl = url;
        loadStyle();
    }

    @Implementation
    protected void nativeSetStyleJson(String json) {
        loadStyle();
    }

    private void loadStyle() {
        styleLoaded = false;
        sources.clear();
        layers.clear();
        main.post(() -> {
            styleLoaded = true;
            ReflectionHelpers.callInstanceMethod(real, "onDidFinishLoadingStyle");
            ReflectionHelpers.callInstanceMethod(real, "onDidFinishLoadingMap");
        });
    }

    @Implementation
    protected String nativeGetStyleUrl() {
        return styleUrl;
    }

    @Implementation
    protected boolean nativeIsFullyLoaded() {
        return styleLoaded;
    }

    // Camera

    @Implementation
    protected void nativeJumpTo(double bearing, double latitude, double longitude, double tilt, double zoom, double[] padding) {
        moveTo(bearing, latitude, longitude, tilt, zoom, false);
    }

    @Implementation
    protected void nativeEaseTo(double bearing, double latitude, double longitude, long duration, double tilt, double zoom,
                                double[] padding, boolean easing) {
        moveTo(bearing, latitude, longitude, tilt, zoom, true);
    }

    @Implementation
    protected void nativeFlyTo(double bearing, double latitude, double longitude, long duration, double tilt, double zoom,
                               double[] padding) {
        moveTo(bearing, latitude, longitude, tilt, zoom, true);
    }

    @Implementation
    protected void nativeSetLatLng(double latitude, double longitude, double[] padding, long duration) {
        moveTo(bearing, latitude, longitude, tilt, zoom, duration > 0);
    }

    @Implementation
    protected void nativeSetZoom(double zoom, double x, double y, long duration) {
        moveTo(bearing, latitude, longitude, tilt, zoom, duration > 0);
    }

    @Implementation
    protected void nativeSetBearing(double bearing, long duration) {
        moveTo(bearing, latitude, longitude, tilt, zoom, duration > 0);
    }

    @Implementation
    protected void nativeSetBearingXY(double bearing, double x, double y, long duration) {
        nativeSetBearing(bearing, duration);
    }

    @Implementation
    protected void nativeSetPitch(double tilt, long duration) {
        moveTo(bearing, latitude, longitude, tilt, zoom, duration > 0);
    }

    @Implementation
    protected void nativeResetNorth() {
        nativeSetBearing(0, 0);
    }

    @Implementation
    protected void nativeMoveBy(double dx, double dy, long duration) {
        LatLng target = nativeLatLngForPixel((float) (width / 2.0 - dx), (float) (height / 2.0 - dy));
        moveTo(bearing, target.getLatitude(), target.getLongitude(), tilt, zoom, duration > 0);
    }

    /** Sets the camera, within the zoom range, and reports the change as the native map does after its frames. */
    private void moveTo(double bearing, double latitude, double longitude, double tilt, double zoom, boolean animated) {
        if (!Double.isNaN(bearing)) this.bearing = bearing;
        if (!Double.isNaN(latitude)) this.latitude = Math.max(-85.051128, Math.min(85.051128, latitude));
        if (!Double.isNaN(longitude)) this.longitude = longitude;
        if (!Double.isNaN(tilt)) this.tilt = tilt;
        if (!Double.isNaN(zoom)) this.zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        main.post(() -> {
            ReflectionHelpers.callInstanceMethod(real, "onCameraWillChange",
                    ReflectionHelpers.ClassParameter.from(boolean.class, animated));
            ReflectionHelpers.callInstanceMethod(real, "onCameraIsChanging");
            ReflectionHelpers.callInstanceMethod(real, "onCameraDidChange",
                    ReflectionHelpers.ClassParameter.from(boolean.class, animated));
        });
    }

    @Implementation
    protected CameraPosition nativeGetCameraPosition() {
        return new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(zoom).bearing(bearing)
                .tilt(tilt).build();
    }

    @Implementation
    protected LatLng nativeGetLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Implementation
    protected double nativeGetZoom() {
        return zoom;
    }

    @Implementation
    protected double nativeGetBearing() {
        return bearing;
    }

    @Implementation
    protected double nativeGetPitch() {
        return tilt;
    }

    @Implementation
    protected void nativeSetMinZoom(double zoom) {
        minZoom = zoom;
    }

    @Implementation
    protected double nativeGetMinZoom() {
        return minZoom;
    }

    @Implementation
    protected void nativeSetMaxZoom(double zoom) {
        maxZoom = zoom;
    }

    @Implementation
    protected double nativeGetMaxZoom() {
        return maxZoom;
    }

    /** The camera that shows the bounds within the view less the padding. */
    @Implementation
    protected CameraPosition nativeGetCameraForLatLngBounds(LatLngBounds bounds, double top, double left, double bottom,
                                                            double right, double bearing, double tilt) {
        double spanX = Math.abs(worldX(bounds.getLonEast()) - worldX(bounds.getLonWest()));
        double spanY = Math.abs(worldY(bounds.getLatSouth()) - worldY(bounds.getLatNorth()));
        double fitX = Math.max(1, width - left - right) / Math.max(spanX, 1e-9);
        double fitY = Math.max(1, height - top - bottom) / Math.max(spanY, 1e-9);
        // The fit ignores the given bearing and tilt, unlike Mapbox GL, which fits the rotated,
        // tilted view; for example, bounds 1 world unit wide in a 512-wide view give zoom
        // log2(512) = 9.
        double fitZoom = Math.max(minZoom, Math.min(maxZoom, Math.log(Math.min(fitX, fitY)) / Math.log(2)));
        LatLng center = bounds.getCenter();
        return new CameraPosition.Builder().target(center).zoom(fitZoom).bearing(bearing).tilt(tilt).build();
    }

    // Projection: Web Mercator, a world of 512 units at zoom 0.

    private static double worldX(double longitude) {
        return (longitude + 180) / 360 * 512;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 512;
    }

    @Implementation
    protected PointF nativePixelForLatLng(double latitude, double longitude) {
        double scale = Math.pow(2, zoom);
        double dx = (worldX(longitude) - worldX(this.longitude)) * scale;
        double dy = (worldY(latitude) - worldY(this.latitude)) * scale;
        double angle = Math.toRadians(-bearing);
        double x = dx * Math.cos(angle) - dy * Math.sin(angle);
        double y = dx * Math.sin(angle) + dy * Math.cos(angle);
        return new PointF((float) (width / 2.0 + x), (float) (height / 2.0 + y));
    }

    @Implementation
    protected LatLng nativeLatLngForPixel(float px, float py) {
        double scale = Math.pow(2, zoom);
        double angle = Math.toRadians(bearing);
        double x = px - width / 2.0;
        double y = py - height / 2.0;
        double dx = (x * Math.cos(angle) - y * Math.sin(angle)) / scale;
        double dy = (x * Math.sin(angle) + y * Math.cos(angle)) / scale;
        double wx = worldX(longitude) + dx;
        double wy = worldY(latitude) + dy;
        double lon = wx / 512 * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / 512))));
        return new LatLng(lat, lon);
    }

    @Implementation
    protected void nativePixelsForLatLngs(double[] input, double[] output, float pixelRatio) {
        for (int i = 0; i + 1 < input.length; i += 2) {
            PointF point = nativePixelForLatLng(input[i], input[i + 1]);
            output[i] = point.x * pixelRatio;
            output[i + 1] = point.y * pixelRatio;
        }
    }

    @Implementation
    protected void nativeLatLngsForPixels(double[] input, double[] output, float pixelRatio) {
        for (int i = 0; i + 1 < input.length; i += 2) {
            LatLng latLng = nativeLatLngForPixel((float) (input[i] / pixelRatio), (float) (input[i + 1] / pixelRatio));
            output[i] = latLng.getLatitude();
            output[i + 1] = latLng.getLongitude();
        }
    }

    @Implementation
    protected void nativeGetVisibleCoordinateBounds(double[] output) {
        double north = -90, south = 90, east = -Double.MAX_VALUE, west = Double.MAX_VALUE;
        for (float[] corner : new float[][] {{0, 0}, {width, 0}, {0, height}, {width, height}}) {
            LatLng latLng = nativeLatLngForPixel(corner[0], corner[1]);
            north = Math.max(north, latLng.getLatitude());
            south = Math.min(south, latLng.getLatitude());
            east = Math.max(east, latLng.getLongitude());
            west = Math.min(west, latLng.getLongitude());
        }
        output[0] = north;
        output[1] = east;
        output[2] = south;
        output[3] = west;
    }

    @Implementation
    protected double nativeGetMetersPerPixelAtLatitude(double latitude, double zoom) {
        return Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * 6378137 / (512 * Math.pow(2, zoom));
    }

    // Sources and layers

    @Implementation
    protected void nativeAddSource(Source source, long pointer) {
        // A source whose id is already kept replaces the old one here, unlike Mapbox GL, which
        // refuses a duplicate source id.
        sources.put(source.getId(), source);
    }

    @Implementation
    protected boolean nativeRemoveSource(Source source, long pointer) {
        return sources.remove(source.getId()) != null;
    }

    @Implementation
    protected Source nativeGetSource(String id) {
        return sources.get(id);
    }

    @Implementation
    protected Source[] nativeGetSources() {
        return sources.values().toArray(new Source[0]);
    }

    @Implementation
    public void addLayer(Layer layer) {
        // Duplicate layer ids are accepted here, unlike Mapbox GL, which refuses them.
        layers.add(layer);
    }

    @Implementation
    public void addLayerBelow(Layer layer, String below) {
        int index = indexOf(below);
        // An unknown below id puts the layer on top here, whereas Mapbox GL refuses the add.
        layers.add(index < 0 ? layers.size() : index, layer);
    }

    @Implementation
    public void addLayerAbove(Layer layer, String above) {
        int index = indexOf(above);
        layers.add(index < 0 ? layers.size() : index + 1, layer);
    }

    @Implementation
    public void addLayerAt(Layer layer, int index) {
        layers.add(Math.max(0, Math.min(index, layers.size())), layer);
    }

    @Implementation
    public boolean removeLayer(Layer layer) {
        return layers.remove(layer);
    }

    @Implementation
    public boolean removeLayer(String id) {
        int index = indexOf(id);
        return index >= 0 && layers.remove(index) != null;
    }

    @Implementation
    public boolean removeLayerAt(int index) {
        return index >= 0 && index < layers.size() && layers.remove(index) != null;
    }

    @Implementation
    public Layer getLayer(String id) {
        int index = indexOf(id);
        return index < 0 ? null : layers.get(index);
    }

    @Implementation
    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    private int indexOf(String id) {
        for (int i = 0; i < layers.size(); i++) {
            if (id != null && id.equals(layers.get(i).getId())) return i;
        }
        return -1;
    }

    // Rendered features

    @Implementation
    protected Feature[] nativeQueryRenderedFeaturesForPoint(float x, float y, String[] layerIds, Object[] filter) {
        // A fixed 32-unit square around the point stands for the drawn symbol, unlike Mapbox GL,
        // which tests each rendered shape.
        return query(new RectF(x - TOUCH_RADIUS, y - TOUCH_RADIUS, x + TOUCH_RADIUS, y + TOUCH_RADIUS), layerIds);
    }

    @Implementation
    protected Feature[] nativeQueryRenderedFeaturesForBox(float left, float top, float right, float bottom,
                                                          String[] layerIds, Object[] filter) {
        return query(new RectF(left, top, right, bottom), layerIds);
    }

    /** The point features of the GeoJSON sources of the shown layers (all, or those named) that fall in the area,
     *  topmost layer first, each feature once. */
    private Feature[] query(RectF area, String[] layerIds) {
        List<String> named = layerIds == null || layerIds.length == 0 ? null : Arrays.asList(layerIds);
        Set<Feature> found = new LinkedHashSet<>();
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            ShadowLayer shadow = Shadow.extract(layer);
            // Filters are ignored and any layer type matches, so a layer can return its source's
            // points even where Mapbox GL would draw none.
            if (named != null && !named.contains(shadow.id) || !shadow.shows(zoom)) continue;
            Source source = sources.get(shadow.sourceId);
            if (source == null || !(Shadow.extract(source) instanceof ShadowGeoJsonSource)) continue;
            for (Feature feature : ((ShadowGeoJsonSource) Shadow.extract(source)).features) {
                // Lines and polygons are never found here, unlike Mapbox GL.
                if (!(feature.geometry() instanceof Point)) continue;
                Point point = (Point) feature.geometry();
                PointF screen = nativePixelForLatLng(point.latitude(), point.longitude());
                if (area.contains(screen.x, screen.y)) found.add(feature);
            }
        }
        return found.toArray(new Feature[0]);
    }
}
