/*
 * Posts a missed-call notification for one caller and a group summary notification that gathers
 * these calls under one group key. The caller's notification id comes from the hash of the
 * username plus "MissedCall", so a later missed call from the same user replaces the earlier entry
 * instead of adding one. The summary always uses the fixed id from MessageService. Both
 * notifications open MainActivity with the "keyOpenCalls" action.
 */
package activities.call

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import core.main.MainActivity

import net.talrolor.xmap.R

import services.MessageService

class CallUtils {

    fun showMissedCallNotification(context: Context,
                                   username: String,
                                   logo: Bitmap?) {
        val missedCall: String
        val missedCalls: String
        val missedCallsSummary: String
        val missedCallsSummaryInbox: String
        // On N and later the summary texts are the generic plural string. Below N the summary
        // names this caller by replacing the "[:from:]" placeholder with the username, matching
        // case-insensitively.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            missedCall = context.getString(R.string.missed_call)
            missedCalls = context.getString(R.string.missed_calls)
            missedCallsSummary = context.getString(R.string.missed_calls)
            missedCallsSummaryInbox = context.getString(R.string.missed_calls)
        } else {
            missedCall = context.getString(R.string.missed_call)
            missedCalls = context.getString(R.string.missed_calls)
            missedCallsSummary = context.getString(R.string.you_missed_call_from)
                .replace("[:from:]", username, true)
            missedCallsSummaryInbox = missedCallsSummary
        }
        // With GROUP_ALERT_SUMMARY, only the summary notification makes an alert, so the caller's
        // notification is posted silently inside the group.
        val notification = NotificationCompat.Builder(context, "da97e3eb-6dfa-4903-b4a8-ad2b43fe604c")
            .setSmallIcon(R.drawable.notification_icon_miscall)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setContentTitle(username)
            .setContentText(missedCall)
            .setGroup("XMapMissedCallsGroup")
            .setAutoCancel(true)
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
        val notificationIntent = Intent(context, MainActivity::class.java)
        notificationIntent.action = "keyOpenCalls"
        // The intent's own URI form becomes its data, so the data always matches the action and
        // component set just above.
        notificationIntent.data = Uri.parse(notificationIntent.toUri(Intent.URI_INTENT_SCHEME))
        // The request code is the same hash used as the notification id, so each caller gets a
        // separate PendingIntent. FLAG_ONE_SHOT lets that PendingIntent fire only once.
        val notificationPendingIntent = PendingIntent.getActivity(
            context, (username + "MissedCall").hashCode(),
            notificationIntent, PendingIntent.FLAG_ONE_SHOT)
        notification.setContentIntent(notificationPendingIntent)
        if (logo != null) notification.setLargeIcon(logo)
        val groupNotification = NotificationCompat.Builder(context, "da97e3eb-6dfa-4903-b4a8-ad2b43fe604c")
            .setContentTitle(missedCalls)
            .setContentText(missedCallsSummary)
            .setSmallIcon(R.drawable.notification_icon_miscall_group)
            .setStyle(
                NotificationCompat.InboxStyle()
                    .setSummaryText(missedCallsSummaryInbox)
            )
            .setGroup("XMapMissedCallsGroup")
            .setGroupSummary(true)
            .setAutoCancel(true)
        val groupNotificationIntent = Intent(context, MainActivity::class.java)
        groupNotificationIntent.action = "keyOpenCalls"
        groupNotificationIntent.data = Uri.parse(groupNotificationIntent
            .toUri(Intent.URI_INTENT_SCHEME))
        // The fixed request code 1 with FLAG_UPDATE_CURRENT makes every summary reuse one
        // PendingIntent, updated in place.
        val notificationGroupPendingIntent = PendingIntent.getActivity(
            context, 1,
            groupNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        groupNotification.setContentIntent(notificationGroupPendingIntent)
        val manager = NotificationManagerCompat.from(context)
        // On N and later the old summary is removed before the new one is posted under the same
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            manager.cancel(MessageService.xMapMissedCallsSummaryId)
        }
        // For example, two missed calls from "alice" both hash "aliceMissedCall" to the same id,
        // so the second notify replaces the first.
        val id = (username + "MissedCall").hashCode()
        manager.notify(id, notification.build())
        manager.notify(MessageService.xMapMissedCallsSummaryId, groupNotification.build())
    }

}
