package core.startup

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import constants.Constants

/**
 * Creates the notification channels that the app's notifications are posted to (messages, friend
 * requests, missed calls, calls, uploads and the main one). Channels exist only from API 26; on
 * older systems nothing is done. Creating a channel that already exists only updates its name.
 */
internal class StartUpNotificationChannels {

    fun create(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        val channels = listOf(
            NotificationChannel(Constants.notificationChannelMain, "General", NotificationManager.IMPORTANCE_DEFAULT),
            NotificationChannel(Constants.notificationChannelMessages, "Messages", NotificationManager.IMPORTANCE_HIGH),
            NotificationChannel(Constants.notificationChannelFriendRequests, "Friend requests", NotificationManager.IMPORTANCE_DEFAULT),
            NotificationChannel(Constants.notificationChannelMissedCalls, "Missed calls", NotificationManager.IMPORTANCE_DEFAULT),
            NotificationChannel(Constants.notificationChannelCalls, "Calls", NotificationManager.IMPORTANCE_HIGH),
            NotificationChannel(Constants.notificationChannelUpload, "Uploads", NotificationManager.IMPORTANCE_LOW)
        )
        manager.createNotificationChannels(channels)
    }
}
