package stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoTrack;

/** Stand-in for WebRTC's native side of an audio or video track: it keeps whether the track is enabled. */
@Implements(value = MediaStreamTrack.class, isInAndroidSdk = false)
public class ShadowMediaStreamTrack {
    @RealObject private MediaStreamTrack real;
    private boolean enabled = true;

    @Implementation
    protected String kind() {
        return real instanceof VideoTrack ? MediaStreamTrack.VIDEO_TRACK_KIND : MediaStreamTrack.AUDIO_TRACK_KIND;
    }

    @Implementation
    protected boolean enabled() {
        return enabled;
    }

    @Implementation
    protected boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
