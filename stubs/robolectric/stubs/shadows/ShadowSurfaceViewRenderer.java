package stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;

/** Stand-in for WebRTC's video renderer (it draws with EGL, which isn't here): it takes frames and draws nothing. */
@Implements(value = SurfaceViewRenderer.class, isInAndroidSdk = false)
public class ShadowSurfaceViewRenderer extends org.robolectric.shadows.ShadowSurfaceView {

    @Implementation
    protected void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    }

    @Implementation
    protected void onFrame(VideoFrame frame) {
    }

    @Implementation
    protected void release() {
    }
}
