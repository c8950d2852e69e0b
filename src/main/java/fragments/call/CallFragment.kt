/*
 * Base for call screens that builds the WebRTC peer connection factory and ICE configuration and
 * shows how long the call has run. Subclasses implement startWebRTC and updateTimer, and getPair
 * supplies the factory and configuration that a connection needs. onConnected starts the timer,
 * and each tick formats the elapsed time and passes it to updateTimer. releaseAll frees the shared
 * EGL context and stops the timer, so it belongs at teardown.
 */
package fragments.call

import android.content.Context
import android.os.CountDownTimer

import contracts.common.ICallActivity

import entities.Log

import fragments.BaseFragment

import java.util.concurrent.TimeUnit

import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.PeerConnection
import org.webrtc.PeerConnection.IceServer
import org.webrtc.PeerConnection.Observer
import org.webrtc.PeerConnection.RTCConfiguration
import org.webrtc.PeerConnection.SdpSemantics
import org.webrtc.PeerConnectionFactory
import org.webrtc.SoftwareVideoDecoderFactory
import org.webrtc.SoftwareVideoEncoderFactory
import org.webrtc.VideoDecoderFactory
import org.webrtc.VideoEncoderFactory

import utils.Preference

abstract class CallFragment : BaseFragment() {

    /**
     * Host activity set in onAttach, and null when the activity does not implement ICallActivity.
     */
    protected var callback: ICallActivity? = null
    var passed: Long = 0
    protected val mediaStreamLabels = listOf("ARDAMS")
    val eglBase = EglBase.create()

    var passedText = "0"

    /**
     * Counts down from Long.MAX_VALUE once a second, so the elapsed time is MAX_VALUE minus the
     * remaining millis, and the timer never finishes in practice.
     */
    private val callDuration = object : CountDownTimer(Long.MAX_VALUE, 1000) {
        override fun onFinish() {
        }

        override fun onTick(millisUntilFinished: Long) {
            // Example: 3,725,000 ms elapsed gives 1 hour, leaving 125,000 ms, then 2 minutes,
            // leaving 5,000 ms, then 5 seconds, formatted as 01:02:05. After this, passed holds
            // only the remainder below one minute.
            passed = Long.MAX_VALUE - millisUntilFinished
            val hours = TimeUnit.MILLISECONDS.toHours(passed)
            passed -= TimeUnit.HOURS.toMillis(hours)
            val minutes = TimeUnit.MILLISECONDS.toMinutes(passed)
            passed -= TimeUnit.MINUTES.toMillis(minutes)
            val seconds = TimeUnit.MILLISECONDS.toSeconds(passed)
            passedText = String.format("%02d:%02d:%02d", hours, minutes, seconds)
            updateTimer(passedText)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A context that is not an ICallActivity throws here, and the error is logged while
            // callback stays null.
            callback = context as ICallActivity?
        } catch (e: ClassCastException) {
            Log.sendErrorLog(e)
            e.printStackTrace()
        }
    }

    abstract fun startWebRTC(observer: Observer): PeerConnection?

    abstract fun updateTimer(passed: String?)

    protected fun getPair(): Pair<PeerConnectionFactory, RTCConfiguration> {
        val initializationOptions =
            PeerConnectionFactory.InitializationOptions.builder(context)
                .createInitializationOptions()
        // Initialization must come before the factory builder is used.
        PeerConnectionFactory.initialize(initializationOptions)
        val peerConnectionFactoryBuilder = PeerConnectionFactory.builder()
            .setOptions(PeerConnectionFactory.Options())

        val videoDecoderFactory: VideoDecoderFactory
        val videoEncoderFactory: VideoEncoderFactory

        // The hardware codecs share eglBase's context so they can work with GL surfaces, while the
        // software factories need no EGL context.
        if (Preference.isHardwareAcceleration(requireContext())) {
            videoDecoderFactory =
                DefaultVideoDecoderFactory(eglBase.eglBaseContext)
            videoEncoderFactory = DefaultVideoEncoderFactory(
                eglBase.eglBaseContext, Preference.isIntelVP8Encoder(requireContext()),
                Preference.isH264HighProfile(requireContext())
            )
        } else {
            videoDecoderFactory = SoftwareVideoDecoderFactory()
            videoEncoderFactory = SoftwareVideoEncoderFactory()
        }

        val peerConnectionFactory = peerConnectionFactoryBuilder
            .setVideoDecoderFactory(videoDecoderFactory)
            .setVideoEncoderFactory(videoEncoderFactory)
            .createPeerConnectionFactory()

        val iceServers: List<IceServer> =
            listOf<IceServer>(
                IceServer.builder("stun:stun.voice.example:18303")
                    .createIceServer(),
                IceServer.builder("turn:turn.voice.example:18303")
                    .setUsername("TURN_USERNAME")
                    .setPassword("TURN_PASSWORD")
                    .createIceServer(),
                IceServer.builder("stun:stun2.l.google.com:19302")
                    .createIceServer(),
                IceServer.builder("stun:stun.schlund.de")
                    .createIceServer()
            )

        val rtcConfig = RTCConfiguration(iceServers)
        rtcConfig.sdpSemantics = SdpSemantics.UNIFIED_PLAN

        return Pair(peerConnectionFactory, rtcConfig)
    }

    /**
     * Starting the timer here makes the elapsed time count from the connection rather than from
     * when the screen was created.
     */
    open fun onConnected() {
        callDuration.start()
    }

    /**
     * eglBase is released and never recreated here, so call this only once, at teardown.
     */
    open fun releaseAll() {
        eglBase.releaseSurface()
        eglBase.release()
        callDuration.cancel()
    }

    open fun onTypeChanged(isVideoCall: Boolean) {
        //override
    }
}
