/*
 * Drives one side of a WebRTC call as an abstract activity. Subclasses supply the description
 * type, the outgoing offer or answer signal, the notification text and the screen built in init.
 * This class holds audio focus, the signalling socket and the peer connection. Signalling runs
 * over an OkHttp WebSocket whose first frame authenticates with sid and the access token, and each
 * later frame is parsed as a Signal on the UI thread and dispatched by type and payload action.
 * Replies are matched through the random ids kept in the three state id fields. Ending goes
 * through releaseAll, which runs at most once, tears everything down, stores a call record and the
 * log, and may open a paid-call report.
 */
package activities.call

import activities.ActivityBase
import activities.PaidCallInfoActivity

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson

import contracts.common.ICallActivity
import contracts.requests.Signalling

import core.MyArea

import entities.Log
import entities.data.common.Call
import entities.data.common.User
import entities.data.signal.CallEnd
import entities.data.signal.PushMessage
import entities.data.signal.Signal

import fragments.call.CallAudioVideoFragment
import fragments.call.CallFragment

import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import subscriptions.PermissionManager
import subscriptions.UserPermission

import utils.DBManager
import utils.Preference
import utils.RxHelper
import utils.interceptors.ResellerInterceptor

/**
 * Implements the peer-connection and SDP observer callbacks itself, so this is passed to
 * createAnswer and setLocalDescription, and it is also the Glide listener for the partner's logo.
 */
abstract class CallActivity : ActivityBase(), PeerConnection.Observer, SdpObserver, ICallActivity, RequestListener<Drawable> {

    companion object {

        /**
         * Process-wide flag that is reset to false in onDestroy. Inside this class the plain name
         * busy resolves to the instance field declared below, so the companion flag is written
         * CallActivity.busy.
         */
        var busy = false
        const val keyActionEndCall = "keyActionEndCall"
        const val keyPushMessage = "keyPushMessage"

        /**
         * One fixed id, so showNotification replaces the same ongoing entry and releaseAll cancels
         * it.
         */
        const val notificationCallId: Int = 100500
        /**
         * Milliseconds. Used for the connect, read and write timeouts of both OkHttp clients and
         * for the socket client's call timeout.
         */
        const val timeout = 45000L
    }

    /**
     * Ignores every focus change. On older versions releaseAll passes this same instance to
     * abandonAudioFocus, which matches the request by listener.
     */
    private val audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange -> }

    protected var audioManager: AudioManager? = null

    /**
     * Set first in onCreate. If no token is stored, the activity finishes before anything else is
     * created.
     */
    protected lateinit var accessToken: String
    protected var isVideoCall: Boolean = false
    private var audioFocusRequest: AudioFocusRequest? = null
    protected lateinit var partnerUsername: String
    protected var user: User? = null
    protected var logo: Bitmap? = null

    /**
     * Session id of the call. The socket authentication dereferences it with sid!!, endCallByHttp
     * needs it, and a recent-call row is stored only when it is set.
     */
    protected var sid: String? = null
    protected var webSocket: WebSocket? = null
    protected var peerConnection: PeerConnection? = null
    private var callFragment: CallFragment? = null
    /**
     * These three ids belong to outgoing requests whose result replies onResult must recognise:
     * the end signal, the latest charge ping and the charge start.
     */
    private var stateEndId: String? = null
    private var stateChargePingId: String? = null
    private var stateChargeStartId: String? = null
    /**
     * When true, this flag makes onError and the disconnected signal return early, and it stops
     * onDestroy from releasing.
     */
    protected var busy: Boolean = false

    /**
     * Null until a signal_info payload arrives. onCharge treats null as still loading and false as
     * refused.
     */
    private var canCharge: Boolean? = null
    /**
     * Created with the constructing thread's looper. Each run of the runnable calls signalPing,
     * which posts it again, so pings repeat until releaseAll removes the callback.
     */
    private var chargeHandler = Handler()
    private var chargeRunnable = Runnable {
        signalPing()
    }
    /**
     * These hold the values from the latest ping result as Double, because Gson turns JSON numbers
     * in untyped maps into Double. chargeTime is treated as seconds, since showPaidCallReport
     * multiplies it by 1000.
     */
    private var chargeAmount: Double = 0.0
    private var chargeTime: Double = 0.0
    private var chargePrice: Double = 0.0
    /**
     * True when this side started charging and false when the partner did. It stays null when no
     * charge started, which gives no sign in the report.
     */
    private var plus: Boolean? = null
    /**
     * The first ACTION_HEADSET_PLUG broadcast is skipped. That action is sticky, so its current
     * state is delivered right after registerReceiver.
     */
    private var ignoreFirstHeadsetPlugAction = false
    /**
     * Set by endCallWithDelay so that releaseAll skips the hang-up tone.
     */
    private var endedWithDelay = false
    /**
     * Guard that makes releaseAll run at most once.
     */
    private var allReleased: Boolean = false
    private var toneGenerator: ToneGenerator? = null

    /**
     * Open so subclasses can supply the partner from elsewhere. releaseAll stores its result in
     * the call record.
     */
    open fun user(): User? = user

    /**
     * Order matters here. The token check and beforeSetContentView can return early, audio focus
     * must be granted before init, and the receiver is registered last. So on an early return the
     * receiver was never registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        accessToken = Preference.getAccessToken(this)
                ?: run {

                    // sid is still null at this point, so releaseAll skips the HTTP end request
                    // and the call record.
                    logCall("Access token is null")
                    releaseAll(false)
                    finishAndRemoveTask()
                    return
                }

        // A false result returns before the layout, audio focus and receiver are set up.
        if (!beforeSetContentView()) {

            return
        }

        setContentView(R.layout.layout_empty)

        // If the service is missing or is not an AudioManager, audioManager stays null and setup
        // continues without focus. The microphone and speaker toggles then return false.
        getSystemService(Context.AUDIO_SERVICE)?.run {

            if (this is AudioManager) {

                audioManager = this

                val result: Int?

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    val playbackAttributes: AudioAttributes = AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build()

                    audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
                            .setOnAudioFocusChangeListener(audioFocusChangeListener)
                            .setAudioAttributes(playbackAttributes)
                            .build()

                    result = audioFocusRequest?.let { this.requestAudioFocus(it) }

                } else {

                    @Suppress("DEPRECATION")
                    result = this.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
                }

                // Denied or delayed focus goes to onError with a plain Throwable. That leads to
                // endCallWithDelay, which finishes after five seconds, while init and the receiver
                // registration are skipped.
                if (result == null || result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                    logCall("Audio focus not granted")
                    Log.sendErrorLog(Throwable())
                    onError(Throwable(getString(R.string.call_is_not_possible)))

                    return
                }
            }
        }

        // Keeps the screen on for the whole call.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        init()

        val intentFilter = IntentFilter()
        intentFilter.addAction(keyActionEndCall)
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG)
        registerReceiver(broadcastReceiver, intentFilter)
    }

    /**
     * Handles two actions: an end-call broadcast that carries a PushMessage, and headset plug
     * changes.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {

            intent?.apply {

                if (action == keyActionEndCall) {

                    logCall("Got call end by firebase push message")
                    getParcelableExtra<PushMessage>(keyPushMessage)?.run {

                        // Only a push whose initiator is the current partner, compared ignoring
                        // case, ends the call, and only if canFinish agrees. Clearing
                        // canEndCallByHttp before releaseAll stops it from sending the HTTP end
                        // request.
                        if (initiator.equals(partnerUsername, true) && canFinish()) {

                            canEndCallByHttp = false
                            releaseAll(false)
                            finishAndRemoveTask()
                        }
                    }

                } else if (action == Intent.ACTION_HEADSET_PLUG) {

                    if (ignoreFirstHeadsetPlugAction) {

                        // The state extra is 1 when a headset is plugged in. -1 is the fallback
                        // when the extra is absent.
                        val headset = intent.getIntExtra("state", -1)

                        if (headset == 1) {

                            audioManager?.run {

                                // Acts only when the speaker is on and the root fragment is a
                                // CallAudioVideoFragment. Unplugging, state 0, does nothing.
                                if (isSpeakerphoneOn) {

                                    supportFragmentManager.findFragmentById(R.id.root)?.run {

                                        if (this is CallAudioVideoFragment) {

                                            onSpeakerphone()
                                        }
                                    }
                                }
                            }
                        }

                    } else {

                        ignoreFirstHeadsetPlugAction = true
                    }
                }
            }
        }
    }

    override fun onPause() {

        // Leaving the screen mid-call posts an ongoing notification that reopens this activity.
        // Nothing is posted while the activity is finishing.
        if (!isFinishing) showNotification()

        super.onPause()
    }

    /**
     * Id placed on the authentication message. It is open so subclasses can set it.
     */
    open val getStateAuthenticationId: String = ""

    /**
     * Cleared when the partner ended the call, by end signal or by push, so that releaseAll skips
     * endCallByHttp.
     */
    protected var canEndCallByHttp = true

    abstract fun beforeSetContentView(): Boolean
    abstract fun init()
    abstract fun canFinish(): Boolean
    abstract fun endCall(errorStringResId: Int)

    /**
     * sid must be set before calling, because onOpen dereferences it with sid!!. Socket callbacks
     * arrive on OkHttp threads, so failures and messages are posted to the UI thread and dropped
     * once the activity is finishing.
     */
    protected fun startSignalling() {

        logCall("Start signalling sid=$sid")

        val request = Request.Builder().url("wss://calls-server.example:5467/signal").build()

        val client = OkHttpClient.Builder()
                .addInterceptor(ResellerInterceptor())
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .callTimeout(timeout, TimeUnit.MILLISECONDS)
                .build()

        // The socket is stored so other methods can send on it. OkHttp queues frames sent before
        // the connection opens.
        webSocket = client.newWebSocket(request, object : WebSocketListener() {

            override fun onOpen(webSocket: WebSocket, response: Response) {

                logCall("Socket is open")

                // Authentication is the first frame, shaped as id, type authentication, and a
                // payload holding sid and accessToken.
                val payload: MutableMap<String, Any> = mutableMapOf()
                payload.put("sid", sid!!)
                payload.put("accessToken", accessToken)

                val auth = mutableMapOf<String, Any>()
                auth.put("id", getStateAuthenticationId)
                auth.put("type", "authentication")
                auth.put("payload", payload)

                webSocket.send(Gson().toJson(auth))
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {

                runOnUiThread {

                    if (!isFinishing) {

                        onError(t)
                    }
                }
            }

            // Any exception while handling a frame, such as a failed cast on an unexpected
            // payload, is logged, reported and then treated as a call error.
            override fun onMessage(webSocket: WebSocket, text: String) {

                runOnUiThread {

                    if (!isFinishing) {

                        try {

                            onSignalReceived(text)

                        } catch (e: Exception) {

                            logCall("Socket received a message $text, but error occur", e)
                            Log.sendErrorLog(e)
                            onError(e)
                        }
                    }
                }
            }
        })
    }

    /**
     * Dispatches on the top-level type: replies to our requests, partner signals, server errors, a
     * partner's charge start and call info. Unknown types are ignored. It is called on the UI
     * thread from onMessage.
     */
    fun onSignalReceived(text: String) {

        Gson().fromJson(text, Signal::class.java)?.apply {

            when (type) {

                "result" -> onResult(this)
                "signal" -> onSignal(this)

                "error" -> {

                    logCall("Received error via socket $payload")

                    payload?.run {

                        val error = get("error")

                        // Gson decodes nested objects in an untyped payload as maps and numbers as
                        // Double. That is why the Map check is needed and why code is compared
                        // with -3.0.
                        if (error is Map<*, *>) {

                            val code = error["code"]
                            val reason = error["reason"]

                            // -3: the call was answered on another device
                            if (code == -3.0) {

                                // This case only shows a message and does not end the call here.
                                Snackbar.make(findViewById(android.R.id.content), getString(R.string.you_answered_a_call_on_another_device), Snackbar.LENGTH_LONG).show()

                            } else {

                                // Any other code ends the call through onError. For example, code
                                // 5.0 with reason busy gives the message "Code 5.0 busy".
                                val throwable = Throwable("Code $code $reason")

                                onError(throwable)
                            }

                        } else {

                            val throwable = Throwable(getString(R.string.call_is_not_possible))

                            onError(throwable)
                        }
                    }
                }

                "signal_start_charge" -> {

                    logCall("Partner started charge")

                    // The partner's request is acknowledged by sending a result with the same id
                    // back.
                    val result = Signal(id!!, "result", partnerUsername)
                    webSocket?.send(Gson().toJson(result))

                    playTone(100, 32)
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.user_started_charge, partnerUsername), Snackbar.LENGTH_LONG).show()

                    // false marks the partner as the charger, so the report later shows a minus
                    // sign.
                    chargeStarted(false)
                }

                "signal_info" -> {

                    onSignalInfo(this)
                }
            }
        }
    }

    /**
     * The root fragment must be a CallFragment. It builds the peer connection with this activity
     * as the observer, and it is kept for the connect and type-change callbacks.
     */
    protected fun startWebRTC() {

        val fragment = supportFragmentManager.findFragmentById(R.id.root)

        if (fragment is CallFragment) {

            callFragment = fragment
            peerConnection = fragment.startWebRTC(this)

        } else {

            val throwable = Throwable()

            Log.sendErrorLog(throwable)
            onError(Throwable(getString(R.string.call_is_not_possible)))
        }
    }

    abstract fun getNotificationText(): Int

    /**
     * Applies the created description locally, then sends it. The subclass decides how it is
     * wrapped into a Signal.
     */
    override fun onCreateSuccess(sessionDescription: SessionDescription) {

        peerConnection?.setLocalDescription(this, sessionDescription)

        val signal = getSessionDescription(sessionDescription)
        val json = Gson().toJson(signal)
        webSocket?.send(json)
    }

    /**
     * Successful set calls need no follow-up.
     */
    override fun onSetSuccess() {

    }

    override fun onCreateFailure(error: String) {

        System.out.println("WebRTC SDP Observer: onCreateFailure $error")
        // The calling side's setRemoteDescription also asks for an answer, which always fails
        // there; only the answering side's failures end the call.
        if (getSessionDescriptionType() == SessionDescription.Type.OFFER) {
            runOnUiThread { if (!isFinishing) onError(Throwable(error)) }
        }
    }

    /**
     * Any failure to apply a description ends the call. The work is posted to the UI thread
     * because SDP callbacks arrive on WebRTC's own thread.
     */
    override fun onSetFailure(error: String) {

        System.out.println("WebRTC SDP Observer: onSetFailure $error")
        runOnUiThread { if (!isFinishing) onError(Throwable(error)) }
    }

    abstract fun getSessionDescription(sessionDescription: SessionDescription): Signal

    /**
     * Each locally gathered candidate is sent to the partner as soon as it appears.
     */
    override fun onIceCandidate(candidate: IceCandidate) {

        onIceCandidateChange(candidate, "addIceCandidate")
    }

    override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {

        candidates.forEach {

            onIceCandidateChange(it, "removeIceCandidate")
        }
    }

    /**
     * Builds a payload with action, sdp, mLineIndex and mid under a fresh random id. onSignal
     * reads the same keys back for addIceCandidate.
     */
    private fun onIceCandidateChange(candidate: IceCandidate, action: String) {

        val payload: MutableMap<String, Any> = mutableMapOf()
        payload["action"] = action //add or remove
        payload["sdp"] = candidate.sdp
        payload["mLineIndex"] = candidate.sdpMLineIndex
        payload["mid"] = candidate.sdpMid

        val id = UUID.randomUUID().toString()
        val signal = Signal(id, "signal", partnerUsername, payload)

        val json = Gson().toJson(signal)

        webSocket?.send(json)
    }

    /**
     * Runs on a WebRTC thread, so UI work and teardown are posted with runOnUiThread. DISCONNECTED
     * is only logged, which leaves room for ICE to return to CONNECTED, while FAILED and CLOSED
     * end the call.
     */
    override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) {

        when (newState) {

            PeerConnection.IceConnectionState.CONNECTED -> {

                logCall("WebRTC Connected")
                runOnUiThread {

                    callFragment?.onConnected()
                }
            }

            PeerConnection.IceConnectionState.DISCONNECTED -> {

                logCall("WebRTC Disconnected")
            }

            PeerConnection.IceConnectionState.FAILED -> {

                logCall("WebRTC Failed")
                runOnUiThread {

                    releaseAll(false)
                    finishAndRemoveTask()
                }
            }

            PeerConnection.IceConnectionState.CLOSED -> {

                logCall("WebRTC Closed")
                runOnUiThread {

                    releaseAll(false)
                    finishAndRemoveTask()
                }
            }

            else -> {
            }
        }
    }

    /**
     * The remaining observer callbacks are intentionally empty.
     */
    override fun onIceConnectionReceivingChange(receiving: Boolean) {

    }

    override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState) {

    }

    override fun onAddStream(stream: MediaStream) {

    }

    override fun onAddTrack(receiver: RtpReceiver, mediaStreams: Array<MediaStream>) {

    }

    override fun onRemoveStream(stream: MediaStream) {

    }

    override fun onDataChannel(dc: DataChannel) {

    }

    override fun onRenegotiationNeeded() {

    }

    override fun onSignalingChange(newState: PeerConnection.SignalingState) {

    }

    abstract fun getSessionDescriptionType(): SessionDescription.Type

    /**
     * Does nothing before startWebRTC has created the connection. The answer, when created,
     * returns through onCreateSuccess, which applies it and sends it.
     */
    protected fun setRemoteDescription(description: String) {

        peerConnection?.let {

            val sessionDescription = SessionDescription(getSessionDescriptionType(), description)
            it.setRemoteDescription(this, sessionDescription)

            val sd = MediaConstraints()
            it.createAnswer(this, sd)
        }
    }

    /**
     * There are three outcomes. If busy, the error is ignored. A DNS failure ends through the
     * subclass's endCall when the call screen is shown, otherwise it shows a toast and finishes at
     * once. Any other error shows call_ended and finishes after five seconds.
     */
    override fun onError(error: Throwable) {

        error.printStackTrace()

        if (busy) return

        if (error is UnknownHostException) {

            if (supportFragmentManager.findFragmentById(R.id.root) is CallAudioVideoFragment) {

                endCall(R.string.no_network_connection)
                return
            }

            Toast.makeText(this, R.string.no_network_connection, Toast.LENGTH_SHORT).show()
            releaseAll(false)
            finishAndRemoveTask()

        } else {

            endCallWithDelay(R.string.call_ended)
        }
    }

    /**
     * Matches the reply id against the stored request ids. An unmatched id is ignored here, but
     * the method is open for subclasses.
     */
    open fun onResult(signal: Signal) {

        if (signal.id == stateEndId) {

            // Once the end signal is acknowledged, the socket is closed with normal-closure code
            // 1000. releaseAll leaves the socket open while stateEndId is set, so this path closes
            // it.
            webSocket?.close(1000, null)

        } else if (signal.id == stateChargePingId) {

            val payload = signal.payload ?: return

            // The casts expect all three numbers to be present. A missing key throws, and the try
            // in onMessage turns that into onError.
            chargeAmount = payload["chargeAmount"] as Double
            chargeTime = payload["chargeTime"] as Double
            chargePrice = payload["chargePrice"] as Double

            supportFragmentManager.findFragmentById(R.id.root)?.run {

                if (this is CallAudioVideoFragment) {

                    setChargeInto(chargeAmount)
                }
            }

        } else if (signal.id == stateChargeStartId) {

            logCall("Your charge is started")

            Snackbar.make(findViewById(android.R.id.content), R.string.charge_is_started, Snackbar.LENGTH_LONG).show()

            // true marks this side as the charger, which gives a plus sign in the report.
            chargeStarted(true)
        }
    }

    /**
     * Handles partner requests by payload action. Except for disconnected, each one is
     * acknowledged with a result before acting on it.
     */
    open fun onSignal(signal: Signal) {

        signal.payload?.apply {

            val action = get("action")

            when (action) {

                "disconnected" -> {

                    logCall("Socket received: disconnected")
                    if (busy) return
                    releaseAll(false)
                    finishAndRemoveTask()
                }

                "addIceCandidate" -> {

                    val result = Signal(signal.id!!, "result", partnerUsername)
                    webSocket?.send(Gson().toJson(result))

                    // mLineIndex arrives as a Double and is converted back to Int. mid and sdp
                    // must be strings.
                    val candidate = IceCandidate(get("mid") as String, (get("mLineIndex") as Double).toInt(), get("sdp") as String)
                    peerConnection?.addIceCandidate(candidate)
                }

                "end" -> {

                    logCall("Socket received: end")

                    val result = Signal(signal.id!!, "result", partnerUsername)
                    webSocket?.send(Gson().toJson(result))

                    // The partner ended the call, so no HTTP end request is sent.
                    canEndCallByHttp = false
                    releaseAll(false)
                    finishAndRemoveTask()
                }

                "typeChange" -> {

                    val result = Signal(signal.id!!, "result", partnerUsername)
                    webSocket?.send(Gson().toJson(result))

                    // Any value other than audio switches to video.
                    val to = get("to") as String

                    if (to == "audio") {

                        callFragment?.onTypeChanged(false)

                    } else {

                        callFragment?.onTypeChanged(true)
                    }
                }
            }
        }
    }

    /**
     * Stores canCharge only when the value is a Boolean. true also enables charging in the call
     * screen. onCharge later checks the stored value.
     */
    private fun onSignalInfo(signal: Signal) {

        signal.payload?.run {

            val cc = get("canCharge")

            cc?.run {

                if (this is Boolean) {

                    canCharge = this

                    if (this) {

                        supportFragmentManager.findFragmentById(R.id.root)?.run {

                            if (this is CallAudioVideoFragment) {

                                canCharge()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the ping loop. signalPing cancels any pending ping before posting again, so two
     * charge starts still produce one loop.
     */
    private fun chargeStarted(plus: Boolean) {

        this.plus = plus

        supportFragmentManager.findFragmentById(R.id.root)?.run {

            if (this is CallAudioVideoFragment) {

                onChargeStarted(plus)
            }
        }

        signalPing()
    }

    /**
     * Each ping gets a new id and overwrites stateChargePingId, so only the latest ping's result
     * updates the charge values. A late reply to an older ping is ignored.
     */
    private fun signalPing() {

        stateChargePingId = UUID.randomUUID().toString()
        val ping = Signal(stateChargePingId!!, "signal_ping")
        webSocket?.send(Gson().toJson(ping))

        chargeHandler.removeCallbacks(chargeRunnable)
        // 5 * 1000 ms. The runnable calls this method again, repeating until releaseAll removes
        // it.
        chargeHandler.postDelayed(chargeRunnable, 5 * 1000)
    }

    /**
     * Shows the error in the call screen and releases at once. The window then stays open for five
     * seconds before finishAndRemoveTask.
     */
    protected fun endCallWithDelay(errorId: Int) {

        supportFragmentManager.findFragmentById(R.id.root)?.run {

            if (this is CallAudioVideoFragment) {

                endCall(errorId)
            }
        }

        // Set before releaseAll so the hang-up tone is skipped.
        endedWithDelay = true
        releaseAll(false)

        Handler().postDelayed({

            finishAndRemoveTask()
        }, 5000)
    }

    /**
     * Sends a one-off end notice over REST, only when a sid exists. Success prints the body and
     * failure prints the stack trace, so neither outcome changes the call.
     */
    open fun endCallByHttp() {

        sid ?: return

        val signal = CallEnd("end", accessToken, MyArea.applicationPackageName, partnerUsername, sid!!)

        val json = Gson().toJson(signal)

        val requestBody = RequestBody.create(MediaType.parse("application/json"), json)

        val httpClient = OkHttpClient().newBuilder().addInterceptor(ResellerInterceptor()).connectTimeout(timeout, TimeUnit.MILLISECONDS).readTimeout(timeout, TimeUnit.MILLISECONDS).writeTimeout(timeout, TimeUnit.MILLISECONDS).build()

        var baseUrl = "https://calls-server.example:5467/"
        // Ensures a trailing separator, which Retrofit requires on base URLs. File.separator is a
        // slash on Android.
        if (!baseUrl.endsWith(File.separator)) baseUrl = StringBuffer(baseUrl).append(File.separator).toString()

        Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build()
                .create(Signalling::class.java)
                .callEnd(requestBody)
                .compose(RxHelper().singleTransformer())
                .subscribe({

                    onEndCallByHttpSuccess(it)

                }, {

                    onEndCallByHttpFail(it)
                })
    }

    /**
     * Toggles mute and returns the new state, where true means muted. Without an AudioManager it
     * returns false.
     */
    override fun onMicrophone(): Boolean {

        if (audioManager != null) {

            audioManager!!.isMicrophoneMute = !audioManager!!.isMicrophoneMute

            return audioManager!!.isMicrophoneMute
        }

        return false
    }

    /**
     * Toggles the local video track and tells the partner the new type. It returns true when video
     * is on, and also true when no video sender exists.
     */
    override fun onVideo(): Boolean {

        val enabled = trackJob(VideoTrack::class.java)
        changeType(enabled)

        return enabled
    }

    /**
     * Compares each sender's track class with job, which is a Class object. The first match is
     * flipped and its new enabled state returned. With no connection or no match it returns true.
     */
    private fun trackJob(job: Any): Boolean {

        peerConnection?.run {

            senders.forEach {

                val track = it.track()

                if (track?.javaClass == job) {

                    track.setEnabled(track.enabled().not())

                    return track.enabled()
                }
            }
        }

        return true
    }

    /**
     * Sends a typeChange signal that the partner handles in onSignal. For example, toVideo false
     * sends to set to audio.
     */
    override fun changeType(toVideo: Boolean) {

        val payload: MutableMap<String, Any> = mutableMapOf()
        payload["action"] = "typeChange"
        payload["to"] = if (toVideo) "video" else "audio"

        val id = UUID.randomUUID().toString()
        val signal = Signal(id, "signal", partnerUsername, payload)

        val json = Gson().toJson(signal)

        webSocket?.send(json)
    }

    /**
     * Runs only after the paid-call permission is evaluated. When canCharge is true it sends
     * signal_start_charge, and onResult recognises the reply id and starts pinging.
     */
    override fun onCharge() {

        PermissionManager.autoEvaluate(this, UserPermission.RECEIVE_PAID_CALL) {

            if (canCharge == null) {

                Snackbar.make(findViewById(android.R.id.content), R.string.call_charge_info_is_in_progress, Snackbar.LENGTH_LONG).show()

            } else if (canCharge!!.not()) {

                Snackbar.make(findViewById(android.R.id.content), R.string.you_cannot_charge, Snackbar.LENGTH_LONG).show()

            } else if (canCharge!!) {

                stateChargeStartId = UUID.randomUUID().toString()
                val signal = Signal(stateChargeStartId!!, "signal_start_charge")
                webSocket?.send(Gson().toJson(signal))
            }
        }
    }

    /**
     * Toggles the speaker and returns the new state. Without an AudioManager it returns false.
     */
    override fun onSpeakerphone(): Boolean {

        audioManager?.run {

            isSpeakerphoneOn = !isSpeakerphoneOn

            return this.isSpeakerphoneOn
        }

        return false
    }

    override fun onEndCall() {

        releaseAll(false)
        finishAndRemoveTask()
    }

    /**
     * Records the id so that onResult closes the socket when the partner acknowledges, and
     * releaseAll leaves the socket open until then.
     */
    protected fun endCallBySocket() {

        val payload: MutableMap<String, Any> = mutableMapOf()
        payload["action"] = "end"

        val id = UUID.randomUUID().toString()
        stateEndId = id
        val signal = Signal(id, "signal", partnerUsername, payload)

        val json = Gson().toJson(signal)

        webSocket?.send(json)
    }

    private fun onEndCallByHttpSuccess(responseBody: ResponseBody) {

        System.out.println(responseBody)
    }

    private fun onEndCallByHttpFail(it: Throwable?) {

        it?.printStackTrace()
    }

    /**
     * Teardown runs in this order: fragment, tone, status, socket, HTTP end, receiver, audio focus
     * and mode, peer connection, notification and ping loop. It then stores the call and log and
     * may show the charge report. With onDestroy true the status update is skipped.
     */
    open fun releaseAll(onDestroy: Boolean) {

        if (allReleased) return
        allReleased = true

        val fragment = supportFragmentManager.findFragmentById(R.id.root)

        if (fragment is CallFragment) fragment.releaseAll()

        // Plays the hang-up tone, except after endCallWithDelay.
        if (!endedWithDelay) playTone(75, 27)

        if (!onDestroy) setStatus(R.string.call_status_disconnected)

        // While an end signal is pending, the socket stays open for its reply. Otherwise it closes
        // now.
        if (stateEndId == null) webSocket?.close(1000, null)
        if (canEndCallByHttp) endCallByHttp()

        // unregisterReceiver throws IllegalArgumentException when onCreate returned before
        // registering, and that exception is swallowed.
        try {

            unregisterReceiver(broadcastReceiver)

        } catch (e: IllegalArgumentException) {
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (audioFocusRequest != null) audioManager?.abandonAudioFocusRequest(audioFocusRequest!!)

        } else {

            audioManager?.abandonAudioFocus(audioFocusChangeListener)
        }
        // Restores the default volume-key stream and normal audio mode.
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE)
        audioManager?.mode = AudioManager.MODE_NORMAL

        peerConnection?.dispose()

        // The duration comes from the fragment's passed value, and is 0 when no call fragment is
        // shown.
        val duration = if (fragment is CallFragment) {

            val passed = fragment.passed
            logCall("Call duration was ${fragment.passedText}")
            passed

        } else {

            logCall("Call duration 0")
            0L
        }

        logCall("Charge amount = $chargeAmount")

        NotificationManagerCompat.from(this).cancel(notificationCallId)

        chargeHandler.removeCallbacks(chargeRunnable)

        // A recent-call record is stored only when both the partner and sid are known. Whether the
        // call was outgoing depends on this being an OutgoingCallActivity.
        if (isPartnerUsernameInitialized() && sid != null) {

            logCall("Call try to insert recent message $sid")

            DBManager.Root.getInstance(applicationContext).callDao
                    .insert(Call(
                            sid!!,
                            duration,
                            this is OutgoingCallActivity,
                            isVideoCall,
                            Calendar.getInstance().timeInMillis,
                            partnerUsername,
                            user()))
                    .compose(RxHelper().singleTransformer())
                    .subscribe({

                    }, {

                        insertCallError(it)
                    })

            // The accumulated log is written under the sid on a background thread.
            saveLog(sid!!)
        }

        // Runs on the destroy path too. It does nothing unless a positive charge amount was
        // reported.
        showPaidCallReport()
    }

    /**
     * Releases the previous generator before creating a new one, so only one tone plays. The last
     * generator is released in onDestroy.
     */
    private fun playTone(volume: Int, tone: Int) {

        toneGenerator?.release()
        toneGenerator = ToneGenerator(AudioManager.STREAM_VOICE_CALL, volume).apply { startTone(tone) }
    }

    private fun insertCallError(throwable: Throwable?) {

        throwable?.printStackTrace()
    }

    /**
     * Builds the report text. For example, chargeAmount 1234.5 gives 1,234.50, and chargeTime 3725
     * gives 3725000 ms, which splits into 1 hour, 2 minutes and 5 seconds, shown as 01:02:05.
     */
    private fun showPaidCallReport() {

        if (chargeAmount <= 0) return

        val intent = Intent(this, PaidCallInfoActivity::class.java)
        val sb = DecimalFormat("#,##0.00").format(chargeAmount)
        // The sign is plus when this side charged, minus when the partner did, and empty when that
        // is unknown.
        val sign = if (plus != null) if (plus!!) "+" else "-" else ""
        val charge = getString(R.string.dollar, sign, sb)
        val time = chargeTime.toLong() * 1000
        val hours: Long = TimeUnit.MILLISECONDS.toHours(time)
        var time2 = time - TimeUnit.HOURS.toMillis(hours)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(time2)
        time2 -= TimeUnit.MINUTES.toMillis(minutes)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(time2)
        val duration = String.format("%02d:%02d:%02d", hours, minutes, seconds)
        val cpm = chargePrice.toString()

        intent.putExtra("username", partnerUsername)
        intent.putExtra("user", user)
        intent.putExtra("chargeInfo", "Duration $duration\nCost-per-minute $${cpm}\nTotal Charge $charge")
        startActivity(intent)
    }

    /**
     * Releases only if nothing has released yet and the instance busy flag is clear. It then frees
     * the tone generator and clears the companion busy flag.
     */
    override fun onDestroy() {

        if (!busy && !allReleased) {

            releaseAll(true)
        }

        toneGenerator?.release()
        toneGenerator = null

        super.onDestroy()
        CallActivity.busy = false
    }

    /**
     * Loads the partner's logo circle-cropped via submit, and the result arrives in
     * onResourceReady. Without a logo URL nothing is loaded.
     */
    protected fun loadUserLogo() {

        user?.logoUrl?.let {

            val options = RequestOptions
                    .circleCropTransform()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)

            Glide
                    .with(this)
                    .load(it)
                    .apply(options)
                    .listener(this)
                    .submit()
        }
    }

    /**
     * Failures are ignored, which leaves logo null, so the notification has no large icon.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {

        return false
    }

    /**
     * Only bitmap drawables are kept. The bitmap becomes the notification's large icon and is
     * handed to the subclass on the UI thread. Returning false lets Glide finish the request as
     * usual.
     */
    override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {

        if (resource is BitmapDrawable) {

            logo = resource.bitmap

            runOnUiThread {

                onLogoLoaded(resource.bitmap)
            }
        }

        return false
    }

    abstract fun onLogoLoaded(bitmap: Bitmap)

    /**
     * Builds an ongoing call notification under the fixed id. Tapping it relaunches this concrete
     * class with MAIN and LAUNCHER. The title falls back to the product name before the partner is
     * known.
     */
    private fun showNotification() {

        val title = if (isPartnerUsernameInitialized()) partnerUsername else getString(R.string.product_name)

        val intent = Intent(this, javaClass)
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, 0)

        val builder = NotificationCompat.Builder(this, "69d5fa16-a1e0-436a-ab7c-c146617690be")
                .setSmallIcon(R.drawable.call_notification_icon)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentTitle(title)
                .setContentText(getString(getNotificationText()))
                .setOngoing(true)
                .setContentIntent(pendingIntent)

        if (logo != null) builder.setLargeIcon(logo)

        val notificationCall = builder.build()
        NotificationManagerCompat.from(this).notify(notificationCallId, notificationCall)
    }

    protected fun setStatus(status: Int) {

        supportFragmentManager.findFragmentById(R.id.root)?.run {

            if (this is CallAudioVideoFragment) {

                setStatus(status)
            }
        }
    }

    protected fun isPartnerUsernameInitialized(): Boolean = this::partnerUsername.isInitialized

    /**
     * Left empty so the back key does not leave the call screen.
     */
    override fun onBackPressed() {

    }

    /**
     * In-memory log for this call, shared with the saveLog thread. Both appending and reading
     * synchronize on it.
     */
    private val logCall = StringBuilder()

    fun logCall(text: String) {

        val calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT)

        // Each line is prefixed with a local timestamp to the millisecond, in a fixed ROOT-locale
        // pattern.
        synchronized(logCall) { logCall.appendln("${sdf.format(calendar.time)} $text") }
    }

    fun logCall(throwable: Throwable) {

        logCall(null, throwable)
    }

    /**
     * Appends the stack trace after the text, or on its own when text is null.
     */
    fun logCall(text: String?, throwable: Throwable) {

        val sr = StringWriter()
        val pw = PrintWriter(sr)
        throwable.printStackTrace(pw)

        if (text == null) {

            logCall(sr.toString())

        } else {

            logCall("$text $sr")
        }
    }

    /**
     * Writes the log to call_log/sid under filesDir, off the main thread. Nothing is written if
     * the folder cannot be created or a file for this sid already exists.
     */
    private fun saveLog(sid: String) {

        Thread {

            try {

                val file = File(filesDir, "call_log")
                if (!file.exists()) {

                    if (!file.mkdir()) return@Thread
                }

                val log = File(file, sid)
                if (!log.createNewFile()) return@Thread

                val fos = FileOutputStream(log, true)

                fos.use {

                    // Takes a snapshot under the lock, so lines appended during the write are not
                    // included.
                    it.write(synchronized(logCall) { logCall.toString() }.toByteArray())
                }

            } catch (e: Exception) {

                e.printStackTrace()
            }

        }.start()
    }
}
