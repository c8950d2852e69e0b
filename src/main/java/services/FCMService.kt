/*
 * Handles push messages and token refreshes from Firebase Cloud Messaging. onMessageReceived sorts
 * each data payload and sends call pushes to onCallPush. A call push either stops the ringing, is
 * handed to SignallingService while another call is going on, or starts ringing and posts a
 * full-screen incoming-call notification with accept and reject actions. The media player and
 * vibrator live in the companion, so releaseRinging in any instance stops what ring started.
 */
package services

import activities.call.CallActivity
import activities.call.IncomingCallActivity

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Vibrator

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import entities.ShowNotification
import entities.data.signal.PushMessage

import net.talrolor.xmap.R

/**
 * The app's push receiver. A call push (data keys sid, action, type, initiator) rings and shows the
 * incoming call, or answers busy through SignallingService while a call is in progress; its action
 * "end" ends the call screen. A "message" or "friend_request" push (its JSON in that key) is shown
 * as a notification. A new token is registered with the message service.
 */
class FCMService : FirebaseMessagingService() {

    /**
     * Companion-level rather than per instance, so a later push handled by another service object
     * can still stop the ringing.
     */
    companion object {
        var mediaPlayer: MediaPlayer? = null
        var vibrator: Vibrator? = null
    }

    /**
     * The token is not sent from here; MessageService receives it as the "token" extra of a
     * "registerFCMToken" action.
     */
    override fun onNewToken(token: String) {
        val messageService = Intent(this, MessageService::class.java)
        messageService.action = "registerFCMToken"
        messageService.putExtra("token", token)
        startService(messageService)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        val sid = data["sid"]
        val initiator = data["initiator"]
        // Order matters: a payload with both sid and initiator is taken as a call even if it also
        // has "message". A payload missing either of them falls through to the other keys, and one
        // with none of these keys is ignored.
        when {
            sid != null && initiator != null -> onCallPush(PushMessage(sid, data["action"], data["type"], initiator))
            // getValue cannot throw here because the branch condition has just checked that the
            // key is non-null.
            data["message"] != null -> ShowNotification().receiveMessage(data.getValue("message"), this)
            data["friend_request"] != null -> ShowNotification().receiveFriendRequest(data.getValue("friend_request"), this)
        }
    }

    private fun onCallPush(pushMessage: PushMessage) {
        // For "end", the ringing stops, the incoming-call notification is removed by its fixed id,
        // and CallActivity is told through a broadcast that carries the push.
        if (pushMessage.action == "end") {
            releaseRinging()
            NotificationManagerCompat.from(this).cancel(IncomingCallActivity.notificationIncomingCallId)
            sendBroadcast(Intent(CallActivity.keyActionEndCall).putExtra(CallActivity.keyPushMessage, pushMessage))
        } else if (CallActivity.busy || IncomingCallActivity.inProcess) {
            // A call is already on screen or being answered, so this push is not rung and is given
            // to SignallingService instead.
            startService(Intent(this, SignallingService::class.java).putExtra(SignallingService.keyPushMessage, pushMessage))
        } else {
            IncomingCallActivity.canUpdateIncomingCallNotification = true
            ring()
            showIncomingCall(pushMessage)
        }
    }

    private fun showIncomingCall(pushMessage: PushMessage) {
        // Action code -1 opens the incoming-call screen with no button pressed. The accept and
        // reject actions pass their string resource ids as action codes.
        val fullScreen = incomingCallIntent(pushMessage, -1, 0)
        val text = if (pushMessage.type == "video") R.string.incoming_video_call else R.string.incoming_call
        // Ongoing, so the user cannot swipe it away while it rings; it disappears only when an
        // "end" push cancels it by id.
        val notification = NotificationCompat.Builder(this, "69d5fa16-a1e0-436a-ab7c-c146617690be")
            .setSmallIcon(R.drawable.call_notification_icon)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentTitle(pushMessage.initiator)
            .setContentText(getString(text))
            .setOngoing(true)
            .setContentIntent(fullScreen)
            .setFullScreenIntent(fullScreen, true)
            .addAction(0, getString(R.string.accept), incomingCallIntent(pushMessage, R.string.accept, 1))
            .addAction(0, getString(R.string.reject), incomingCallIntent(pushMessage, R.string.reject, 2))
            .build()
        // Uses the same id that the "end" branch cancels.
        NotificationManagerCompat.from(this).notify(IncomingCallActivity.notificationIncomingCallId, notification)
        // Besides the full-screen intent on the notification, the activity is also started
        // directly.
        startActivity(incomingCall(this, pushMessage, -1))
    }

    /**
     * Each PendingIntent gets its own request code (0, 1, 2). Intents that differ only in extras
     * would otherwise match, and FLAG_UPDATE_CURRENT would make all three buttons carry the last
     * action code.
     */
    private fun incomingCallIntent(pushMessage: PushMessage, action: Int, requestCode: Int): PendingIntent =
        PendingIntent.getActivity(this, requestCode, incomingCall(this, pushMessage, action), PendingIntent.FLAG_UPDATE_CURRENT)

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because a service, not an activity, starts this intent.
     */
    private fun incomingCall(context: Context, pushMessage: PushMessage, action: Int) =
        Intent(context, IncomingCallActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(IncomingCallActivity.keyPushMessage, pushMessage)
            .putExtra(IncomingCallActivity.keyActionButton, action)

    private fun ring() {
        // Any earlier ring is stopped first, so a second call push does not leave a player or a
        // looping vibration running.
        releaseRinging()
        mediaPlayer = MediaPlayer().apply {
            // A failure in setup is only printed. The player is still stored, so releaseRinging
            // frees it, and the vibration below still starts.
            try {
                setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build())
                setDataSource(this@FCMService, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
                isLooping = true
                prepare()
                start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Pattern: 0 ms delay, 1000 ms on, 1000 ms off; repeat index 0 loops from the start until
        // cancel is called.
        vibrator = (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)?.apply {
            @Suppress("DEPRECATION")
            vibrate(longArrayOf(0, 1000, 1000), 0)
        }
    }

    /**
     * Nulling both handles makes a second call to this method do nothing.
     */
    private fun releaseRinging() {
        mediaPlayer?.release()
        mediaPlayer = null
        vibrator?.cancel()
        vibrator = null
    }
}
