/*
 * Handles the receiving side of a call that arrives as a push message. It reads the PushMessage
 * extra, shows itself over the lock screen, and keeps the FCMService ringtone and vibration going
 * while CallIncomingFragment is shown, until the user accepts, rejects or answers with a text
 * message. Accepting checks camera and microphone permissions, swaps in CallAudioVideoFragment and
 * starts signalling. The "accept" signal goes out only once the authentication result, local
 * acceptance and the partner's "connected" signal have all arrived, in any order. Two timers bound
 * the ringing and the accepted-but-unconnected phases, and releaseAll undoes all of this.
 */
package activities.call

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import chat.activities.ChatActivity

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.JsonObject

import entities.Log
import entities.data.common.User
import entities.data.signal.PushMessage
import entities.data.signal.Signal

import fragments.call.CallAudioVideoFragment
import fragments.call.CallIncomingFragment
import fragments.call.ICall

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.UUID

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody

import org.webrtc.SessionDescription

import services.FCMService

import utils.Repository
import utils.RxHelper

class IncomingCallActivity : CallActivity(), ICall {

	/**
	 * Set by onAccept and passed on to CallAudioVideoFragment as keyAcceptedByVideo.
	 */
	private var acceptedByVideo = false
	private val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
	private val requestCodePermissions = 10921
	/**
	 * -1 means the intent carried no notification button. R.string.reject closes the activity in
	 * beforeSetContentView, and any other value makes init accept the call at once.
	 */
	private var action = -1
	/**
	 * Generated once per activity; onResult compares incoming result ids with it to detect
	 * authentication.
	 */
	private val stateAuthenticationId = UUID.randomUUID().toString()
	private var stateAcceptId: String? = null
	/**
	 * Set by a "mediaOffer" signal and reused as the id of the answer in getSessionDescription,
	 * which needs it already set because of the !!.
	 */
	private var stateMediaOfferId: String? = null
	private lateinit var pushMessage: PushMessage
	/**
	 * While true, onError hands errors to the base class; callAcceptedRunnable clears it so later
	 * errors are only logged.
	 */
	private var endCallImmediately = true
	private var wantToEndCall = false
	/**
	 * True while the message-template screen is open: onEndCall does nothing and canFinish returns
	 * false, until onActivityResult resolves it.
	 */
	private var endCallByMessage = false
	private var disposable : Disposable? = null
	/**
	 * isPartnerConnected, isCallAccepted and isAuthenticated are the three conditions acceptCall
	 * waits for.
	 */
	private var isPartnerConnected = false
	private var isCallAccepted = false
	private var isAuthenticated = false
	/**
	 * Stops the ringtone and vibration when audio output becomes noisy, such as when headphones
	 * are unplugged.
	 */
	private var broadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context?, intent: Intent?) {
			if (intent != null && intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
				releaseMediaPlayerAndVibrator()
			}
		}
	}
	private var handler = Handler()
	/**
	 * Ringing timeout, posted for 45 s in init and removed on acceptance or when the incoming
	 * fragment refuses to finish.
	 */
	private var runnable = Runnable {
		logCall("Timeout usual 45 sec")
		if (canFinish()) {
			onEndCall()
		}
	}
	private var callAcceptedHandler = Handler()
	/**
	 * Posted for 30 s on acceptance and cancelled by acceptCall once all three flags are set. On
	 * firing it clears endCallImmediately so a resulting error does not end the call abruptly,
	 * then ends with a delay.
	 */
	private var callAcceptedRunnable = Runnable {
		logCall("Call accepted but delay too long")
		endCallImmediately = false
		endCallWithDelay(R.string.call_disconnected)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// The flag is raised before super.onCreate, so it is already true during the base class's
		// creation work.
		inProcess = true
		NotificationManagerCompat.from(this).cancel(notificationIncomingCallId)
		super.onCreate(savedInstanceState)
	}

	override fun user(): User? {
		// Falls back to the shared companion user until loadUserInfo has filled the instance
		// field.
		return user ?: Companion.user
	}

	override fun canFinish(): Boolean {
		// Recorded even when false is returned, so onActivityResult can still end the call after
		// the message screen closes.
		wantToEndCall = true
		try {
			val fragment = supportFragmentManager.findFragmentById(R.id.root)
			if (fragment is CallIncomingFragment && !fragment.canFinish())  {
				// The incoming fragment refused, so the ringing timeout is dropped and will not
				// fire again.
				handler.removeCallbacks(runnable)
				return false
			}
		} catch (e: Exception) {
			Log.sendErrorLog(e)
		}
		return !endCallByMessage
	}

	override fun beforeSetContentView(): Boolean {
		logCall("Incoming call")
		// Without this extra nothing is set up, and init then reports the call as impossible.
		val pushMessage = intent.getParcelableExtra<PushMessage?>(keyPushMessage)
		if (pushMessage != null) {
			this.pushMessage = pushMessage
			partnerUsername = pushMessage.initiator
			isVideoCall = pushMessage.type == "video"
			sid = pushMessage.sid
			action = intent.getIntExtra(keyActionButton, -1)
			if (action == R.string.reject) {
				finishAndRemoveTask()
				return false
			} else {
				// Notification updates and ending the call over HTTP stay off until the user acts.
				canUpdateIncomingCallNotification = false
				canEndCallByHttp = false
				// API 27 and later use the activity methods; older versions need the equivalent
				// window flags.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
					setShowWhenLocked(true)
					setTurnScreenOn(true)
				} else {
					window.addFlags(
						WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
								WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
								WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					)
				}
				val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					keyguardManager.requestDismissKeyguard(this, null)
				}
				return true
			}
		}
		return true
	}

	override fun init() {
		// Both guards catch a missing push message, which leaves pushMessage and the partner name
		// unset.
		if (!this::pushMessage.isInitialized) {
			onError(Throwable(getString(R.string.call_is_not_possible)))
			return
		}

		if (!isPartnerUsernameInitialized()) {
			onError(Throwable(getString(R.string.call_is_not_possible)))
			return
		}

		logCall("From " + partnerUsername)
		val intentFilter = IntentFilter()
		intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
		// releaseAll unregisters this with IllegalArgumentException ignored, because init can
		// return before reaching this line.
		registerReceiver(broadcastReceiver, intentFilter)
		loadUserInfo(partnerUsername)
		// Volume keys and audio mode follow the ringtone until acceptCallAndPermission switches
		// them to voice.
		volumeControlStream = AudioManager.STREAM_RING
		audioManager?.mode = AudioManager.MODE_RINGTONE
		audioManager?.isSpeakerphoneOn = false
		handler.postDelayed(runnable, 45_000L)
		// A notification button other than reject accepts at once. If permissions are missing, the
		// incoming screen is shown first and onRequestPermissionsResult continues the acceptance.
		if (action != -1) {
			releaseMediaPlayerAndVibrator()
			if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
				acceptCallAndPermission()
			} else {
				showIncomingCall()
				ActivityCompat.requestPermissions(this, permissions, requestCodePermissions)
			}
		} else {
			showIncomingCall()
		}
	}

	override fun onError(error: Throwable) {
		logCall(error)
		// After callAcceptedRunnable has run, errors are only logged.
		if (!endCallImmediately) {
			return
		}
		super.onError(error)
	}

	private fun showIncomingCall() {
		val bundle = Bundle()
		bundle.putBoolean("keyIsVideoCall", isVideoCall)
		bundle.putString("keyInitiator", partnerUsername)
		val fragment = CallIncomingFragment()
		fragment.arguments = bundle
		try {
			supportFragmentManager.beginTransaction().add(R.id.root, fragment).commit()
		} catch (e: Exception) {
			Log.sendErrorLog(e)
			onError(Throwable(getString(R.string.call_is_not_possible)))
		}
	}

	private fun loadUserInfo(username : String) {
		val jsonObject = JsonObject()
		jsonObject.addProperty("name", username)
		// The request body is {"name": username}; the result feeds onLoadUserInfoSuccess.
		val body: RequestBody = RequestBody.create(
			MediaType.parse("application/json"),
			jsonObject.toString()
		)
		val single = Repository.MyArea.getInstance().getUserByNameOverSingle(body).compose(RxHelper().singleTransformer())
		// Kept so releaseAll can dispose it if the activity closes before the response.
		disposable = single.subscribe(Consumer { onLoadUserInfoSuccess(it) }, Consumer { onLoadUserInfoFail(it) })
	}

	private fun onLoadUserInfoFail(error: Throwable) {
		error.printStackTrace()
	}

	private fun onLoadUserInfoSuccess(user: User) {
		// Updates whichever of the two call fragments is currently in R.id.root, then starts the
		// logo load that returns through onLogoLoaded.
		this.user = user
		val fragment = supportFragmentManager.findFragmentById(R.id.root)
		if (fragment is CallIncomingFragment) {
			fragment.updateUserInfo(user)
		} else if (fragment is CallAudioVideoFragment) {
			fragment.updateUserInfo(user)
		}
		loadUserLogo()
	}

	override fun onLogoLoaded(logo: Bitmap) {
		val fragment = supportFragmentManager.findFragmentById(R.id.root)
		if (fragment is CallIncomingFragment) {
			fragment.updateUserLogo(logo)
		} else if (fragment is CallAudioVideoFragment) {
			fragment.updateUserLogo(logo)
		}
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		// The headset button accepts as an audio-only call, but only before acceptance; the key is
		// still passed to super.
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK && !isCallAccepted) {
			onAccept(false)
		}
		return super.onKeyDown(keyCode, event)
	}

	override fun getSessionDescription(sessionDescription: SessionDescription): Signal {
		val map = LinkedHashMap<String, Any>()
		val description = sessionDescription.description
		map["sdp"] = description
		// The local SDP is sent as a "result" reply to the partner's mediaOffer id.
		return Signal(stateMediaOfferId!!, "result", partnerUsername, map)
	}

	override fun endCall(message: Int) {
		onEndCall()
	}

	override fun getSessionDescriptionType(): SessionDescription.Type {
		return SessionDescription.Type.OFFER
	}

	override val getStateAuthenticationId: String
		get() = stateAuthenticationId

	override fun onResult(signal: Signal) {
		// Authentication results are handled here; every other result goes to the base class.
		if (signal.id == getStateAuthenticationId) {
			isAuthenticated = true
			acceptCall()
		} else {
			super.onResult(signal)
		}
	}

	override fun onSignal(signal: Signal) {
		val map = signal.payload
		// Signals without a payload are ignored.
		if (map != null) {
			when(map["action"]) {
				"connected" -> {
					isPartnerConnected = true
					acceptCall()
				}
				"mediaOffer" -> {
					// Order matters: the offer id is saved before WebRTC starts, so the answer
					// built later can reference it.
					stateMediaOfferId = signal.id
					val sdp = map["sdp"] as String
					startWebRTC()
					setRemoteDescription(sdp)
				}
				else -> {
					super.onSignal(signal)
				}
			}
		}
	}

	private fun callPermission() {
		if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
			acceptCallAndPermission()
		} else {
			ActivityCompat.requestPermissions(this, permissions, requestCodePermissions)
		}
	}

	private fun acceptCallAndPermission() {
		logCall("User accepted an incoming call")
		// Swaps the 45 s ringing timeout for the 30 s wait for the partner to connect.
		handler.removeCallbacks(runnable)
		callAcceptedHandler.postDelayed(callAcceptedRunnable, 30_000L)
		startSignalling()
		volumeControlStream = AudioManager.STREAM_VOICE_CALL
		audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
		val bundle = Bundle()
		bundle.putBoolean("keyIsVideoCall", isVideoCall)
		bundle.putBoolean("keyAcceptedByVideo", acceptedByVideo)
		bundle.putString("keyPartnerUsername", partnerUsername)
		bundle.putParcelable("keyUser", user)
		bundle.putInt("keyStatus", R.string.call_status_connecting)
		val callAudioVideoFragment = CallAudioVideoFragment()
		callAudioVideoFragment.setUserLogo(logo)
		callAudioVideoFragment.arguments = bundle
		try {
			// commitAllowingStateLoss lets the swap happen even after state is saved. If it still
			// throws, isCallAccepted stays false and no accept is sent.
			supportFragmentManager
				.beginTransaction()
				.replace(R.id.root, callAudioVideoFragment)
				.commitAllowingStateLoss()
		} catch (e: Exception) {
			Log.sendErrorLog(e)
			onError(e)
			return
		}
		isCallAccepted = true
		acceptCall()
	}

	private fun acceptCall() {
		// Called from three places, and only the last arrival sends. For example, if the user
		// accepts before "connected" arrives, this call does nothing and the later onSignal call
		// sends the accept.
		if (isAuthenticated && isCallAccepted && isPartnerConnected) {
			logCall("Sent accepted to partner")
			callAcceptedHandler.removeCallbacks(callAcceptedRunnable)
			val map = LinkedHashMap<String, Any>()
			map["action"] = "accept"
			stateAcceptId = UUID.randomUUID().toString()
			val signal = Signal(stateAcceptId!!, "signal", partnerUsername, map)
			val data = Gson().toJson(signal)

			webSocket?.send(data)
		}
	}

	private fun showMissedCallNotification() {
		// A call counts as missed only if it was never accepted and the partner is known; the logo
		// falls back to the companion copy.
		if (isCallAccepted) {
			return
		}
		if (!isPartnerUsernameInitialized()) {
			return
		}
		val logo = this.logo ?: Companion.logo
		CallUtils().showMissedCallNotification(this, partnerUsername, logo)
	}

	override fun onAccept(acceptedByVideo: Boolean) {
		this.acceptedByVideo = acceptedByVideo
		releaseMediaPlayerAndVibrator()
		// Re-enables ending over HTTP, which beforeSetContentView had turned off.
		canEndCallByHttp = true
		callPermission()
	}

	override fun onMessage() {
		endCallByMessage = true
		releaseMediaPlayerAndVibrator()
		val intent = Intent(this, MessagesTemplateActivity::class.java)
		intent.putExtra("username", partnerUsername)
		intent.putExtra("logoUrl", user?.logoUrl)
		// Request code 1 is matched in onActivityResult.
		startActivityForResult(intent, 1)
	}

	override fun onReject() {
		logCall("You pressed reject call button")
		canEndCallByHttp = true
		onEndCall()
	}

	override fun endCallByHttp() {
		// Once the partner is connected, onEndCall ends the call over the socket instead.
		if (!isPartnerConnected) {
			super.endCallByHttp()
		}
	}

	override fun onEndCall() {
		// Ignored while the message screen is open; onActivityResult then calls super.onEndCall
		// directly to get past this guard.
		if (endCallByMessage) {
			return
		}
		if (isPartnerConnected) {
			endCallBySocket()
		}
		super.onEndCall()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == 1) {
			// OK opens the chat if requested and ends the call. A cancel ends it only if canFinish
			// was called meanwhile; otherwise it clears the flag so the call can still end
			// normally.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getBooleanExtra("openChat", false)) {
					val bundle = Bundle()
					bundle.putString("keyChatWith", partnerUsername)
					bundle.putString("keyLogoUrl", user?.logoUrl)
					val intent = Intent(this, ChatActivity::class.java)
					intent.putExtra("isPrivateChat", true)
					intent.putExtra("bundle", bundle)
					startActivity(intent)
				}
				canEndCallByHttp = true
				super.onEndCall()
			} else if (wantToEndCall) {
				super.onEndCall()
			} else {
				endCallByMessage = false
			}
		}
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		// A result whose arrays differ in length, such as an interrupted request, is ignored.
		if (grantResults.size != permissions.size) {
			return
		}
		for (i in grantResults.indices) {
			val permitted = grantResults[i] == PackageManager.PERMISSION_GRANTED
			val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])
			// Denied without a rationale means the system will not ask again, so the user is
			// pointed to app settings instead.
			if (!permitted && !showRationale) {
				showSettings(i)
				return
			}
		}
		// Partial grants do nothing further; the call keeps ringing until the timeout or user
		// action.
		if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
			acceptCallAndPermission()
		}
	}

	private fun showSettings(index: Int) {
		if (index >= permissions.size) {
			return
		}
		// Any permission other than CAMERA is labelled as record audio.
		val permissionName = if (permissions[index] == Manifest.permission.CAMERA) "Camera" else "Record audio"
		val root = findViewById<View>(android.R.id.content)
		root?.run {
			val snackbar = Snackbar.make(
				root,
				permissionName + " permission is not granted",
				Snackbar.LENGTH_LONG
			)
			val textView = snackbar.view.findViewById<MaterialTextView>(bundle.R.id.snackbar_text)
			textView?.let {
				// Two lines keep the permission message from being cut to one.
				textView.maxLines = 2
			}
			snackbar.setAction(bundle.R.string.settings) {
				runSettings()
			}.show()
		}
	}

	private fun runSettings() {
		val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
		// FLAG_ACTIVITY_NEW_TASK opens settings in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		val uri: Uri = Uri.fromParts("package", packageName, null)
		intent.data = uri
		startActivity(intent)
	}

	private fun releaseMediaPlayerAndVibrator() {
		FCMService.mediaPlayer?.release()
		FCMService.vibrator?.cancel()
	}

	override fun releaseAll(onDestroy: Boolean) {
		try {
			unregisterReceiver(broadcastReceiver)
		} catch (ignored: IllegalArgumentException) {}
		releaseMediaPlayerAndVibrator()
		disposable?.dispose()
		handler.removeCallbacks(runnable)
		callAcceptedHandler.removeCallbacks(callAcceptedRunnable)
		// Runs before the companion fields are cleared, because the missed-call notification may
		// read Companion.logo.
		showMissedCallNotification()
		super.releaseAll(onDestroy)
		Companion.user = null
		Companion.logo = null
		canUpdateIncomingCallNotification = true
		// Together with canUpdateIncomingCallNotification, this restores the shared state that
		// onCreate and beforeSetContentView changed.
		inProcess = false
	}

	override fun getNotificationText(): Int {
		return R.string.incoming_call
	}

	/**
	 * Shared across instances: other code can check inProcess and supply user and logo before this
	 * activity loads them.
	 */
	companion object {
		var canUpdateIncomingCallNotification = true
		var user: User? = null
		var logo: Bitmap? = null
		var inProcess = false
		const val notificationIncomingCallId = 3571
		const val keyPushMessage = "keyPushMessage"
		const val keyActionButton = "keyActionButton"
	}
}
