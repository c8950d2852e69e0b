package stubs.shadows;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the map renderer's drawing surface (not Mapbox GL's renderer): a GLSurfaceView that starts no GL
 * thread and draws nothing. It reports its surface created once a renderer is set, so the map view goes on to create
 * its map as on a device; render requests are dropped and queued renderer events run on the main thread.
 */
@Implements(GLSurfaceView.class)
public class ShadowMapSurface extends ShadowSurfaceView {

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        new Handler(Looper.getMainLooper()).post(() -> renderer.onSurfaceCreated(null, null));
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }
}
