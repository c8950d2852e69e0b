package stubs.shadows;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Geometry;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for Mapbox GL's native side of a GeoJSON source: it keeps a copy of the features that the app sets, as
 *  the native side does, so that the app's later changes to its own feature objects are not seen. */
@Implements(value = GeoJsonSource.class, isInAndroidSdk = false)
public class ShadowGeoJsonSource extends ShadowSource {
    /** The source's features, as last set. */
    public List<Feature> features = new ArrayList<>();

    @Implementation
    protected void initialize(String layerId, Object options) {
        id = layerId;
    }

    @Implementation
    protected void nativeSetGeoJsonString(String json) {
        List<Feature> set = FeatureCollection.fromJson(json).features();
        features = set == null ? new ArrayList<>() : new ArrayList<>(set);
    }

    @Implementation
    protected void nativeSetFeatureCollection(FeatureCollection collection) {
        nativeSetGeoJsonString(collection.toJson());
    }

    @Implementation
    protected void nativeSetFeature(Feature feature) {
        features = new ArrayList<>(List.of(Feature.fromJson(feature.toJson())));
    }

    @Implementation
    protected void nativeSetGeometry(Geometry geometry) {
        nativeSetFeature(Feature.fromGeometry(geometry));
    }

    @Implementation
    protected Feature[] querySourceFeatures(Object[] filter) {
        return features.toArray(new Feature[0]);
    }
}
