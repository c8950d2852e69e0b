package stubs.shadows;

import com.mapbox.mapboxsdk.style.sources.Source;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for Mapbox GL's native side of a map source: it keeps the source's id. */
@Implements(value = Source.class, isInAndroidSdk = false)
public class ShadowSource {
    String id;

    @Implementation
    protected String nativeGetId() {
        return id;
    }
}
