/*
 * Plays the signalling side of a peer connection in plain Java. Tracks added through addTrack
 * decide the m-lines of an offer, and an answer copies the offer's m-line kinds. Setting
 * descriptions moves a small offer/answer state machine. Every observer callback is queued on one
 * shared daemon thread, so callbacks arrive in the order they were queued.
 */
package stubs.shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnection.IceConnectionState;
import org.webrtc.PeerConnection.IceGatheringState;
import org.webrtc.PeerConnection.PeerConnectionState;
import org.webrtc.PeerConnection.SignalingState;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Stand-in for WebRTC's native peer connection (libjingle_peerconnection_so isn't here; no media flows): it makes an
 * offer or an answer as SDP text with one m-line per track kind, takes the remote description, hands the observer a
 * host ICE candidate once its local description is set, and reports the connection connected once it holds both
 * descriptions; closed on close. The observers hear from it on its own signalling thread, as from WebRTC's.
 */
@Implements(value = PeerConnection.class, isInAndroidSdk = false)
public class ShadowPeerConnection {
    private static final ExecutorService signaling = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "signaling");
        thread.setDaemon(true);
        return thread;
    });
    private static final Random random = new Random();

    PeerConnection.Observer observer;
    private final List<RtpSender> senders = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final long session = Math.abs(random.nextLong());
    private SessionDescription local;
    private SessionDescription remote;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private PeerConnectionState connectionState = PeerConnectionState.NEW;
    private IceGatheringState gatheringState = IceGatheringState.NEW;

    @Implementation
    protected RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        RtpSender sender = ReflectionHelpers.callConstructor(RtpSender.class, ClassParameter.from(long.class, 1L));
        ((ShadowRtpSender) Shadow.extract(sender)).track = track;
        synchronized (this) {
            senders.add(sender);
        }
        return sender;
    }

    @Implementation
    protected synchronized List<RtpSender> getSenders() {
        return Collections.unmodifiableList(new ArrayList<>(senders));
    }

    /** No media flows, so no transceiver receives a remote track. */
    @Implementation
    protected List<RtpTransceiver> getTransceivers() {
        // This is always empty here, whereas WebRTC under Unified Plan lists the transceivers that
        // addTrack creates.
        return Collections.emptyList();
    }

    @Implementation
    protected void nativeCreateOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        // The constraints are ignored, so options such as receiving audio or video without sending
        // add no m-line here, unlike WebRTC.
        List<String> kinds = new ArrayList<>();
        for (RtpSender sender : getSenders()) {
            if (!kinds.contains(sender.track().kind())) kinds.add(sender.track().kind());
        }
        String sdp = sdp(kinds, "actpass");
        signaling.execute(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp)));
    }

    @Implementation
    protected void nativeCreateAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SessionDescription offer;
        synchronized (this) {
            offer = signalingState == SignalingState.HAVE_REMOTE_OFFER ? remote : null;
        }
        if (offer == null) {
            signaling.execute(() -> sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription."));
            return;
        }
        List<String> kinds = new ArrayList<>();
        for (String line : offer.description.split("\r?\n")) {
            if (line.startsWith("m=")) kinds.add(line.substring(2, line.indexOf(' ')));
        }
        String sdp = sdp(kinds, "active");
        signaling.execute(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp)));
    }

    /** The SDP text of this side: one bundled m-line per kind, sending where it has a track of that kind. */
    private String sdp(List<String> kinds, String setup) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + session + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE");
        for (int i = 0; i < kinds.size(); i++) sdp.append(' ').append(i);
        sdp.append("\r\na=msid-semantic: WMS ARDAMS\r\n");
        for (int i = 0; i < kinds.size(); i++) {
            String kind = kinds.get(i);
            boolean sends = false;
            for (RtpSender sender : getSenders()) sends |= sender.track().kind().equals(kind);
            boolean audio = kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND);
            sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(audio ? 111 : 96).append("\r\n")
                    .append("c=IN IP4 0.0.0.0\r\na=ice-ufrag:").append(Long.toString(session, 36), 0, 4)
                    .append("\r\na=ice-pwd:").append(Long.toString(session, 36)).append("\r\na=setup:").append(setup)
                    .append("\r\na=mid:").append(i).append("\r\na=").append(sends ? "sendrecv" : "recvonly").append("\r\n")
                    .append(audio ? "a=rtpmap:111 opus/48000/2\r\n" : "a=rtpmap:96 VP8/90000\r\n");
        }
        return sdp.toString();
    }

    @Implementation
    protected void nativeSetLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        SignalingState next;
        synchronized (this) {
            next = next(description.type, true);
            if (next != null) {
                local = description;
                signalingState = next;
            }
        }
        signaling.execute(() -> {
            if (next == null) {
                sdpObserver.onSetFailure("Called in wrong state: " + signalingState);
                return;
            }
            sdpObserver.onSetSuccess();
            observer.onSignalingChange(next);
            gatheringState = IceGatheringState.GATHERING;
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            // This gives exactly one loopback host candidate, on a random port from 40000 to
            // 59999, and finishes gathering at once, while WebRTC gathers candidates from the
            // network interfaces over time.
            observer.onIceCandidate(new IceCandidate("0", 0,
                    "candidate:1 1 udp 2122260223 127.0.0.1 " + (40000 + random.nextInt(20000)) + " typ host"));
            gatheringState = IceGatheringState.COMPLETE;
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            connectIfBothDescriptions();
        });
    }

    @Implementation
    protected void nativeSetRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        SignalingState next;
        synchronized (this) {
            next = next(description.type, false);
            if (next != null) {
                remote = description;
                signalingState = next;
            }
        }
        signaling.execute(() -> {
            if (next == null) {
                sdpObserver.onSetFailure("Called in wrong state: " + signalingState);
                return;
            }
            sdpObserver.onSetSuccess();
            observer.onSignalingChange(next);
            connectIfBothDescriptions();
        });
    }

    /** The signalling state after setting a description of the type, or null when it can't be set now. */
    private SignalingState next(SessionDescription.Type type, boolean isLocal) {
        if (signalingState == SignalingState.CLOSED) return null;
        if (type == SessionDescription.Type.OFFER && signalingState == SignalingState.STABLE) {
            return isLocal ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
        }
        if (type == SessionDescription.Type.ANSWER && signalingState
                == (isLocal ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER)) {
            return SignalingState.STABLE;
        }
        return null;
    }

    /** Runs on the signalling thread. */
    private void connectIfBothDescriptions() {
        synchronized (this) {
            if (local == null || remote == null || signalingState != SignalingState.STABLE
                    || iceState != IceConnectionState.NEW) return;
            // This reports the connection connected as soon as both descriptions are set, whether
            // or not any remote candidate was added, while WebRTC connects only after its ICE
            // checks succeed.
            iceState = IceConnectionState.CONNECTED;
            connectionState = PeerConnectionState.CONNECTED;
        }
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onConnectionChange(PeerConnectionState.CONNECTING);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onConnectionChange(PeerConnectionState.CONNECTED);
    }

    @Implementation
    protected synchronized boolean nativeAddIceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        if (remote == null) return false;
        remoteCandidates.add(new IceCandidate(sdpMid, sdpMLineIndex, sdp));
        return true;
    }

    @Implementation
    protected synchronized SessionDescription nativeGetLocalDescription() {
        return local;
    }

    @Implementation
    protected synchronized SessionDescription nativeGetRemoteDescription() {
        return remote;
    }

    @Implementation
    protected synchronized SignalingState nativeSignalingState() {
        return signalingState;
    }

    @Implementation
    protected synchronized IceConnectionState nativeIceConnectionState() {
        return iceState;
    }

    @Implementation
    protected synchronized PeerConnectionState nativeConnectionState() {
        return connectionState;
    }

    @Implementation
    protected synchronized IceGatheringState nativeIceGatheringState() {
        return gatheringState;
    }

    @Implementation
    protected void nativeClose() {
        synchronized (this) {
            if (signalingState == SignalingState.CLOSED) return;
            signalingState = SignalingState.CLOSED;
            iceState = IceConnectionState.CLOSED;
            connectionState = PeerConnectionState.CLOSED;
        }
        signaling.execute(() -> {
            observer.onSignalingChange(SignalingState.CLOSED);
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            observer.onConnectionChange(PeerConnectionState.CLOSED);
        });
    }
}
