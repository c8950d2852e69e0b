/*
 * getEglBaseContext wraps a null EGLContext here, whereas WebRTC wraps the context its constructor
 * created.
 */
package stubs.shadows;

import android.opengl.EGLContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.webrtc.EglBase;

/** Stand-in for WebRTC's EGL context (EGL isn't here): a context with no surface, which draws nothing. */
@Implements(className = "org.webrtc.EglBase14Impl", isInAndroidSdk = false)
public class ShadowEglBase14Impl {

    @Implementation
    protected void __constructor__(EGLContext sharedContext, int[] configAttributes) {
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected EglBase.Context getEglBaseContext() {
        Class<? extends EglBase.Context> type = (Class<? extends EglBase.Context>)
                ReflectionHelpers.loadClass(ShadowEglBase14Impl.class.getClassLoader(), "org.webrtc.EglBase14Impl$Context");
        return ReflectionHelpers.callConstructor(type, ClassParameter.from(EGLContext.class, null));
    }

    @Implementation
    protected void releaseSurface() {
    }

    @Implementation
    protected void release() {
    }
}
