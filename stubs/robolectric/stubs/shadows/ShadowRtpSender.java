package stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.MediaStreamTrack;
import org.webrtc.RtpSender;

/** Stand-in for WebRTC's native side of a sender: it holds the track that the peer connection sends. */
@Implements(value = RtpSender.class, isInAndroidSdk = false)
public class ShadowRtpSender {
    MediaStreamTrack track;

    @Implementation
    protected void __constructor__(long nativeRtpSender) {
    }

    @Implementation
    protected MediaStreamTrack track() {
        return track;
    }
}
