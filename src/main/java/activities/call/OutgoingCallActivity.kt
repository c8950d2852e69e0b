package activities.call

import android.graphics.Bitmap
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.os.Handler

import androidx.fragment.app.FragmentManager

import com.google.gson.Gson

import core.MyArea

import entities.Log
import entities.data.signal.CID
import entities.data.signal.CallPropose
import entities.data.signal.Signal

import fragments.call.CallAudioVideoFragment

import io.reactivex.disposables.Disposable

import java.util.UUID

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody

import org.webrtc.MediaConstraints
import org.webrtc.SessionDescription

import utils.Preference
import utils.Repository
import utils.RxHelper

class OutgoingCallActivity : CallActivity(), FragmentManager.OnBackStackChangedListener {

    companion object {
        const val keyUser = "keyUser"
        const val keyIsVideoCall = "keyIsVideoCall"
    }

    private var disposable: Disposable? = null
    private var toneGenerator: ToneGenerator? = null
    private var isUpdateUserLogoExecuted = false
    private val stateMediaOfferId = UUID.randomUUID().toString()

    // NO ANSWER
    private val handler = Handler()
    private var noAnswer = false
    /**
     * noAnswer is set before endCall, so errors raised while the call winds down are only logged.
     */
    private val runnable = Runnable {
        logCall("Timeout usual 20 sec")
        noAnswer = true
        endCall(R.string.no_answer)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        CallActivity.busy = true
        super.onCreate(savedInstanceState)
    }

    override fun beforeSetContentView(): Boolean {
        logCall("Outgoing call")
        return true
    }

    /**
     * 1 - get user
     * 2 - get username
     * 3 - get video call flag
     * 4 - setVolumeControlStream
     * 5 - play dialing sound
     * 6 - add fragment outgoing call
     * 7 - fcm message
     */
    override fun init() {

        // 1
        user = intent.getParcelableExtra(keyUser)
        if (user == null) {
            onError(Throwable(getString(R.string.call_is_not_possible)))
            return
        }

        // 2
        user!!.username.let { str ->
            if (str.isEmpty()) {
                onError(Throwable(getString(R.string.call_is_not_possible)))
                return
            } else {
                partnerUsername = str
            }
        }

        // A call to one's own username is rejected before any tone, fragment or request is
        // started.
        if (Preference.getUsername(this) == partnerUsername) {
            onError(Throwable(getString(R.string.you_cannot_call_yourself_whatever)))
            return
        }
        logCall("To $partnerUsername")

        // Loading starts before the fragment exists. A logo that arrives early is handed over in
        // onBackStackChanged.
        loadUserLogo()

        // 3
        isVideoCall = intent.getBooleanExtra(keyIsVideoCall, false)

        // 4
        volumeControlStream = AudioManager.STREAM_VOICE_CALL
        // Communication mode with the speaker off keeps the dialing tone on the earpiece.
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager?.isSpeakerphoneOn = false

        // 5
        toneGenerator = ToneGenerator(AudioManager.STREAM_VOICE_CALL, 100).apply {
            startTone(ToneGenerator.TONE_SUP_RINGTONE)
        }

        // 6
        try {
            val bundle = Bundle()
            bundle.putBoolean(keyIsVideoCall, isVideoCall)
            bundle.putString("keyPartnerUsername", partnerUsername)
            bundle.putParcelable(keyUser, user)

            CallAudioVideoFragment().apply {
                arguments = bundle
                // The listener is registered before the commit, so the back-stack change from this
                // add reaches onBackStackChanged.
                supportFragmentManager.addOnBackStackChangedListener(this@OutgoingCallActivity)
                supportFragmentManager.beginTransaction()
                        .add(R.id.root, this)
                        .addToBackStack(null)
                        .commit()
            }

        } catch (ex: Exception) {
            Log.sendErrorLog(ex)
            onError(ex)
            return
        }

        // 7
        sendFCMMessage()

        // NO ANSWER
        handler.postDelayed(runnable, 45000)
    }

    /**
     * The logo may already be loaded before the fragment is added,
     * so it is passed to the fragment once the back stack changes.
     */
    override fun onBackStackChanged() {
        logo?.let {
            onLogoLoaded(it)
        }
    }

    override fun onLogoLoaded(logo: Bitmap) {
        (supportFragmentManager.findFragmentById(R.id.root) as? CallAudioVideoFragment)?.let {
            // The flag hands the logo to the fragment once, whether it comes from the loader or
            // from the back-stack change.
            if (!isUpdateUserLogoExecuted) {
                isUpdateUserLogoExecuted = true
                it.updateUserLogo(logo)
            }
        }
    }

    override fun endCall(message: Int) {
        endCallWithDelay(message)
    }

    override fun canFinish() = true

    /**
     * Builds the "mediaOffer" signal with the local session description,
     * to be sent to the partner via socket.
     */
    override fun getSessionDescription(sessionDescription: SessionDescription) = Signal(
            stateMediaOfferId,
            "signal",
            partnerUsername,
            mapOf(
                    "action" to "mediaOffer",
                    "sdp" to sessionDescription.description
            )
    )

    override fun getSessionDescriptionType(): SessionDescription.Type = SessionDescription.Type.ANSWER

    /**
     * A result for the media offer carries the partner's
     * session description, which is set as remote description.
     */
    override fun onResult(signal: Signal) {
        // The media offer id stays fixed for the activity's lifetime, so a result with this id
        // answers our offer. A result without payload is dropped and never reaches the base class.
        if (signal.id == stateMediaOfferId) {
            signal.payload?.let {
                val sdp = it["sdp"] as String
                setRemoteDescription(sdp)
            } ?: return
        } else super.onResult(signal)
    }

    override val getStateAuthenticationId: String
        get() = UUID.randomUUID().toString()

    /**
     * Handles signals by status (action)
     * 1 - "accept": partner accepted the outgoing call.
     * 2 - stop no answer timer because partner answered the call (45 sec).
     * 2.1 - stop dialing tone.
     * 3 - a received signal must be sent back with status (action) "result"
     * and with the same id of signal.
     * 3.1 - construct signal for accept.
     * 3.2 - send signal
     * 4 - start web rtc connection
     * 5 - if the peer connection already exists, the call was accepted again
     * on another device, so it is ignored.
     */
    override fun onSignal(signal: Signal) {
        signal.payload?.let { payload ->
            when (payload["action"]) {
                // 1
                "accept" -> {

                    // 5
                    if (peerConnection != null) {
                        logCall("Partner accepted call again on another device")
                        return@onSignal
                    }

                    setStatus(R.string.call_status_connecting)

                    // 2
                    handler.removeCallbacks(runnable)

                    // 2.1
                    toneGenerator?.stopTone()

                    // 3.1
                    val acceptSignal = Signal(
                            signal.id!!,
                            "result",
                            partnerUsername
                    )
                    val jsonSignal = Gson().toJson(acceptSignal)

                    // 3.2
                    webSocket?.send(jsonSignal)

                    // 4
                    startWebRTC()

                    // just create offer
                    peerConnection?.createOffer(this, MediaConstraints())
                }
                "busy" -> {
                    // The busy flag makes onEndCall skip the socket end and makes onError end the
                    // call over HTTP.
                    busy = true
                    val acceptSignal = Signal(
                            signal.id!!,
                            "result",
                            partnerUsername
                    )
                    val jsonSignal = Gson().toJson(acceptSignal)
                    webSocket?.send(jsonSignal)
                    endCall(R.string.busy)
                }
                else -> super.onSignal(signal)
            }
        }
    }

    /**
     * Proposes the call to the partner via FCM.
     */
    private fun sendFCMMessage() {
        val proposedCall = CallPropose(
                if (isVideoCall) "video" else "audio",
                accessToken, MyArea.applicationPackageName,
                partnerUsername, true
        )
        val jsonProposedCall = Gson().toJson(proposedCall)
        val data = RequestBody.create(
                MediaType.parse("application/json"),
                jsonProposedCall
        )
        disposable = Repository.signalling()
                .callPropose(data)
                .compose(RxHelper().singleTransformer())
                .subscribe(this::onSuccess, this::onError)
    }

    /**
     * Sid (session id) is needed to start signalling
     */
    private fun onSuccess(cid: CID) {
        when {
            cid.error == null -> when {
                // A response with no error but no sid cannot start signalling, so it is treated as
                // a failure.
                cid.sid == null -> {
                    onError(Throwable(getString(R.string.call_is_not_possible)))
                }
                else -> {
                    setStatus(R.string.call_status_dialing)
                    // sid is assigned before startSignalling, which needs it.
                    sid = cid.sid
                    startSignalling()
                }
            }
            // Error code -1000 ends the call with a "no response" message; any other error code is
            // shown as its code and reason.
            cid.error.code == -1000 -> {
                endCall(R.string.no_response)
            }
            else -> {
                onError(Throwable(getString(R.string.combine_two_words, cid.error.code.toString(), cid.error.reason)))
            }
        }
    }

    /**
     * Errors are only logged after no answer
     */
    override fun onError(error: Throwable) {
        logCall(error)
        // Once the no-answer timeout has fired, later errors are only logged, so the "no answer"
        // ending is not replaced by an error.
        if (noAnswer) return

        super.onError(error)

        // In the busy state, the base error handling is followed by ending the call over HTTP.
        if (busy) endCallByHttp()
    }

    /**
     * If busy, the call is ended directly,
     * otherwise the partner is notified via socket
     * when a peer connection exists.
     */
    override fun onEndCall() {
        if (busy) super.onEndCall()
        else {
            // The partner is told over the socket only once a peer connection exists.
            if (peerConnection != null) endCallBySocket()
            super.onEndCall()
        }
    }

    /**
     * Override super class to execute additional release actions
     */
    override fun releaseAll(onDestroy: Boolean) {
        // The pending request is disposed and the timeout removed, so neither onSuccess/onError
        // nor the no-answer runnable runs after release.
        disposable?.dispose()
        toneGenerator?.release()
        // no answer
        handler.removeCallbacks(runnable)
        super.releaseAll(onDestroy)
    }

    override fun getNotificationText() = R.string.outgoing_call
}
