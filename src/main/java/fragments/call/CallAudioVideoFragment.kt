/*
 * Shows the screen for one audio or video WebRTC call and keeps it in step with the call. It reads
 * its setup from the fragment arguments, binds the widgets, and holds a proximity wake lock while
 * the call is audio-only. startWebRTC builds the peer connection. It attaches the local camera and
 * microphone tracks and routes the first remote video track into remoteView. Control buttons
 * forward to callback, and each button's selected state comes from the Boolean that callback
 * returns. onCreateView must run before startWebRTC, because the renderers it binds are
 * initialised there. onConnected enables the controls only once, and releaseAll frees the media
 * objects at most once, either directly or from onDestroy.
 */
package fragments.call

import activities.call.CallActivity
import activities.call.OutgoingCallActivity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import chat.activities.ChatActivity

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView

import entities.BlurBuilder
import entities.Log
import entities.data.common.User

import java.text.DecimalFormat

import net.talrolor.xmap.R

import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera1Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.SurfaceTextureHelper
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

class CallAudioVideoFragment : CallFragment() {

    /**
     * Parcelable taken from the keyUser argument; it fills the name lines, gives the chat fallback
     * username and gives the chat logo URL.
     */
    private var user: User? = null
    private var partnerUsername: String? = null
    /**
     * Stays null when the argument is absent. onConnected reads it once and then resets it to
     * null, so later local-view decisions depend only on the flag passed in.
     */
    private var acceptedByVideo: Boolean? = null
    /**
     * Starts from the keyIsVideoCall argument and is replaced by onTypeChanged(Boolean); it
     * decides the wake lock, the remote view and the initial local track state.
     */
    private var isVideoCall = false
    /**
     * Stored by setUserLogo and applied to the view by the second post in onCreateView.
     */
    private var logoBitmap: Bitmap? = null

    // UI widgets
    private lateinit var logo: AppCompatImageView
    private lateinit var above: MaterialTextView
    private lateinit var below: MaterialTextView
    private lateinit var message: MaterialTextView
    private lateinit var remoteView: SurfaceViewRenderer
    private lateinit var localView: SurfaceViewRenderer
    private lateinit var duration: MaterialTextView
    private lateinit var chargeLayout: View
    private lateinit var price: MaterialTextView
    private lateinit var charge: AppCompatImageView
    private lateinit var chat: AppCompatImageView
    private lateinit var microphone: AppCompatImageView
    private lateinit var switchVideo: AppCompatImageView
    private lateinit var video: AppCompatImageView
    private lateinit var status: MaterialTextView
    private lateinit var speakerphone: AppCompatImageView
    private lateinit var endCall: AppCompatImageView

    /**
     * The capturer and sources below are created in startWebRTC and disposed in releaseAll; each
     * one stays null if startWebRTC never created it.
     */
    private var localCapture: VideoCapturer? = null
    private var textureHelper: SurfaceTextureHelper? = null
    private var localVideoSource: VideoSource? = null
    private var localAudioSource: AudioSource? = null
    /**
     * Guard that makes releaseAll run its body at most once, even when called both externally and
     * from onDestroy.
     */
    private var allReleased = false
    /**
     * Sign of the charged amount: true gives "+", false gives "-", and null gives no sign.
     */
    private var plus: Boolean? = null
    /**
     * Stays null below Lollipop or when no PowerManager is available; every use is null-checked.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    @SuppressLint("InvalidWakeLockTag")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Getting data
        isVideoCall = arguments?.getBoolean(keyIsVideoCall) ?: false
        // getBoolean would return false for a missing key, so the key is checked first to keep
        // "not specified" (null) apart from "declined video" (false).
        if (arguments?.containsKey(keyAcceptedByVideo) == true)
            acceptedByVideo = arguments?.getBoolean(keyAcceptedByVideo)
        partnerUsername = arguments?.getString(keyPartnerUsername)
        user = arguments?.getParcelable(keyUser)
        // Used when the arguments carry no keyStatus; it is applied after the status widget is
        // bound.
        var status = R.string.call_status_initialize
        arguments?.let {
            status = it.getInt(keyStatus, status)
        }

        // View Creation
        val view =
            inflater.inflate(R.layout.layout_call_audio_video, container, false)
        logo = view.findViewById(R.id.logo)
        above = view.findViewById(R.id.above)
        below = view.findViewById(R.id.below)
        message = view.findViewById(mlib.R.id.message)
        remoteView = view.findViewById(R.id.remoteView)
        localView = view.findViewById(R.id.localView)
        duration = view.findViewById(R.id.duration)
        // "this." is needed because the local Int named status shadows the widget field.
        this.status = view.findViewById(R.id.status)
        chargeLayout = view.findViewById(R.id.chargeLayout)
        price = view.findViewById(net.talrolor.calldoctors.R.id.price)
        charge = view.findViewById(R.id.charge)
        chat = view.findViewById(R.id.chat)
        microphone = view.findViewById(R.id.microphone)
        switchVideo = view.findViewById(R.id.switchVideo)
        video = view.findViewById(R.id.video)
        speakerphone = view.findViewById(R.id.speakerphone)
        endCall = view.findViewById(R.id.endCall)

        // Settings
        message.visibility = View.INVISIBLE
        setStatus(status)
        // Draws the local preview surface above the remote one where the two overlap.
        localView.setZOrderMediaOverlay(true)
        chargeLayout.visibility = View.GONE
        charge.setOnClickListener { onCharge() }
        // Charging stays disabled until canCharge is called; chat, switch and video stay disabled
        // until onConnected.
        charge.isEnabled = false
        chat.setOnClickListener { onChat(it) }
        chat.isEnabled = false
        switchVideo.setOnClickListener { switchVideo() }
        switchVideo.isEnabled = false
        video.setOnClickListener { onVideo() }
        video.isEnabled = false
        if (isVideoCall)
            // For a video call, speakerphone is requested once after the button has been laid out,
            // with the same handler a tap uses.
            speakerphone.post { onSpeakerphone() }
        speakerphone.setOnClickListener { onSpeakerphone() }
        microphone.setOnClickListener { onMicrophone() }
        endCall.setOnClickListener {
            (callback as? CallActivity)?.logCall("You pressed end call button")
            callback?.onEndCall()
        }

        // Turn the screen off when the proximity sensor is covered
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The screen turns off while the proximity sensor is covered, but only while the lock
            // is held; the class name serves as the tag.
            wakeLock =
                ContextCompat.getSystemService(requireContext(), PowerManager::class.java)
                    ?.newWakeLock(
                        PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                        javaClass.name
                    )
        }

        // Runs after the view is queued for layout, so visibility changes and the wake lock
        // decision act on the attached view.
        view.post {

            // Visibility of local view
            localViewVisibility(isVideoCall)

            // Visibility of remote view
            if (isInitiator()) {
                // The caller hides both renderers here; startWebRTC shows them again for a video
                // call.
                localView.visibility = View.INVISIBLE
                remoteView.visibility = View.INVISIBLE
            } else
                remoteViewVisibility()

            // Wake lock
            onTypeChanged()
        }

        // Update user info
        if (user != null)
            // Fills the name lines right away if a user came in the arguments.
            updateUserInfo(user!!)

        // Update logo
        view.post {
            // Applies a logo set by setUserLogo before this post runs; a later call needs
            // updateUserLogo.
            logoBitmap?.let {
                updateUserLogo(it)
            }
        }

        return view
    }

    override fun onPause() {
        // Audio calls drop the proximity lock while paused so the screen is not blanked in the
        // background; video calls never hold it here.
        if (!isVideoCall) {
            wakeLock?.let {
                if (it.isHeld)
                    it.release()
            }
        }
        super.onPause()
    }

    override fun onResume() {
        if (!isVideoCall) {
            wakeLock?.let {
                if (!it.isHeld)
                    // The timeout is Integer.MAX_VALUE milliseconds, about 24.8 days, which keeps
                    // the lock held until pause or release.
                    it.acquire(Integer.MAX_VALUE.toLong())
            }
        }
        super.onResume()
    }

    /**
     * Makes two passes over the cameras: the first returns the first front-facing camera that
     * yields a capturer, and the second falls back to any other camera. It returns null when none
     * works, and startWebRTC then adds no video track.
     */
    private fun getLocalCapture(): VideoCapturer? {
        // The false argument makes the enumerator capture to byte buffers rather than textures.
        val enumerator = Camera1Enumerator(false)
        val deviceNames = enumerator.deviceNames
        for (name in deviceNames) {
            if (enumerator.isFrontFacing(name)) {
                val videoCapturer: VideoCapturer? =
                    enumerator.createCapturer(name, null)
                if (videoCapturer != null) {
                    return videoCapturer
                }
            }
        }
        for (name in deviceNames) {
            if (!enumerator.isFrontFacing(name)) {
                val videoCapturer: VideoCapturer? =
                    enumerator.createCapturer(name, null)
                if (videoCapturer != null) {
                    return videoCapturer
                }
            }
        }
        return null
    }

    override fun startWebRTC(observer: PeerConnection.Observer): PeerConnection? {

        // Set local and remote view visibility
        if (isInitiator() && isVideoCall) {
            localView.visibility = View.VISIBLE
            remoteView.visibility = View.VISIBLE
        }

        // Local capture
        localCapture = getLocalCapture()

        // Init views
        localView.init(eglBase.eglBaseContext, null)
        remoteView.init(eglBase.eglBaseContext, null)

        // Create peer connection
        val pair = getPair()
        val f = pair.first
        // pair.first acts as the factory and pair.second as the connection configuration; pc may
        // be null, so every later pc call is null-safe.
        val pc = f.createPeerConnection(pair.second, observer)

        // Local video track
        localCapture?.let { vc ->
            val videoSourceContext: SurfaceTextureHelper? =
                SurfaceTextureHelper.create("CaptureThread", eglBase.eglBaseContext)
            val videoSource: VideoSource = f.createVideoSource(vc.isScreencast)
            textureHelper = videoSourceContext
            localVideoSource = videoSource
            vc.initialize(videoSourceContext, context, videoSource.capturerObserver)
            // Requests 1280x720 frames at 30 fps from the camera.
            vc.startCapture(1280, 720, 30)
            val videoTrackFromCameraAndContext: VideoTrack =
                f.createVideoTrack("video", videoSource)
            // The track starts disabled for audio calls. For video calls it follows
            // acceptedByVideo, or is on when that is null; for example, a video call accepted
            // without video (false) starts with the camera track disabled.
            videoTrackFromCameraAndContext.setEnabled(
                if (isVideoCall)
                    acceptedByVideo ?: true
                else
                    false
            )
            videoTrackFromCameraAndContext.addSink(localView)
            pc?.addTrack(videoTrackFromCameraAndContext, mediaStreamLabels)
        }

        // Remote video track
        run quit@{
            // Only the first video track among the receivers is wired to remoteView; return@quit
            // leaves the whole run block, not just one iteration.
            pc?.transceivers?.forEach { tr ->
                val track = tr.receiver.track()
                if (track is VideoTrack) {
                    track.addSink(remoteView)
                    return@quit
                }
            }
        }

        // Local audio track
        val audioSource: AudioSource = f.createAudioSource(MediaConstraints())
        localAudioSource = audioSource
        val localAudioTrack: AudioTrack = f.createAudioTrack("audio", audioSource)
        pc?.addTrack(localAudioTrack, mediaStreamLabels)

        return pc
    }

    override fun onConnected() {

        // The chat button doubles as a "connected already handled" flag, so repeated calls do
        // nothing.
        if (chat.isEnabled)
            return

        chat.isEnabled = true
        switchVideo.isSelected = false

        // Video Button
        video.isEnabled = true
        // With no accept choice, the call type decides. Otherwise the choice wins; a video call
        // accepted as audio asks callback to switch the call to audio. The choice is then cleared
        // so it is applied only once.
        if (acceptedByVideo == null) {
            video.isSelected = isVideoCall
            switchVideo.isEnabled = isVideoCall
        } else {
            video.isSelected = acceptedByVideo!!
            switchVideo.isEnabled = acceptedByVideo!!
            if (isVideoCall) {
                if (!acceptedByVideo!!)
                    callback?.changeType(false)
            }
            acceptedByVideo = null
        }
        setStatus(R.string.connected)

        super.onConnected()
    }

    /**
     * Updates the remote view and the wake lock; the local view changes only through onVideo.
     */
    override fun onTypeChanged(isVideoCall: Boolean) {
        this.isVideoCall = isVideoCall
        remoteViewVisibility()
        onTypeChanged()
    }

    private fun remoteViewVisibility() {
        if (isVideoCall)
            remoteView.visibility = View.VISIBLE
        else
            remoteView.visibility = View.INVISIBLE
    }

    /**
     * Shows the preview only when local video is enabled and the accept choice, if any, was video.
     */
    private fun localViewVisibility(isLocalVideoEnabled: Boolean) {
        if (isLocalVideoEnabled) {
            if (acceptedByVideo == null)
                localView.visibility = View.VISIBLE
            else {
                if (acceptedByVideo == true)
                    localView.visibility = View.VISIBLE
                else
                    localView.visibility = View.INVISIBLE
            }
        } else
            localView.visibility = View.INVISIBLE
    }

    /**
     * The proximity lock is held only when neither the video button is selected nor the call is
     * video, so the face can blank the screen during an audio call.
     */
    private fun onTypeChanged() {

        if (video.isSelected || isVideoCall) {
            wakeLock?.let {
                if (it.isHeld)
                    it.release()
            }
        } else {
            wakeLock?.let {
                if (!it.isHeld)
                    it.acquire(Integer.MAX_VALUE.toLong())
            }
        }
    }

    /**
     * Reports only wired headphones or headsets; Bluetooth devices count as not plugged. From
     * Android M it scans all audio devices, and earlier versions use the deprecated flag.
     */
    private fun isHeadphonesPlugged(): Boolean {
        val audioManager = (context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)
            ?: return false
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager
                .getDevices(AudioManager.GET_DEVICES_ALL)
                ?.any {
                    val type = it.type
                    type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                } ?: false
        } else {
            @Suppress("DEPRECATION")
            audioManager.isWiredHeadsetOn
        }
    }

    override fun updateTimer(passed: String?) {
        duration.text = passed
    }

    private fun onCharge() {
        callback?.onCharge()
    }

    private fun onChat(view: View) {
        // partnerUsername wins over the user's username; when both are missing or empty, a
        // snackbar is shown instead of opening the chat.
        val chatWith = (partnerUsername ?: user?.username).orEmpty()
        if (chatWith.isEmpty()) {
            Snackbar.make(view, R.string.cannot_open_chat, Snackbar.LENGTH_LONG).show()
            return
        }
        val bundle = Bundle()
        bundle.putString("keyChatWith", chatWith)
        bundle.putString("keyLogoUrl", user?.logoUrl)
        val intent = Intent(view.context, ChatActivity::class.java)
        intent.putExtra("isPrivateChat", true)
        intent.putExtra("bundle", bundle)
        startActivity(intent)
    }

    /**
     * Works only for camera capturers; the selected state just flips with each switch and does not
     * read which camera is active.
     */
    private fun switchVideo() {
        (localCapture as? CameraVideoCapturer)?.let {
            it.switchCamera(null)
            switchVideo.isSelected = !switchVideo.isSelected
        }
    }

    private fun onVideo() {
        // callback returns the new video state, or null when nothing changed, in which case the UI
        // is left as is.
        callback?.onVideo()?.let {

            // Button
            video.isSelected = it

            // Switch button
            switchVideo.isEnabled = it

            // Local view
            localViewVisibility(it)

            // Wake lock
            onTypeChanged()

            // Speaker phone
            if (it && (!isHeadphonesPlugged()) && !speakerphone.isSelected) {
                onSpeakerphone()
            }
        }
    }

    fun onSpeakerphone() {
        callback?.onSpeakerphone()?.let {
            speakerphone.isSelected = it
        }
    }

    private fun onMicrophone() {
        callback?.onMicrophone()?.let {
            microphone.isSelected = it
        }
    }

    /**
     * Only the outgoing-call activity counts as the initiator; this picks the view setup and the
     * charge behaviour.
     */
    private fun isInitiator(): Boolean {
        return activity is OutgoingCallActivity
    }

    fun updateUserInfo(user: User) {
        // Example: firstName "Ann" and lastName "Lee" go through R.string.combine_two_words; an
        // empty firstName gives "Lee"; a null lastName gives "Ann".
        var info = if (user.firstName.isNullOrEmpty()) user.lastName else
            user.lastName?.let { getString(R.string.combine_two_words, user.firstName, it) } ?: user.firstName
        // When neither name is present, the username is shown if it is non-empty; otherwise the
        // old text stays.
        if (info.isNullOrEmpty()) {
            if (user.username.isNotEmpty())
                above.text = user.username
        } else
            above.text = info
        // Without a description, the username is formatted into R.string.prison, again only when
        // it is non-empty.
        info = user.description
        if (info.isNullOrEmpty()) {
            if (user.username.isNotEmpty())
                below.text = getString(R.string.prison, user.username)
        } else
            below.text = user.description
    }

    // Set user logo
    fun setUserLogo(logo: Bitmap?) {
        // Only stores the bitmap; the view picks it up in onCreateView's post, or callers use
        // updateUserLogo.
        logoBitmap = logo
    }

    // Update user logo
    fun updateUserLogo(bitmap: Bitmap) {

        // Sets the logo, then sets a blurred copy as the whole fragment background; any blur
        // failure is logged and the plain logo stays.
        this.logo.setImageBitmap(bitmap)

        // Make background blurry
        try {
            view?.let { v ->
                val blurredBitmap = BlurBuilder.blur(v.context, bitmap)
                val drawable: BitmapDrawable? =
                    BitmapDrawable(resources, blurredBitmap)
                v.background = drawable
            }
        } catch (e: Exception) {
            Log.sendErrorLog(e)
        }
    }

    /**
     * Shows the final message and disables the media controls; chat and the end-call button keep
     * their state.
     */
    fun endCall(message: Int) {
        this.message.setText(message)
        this.message.visibility = View.VISIBLE
        switchVideo.isEnabled = false
        video.isEnabled = false
        speakerphone.isEnabled = false
        microphone.isEnabled = false
    }

    /**
     * Shows a message without touching any control.
     */
    fun setMessage(message: Int) {
        this.message.setText(message)
        this.message.visibility = View.VISIBLE
    }

    fun setStatus(status: Int) {
        this.status.setText(status)
    }

    fun canCharge() {
        // Enables the charge button that onCreateView left disabled.
        charge.isEnabled = true
    }

    fun onChargeStarted(isPlus: Boolean) {
        // The sign is kept for setChargeInto; for the receiving side, the button is marked
        // selected and made unclickable.
        plus = isPlus
        if (!isInitiator()) {
            charge.isSelected = true
            charge.setOnClickListener(null)
        }
    }

    fun setChargeInto(chargeAmount: Double) {
        // Example: 1234.5 with plus true formats to "1,234.50" with "+", and both go into
        // R.string.dollar before the price row is shown.
        val amount: String = DecimalFormat("#,##0.00").format(chargeAmount)
        val plusString = plus?.let {
            if (it)
                "+"
            else
                "-"
        }.orEmpty()
        price.text = getString(R.string.dollar, plusString, amount)
        chargeLayout.visibility = View.VISIBLE
    }

    override fun releaseAll() {
        if (allReleased)
            return
        allReleased = true
        // Capture is stopped before the capturer and its sources are disposed; the texture helper
        // goes after the source it fed.
        localCapture?.stopCapture()
        localCapture?.dispose()
        localVideoSource?.dispose()
        textureHelper?.dispose()
        localAudioSource?.dispose()
        localView.release()
        remoteView.release()
        wakeLock?.let {
            if (it.isHeld)
                it.release()
        }
        super.releaseAll()
    }

    override fun onDestroy() {
        // Covers the case where the activity never called releaseAll before destruction.
        if (!allReleased)
            releaseAll()
        super.onDestroy()
    }

    companion object {
        /**
         * Argument keys read in onCreateView.
         */
        const val keyAcceptedByVideo = "keyAcceptedByVideo"
        const val keyUser = "keyUser"
        const val keyPartnerUsername = "keyPartnerUsername"
        const val keyIsVideoCall = "keyIsVideoCall"
        const val keyStatus = "keyStatus"
    }
}
