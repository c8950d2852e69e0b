/*
 * Gives factories, peer connections, sources and tracks handles from one shared counter, with no
 * native object behind any of them. The options, codec factories and audio modules passed in are
 * ignored, and each peer connection's shadow receives the observer.
 */
package stubs.shadows;

import java.util.concurrent.atomic.AtomicLong;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SSLCertificateVerifier;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for WebRTC's native peer connection factory (libjingle_peerconnection_so, which doesn't load on a desktop
 * JVM): it makes the factory, the audio and video sources and tracks (handles with no media behind them) and the
 * peer connections, whose signalling {@link ShadowPeerConnection} plays.
 */
@Implements(value = PeerConnectionFactory.class, isInAndroidSdk = false)
public class ShadowPeerConnectionFactory {
    private static final AtomicLong handles = new AtomicLong(1);

    @Implementation
    protected static PeerConnectionFactory nativeCreatePeerConnectionFactory(android.content.Context context,
            PeerConnectionFactory.Options options, long audioDeviceModule, long audioEncoderFactory,
            long audioDecoderFactory, org.webrtc.VideoEncoderFactory encoderFactory,
            org.webrtc.VideoDecoderFactory decoderFactory, long audioProcessing, long fecControllerFactory,
            long networkControllerFactory, long networkStatePredictorFactory, long neteqFactory) {
        return ReflectionHelpers.callConstructor(PeerConnectionFactory.class,
                ClassParameter.from(long.class, handles.getAndIncrement()));
    }

    @Implementation
    protected PeerConnection createPeerConnectionInternal(PeerConnection.RTCConfiguration configuration,
            MediaConstraints constraints, PeerConnection.Observer observer, SSLCertificateVerifier verifier) {
        PeerConnection connection = ReflectionHelpers.callConstructor(PeerConnection.class,
                ClassParameter.from(long.class, handles.getAndIncrement()));
        ((ShadowPeerConnection) Shadow.extract(connection)).observer = observer;
        return connection;
    }

    @Implementation
    protected static long nativeCreateVideoSource(long factory, boolean isScreencast, boolean alignTimestamps) {
        return handles.getAndIncrement();
    }

    @Implementation
    protected static long nativeCreateVideoTrack(long factory, String id, long source) {
        return handles.getAndIncrement();
    }

    @Implementation
    protected static long nativeCreateAudioSource(long factory, MediaConstraints constraints) {
        return handles.getAndIncrement();
    }

    @Implementation
    protected static long nativeCreateAudioTrack(long factory, String id, long source) {
        return handles.getAndIncrement();
    }
}
