/*
 * Turns incoming JSON payloads into Android notifications for chat messages and friend-request
 * events. Each public receive method parses its payload and builds a per-sender notification plus
 * a group summary in a shared group key. It posts both through NotificationManagerCompat, then
 * uses an io-thread Completable to repost the per-sender notification with a round avatar as its
 * large icon. The avatar URL comes from the argument, a User, or the local contact database; the
 * image is loaded through Glide and cropped to a circle, with a drawn default logo when anything
 * fails. Per-sender ids are hashes of the sender name, with a suffix for friend events, so a newer
 * event from the same sender replaces the older notification.
 */
package entities

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.net.Uri
import android.os.Build
import androidx.annotation.ColorInt
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import constants.Constants
import core.main.MainActivity
import entities.data.common.User
import entities.data.message.Message
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlin.math.min
import media.utils.MediaType
import media.utils.MediaUtils
import net.talrolor.xmap.R
import org.json.JSONObject
import services.MessageService
import utils.DBManager
import utils.Preference

class ShowNotification {
    /**
     * Returns without showing anything when the JSON does not parse, when the sender is the user
     * currently being chatted with, or when a non-media message has empty text.
     */
    fun receiveMessage(json: String, context: Context){
        var from = ""
        var message: Message? = null
        try {
            // A malformed payload throws JsonSyntaxException, which is swallowed so message stays
            // null and the method does nothing.
            message = Gson().fromJson(json, Message::class.java)
        } catch (ex: JsonSyntaxException) { }

        if(message != null){
            // The sender is the text before the first "/", trimmed; "alice/phone" gives "alice",
            // and a value without "/" is kept whole.
            from = message.from.substringBefore("/").trim()
            // Both sides are lowercased with Locale.ROOT, so "Alice" matches "alice" whatever the
            // device locale; no notification is posted while that chat is open.
            if(MessageService.chattingWith != null && MessageService.chattingWith!!.toLowerCase(Locale.ROOT) == from.toLowerCase(Locale.ROOT))
                return

            val mediaType = MediaUtils.checkMessageMediaType(message)
            // Image and video messages get a fixed label as their body, so only other types need
            // non-empty text.
            if(mediaType != MediaType.IMAGE && mediaType != MediaType.VIDEO){
                if(message.text.isEmpty())
                    return
            }

            // Below Android N the summary text names the sender; on N and newer every summary
            // string is the plain messages title.
            val legacyDevice = (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            from = if (from.isEmpty()) "empty-username" else from
            // Text bodies go through strLeft with a limit of 50; for example, a 60-character text
            // becomes a space, its first 49 characters and "...".
            val notificationBody: String = when(mediaType) {
                MediaType.IMAGE -> "[Photo]"
                MediaType.VIDEO -> "[Video]"
                else -> message.text.strLeft(50, "...")
            }
            val notificationTitle: String
            val bigStyleTitle: String
            val bigStyleBody: String
            if(legacyDevice) {
                notificationTitle = context.getString(R.string.messages)
                // The "[:from:]" placeholder is replaced ignoring case, because the third argument
                // is true.
                bigStyleTitle = context.getString(R.string.you_have_message_from).replace("[:from:]", from, true)
                bigStyleBody = bigStyleTitle
            } else {
                notificationTitle = context.getString(R.string.messages)
                bigStyleTitle = context.getString(R.string.messages)
                bigStyleBody = context.getString(R.string.messages)
            }
            val clickIntent = Intent(context, MainActivity::class.java)
            clickIntent.action = "keyOpenChat"
            clickIntent.putExtra("keyChatWith", from)
            // Setting data to the intent's own URI form puts its extras into the data.
            // PendingIntent matching ignores extras but compares data, so chats with different
            // senders do not share one PendingIntent.
            clickIntent.data = Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME))
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
            val contentIntent = PendingIntent.getActivity(context, 1, clickIntent, PendingIntent.FLAG_ONE_SHOT)
            // The child and the summary share this channel id and the "XMapMessagesGroup" key, so
            // the summary collects the per-sender entries.
            val builder = NotificationCompat.Builder(context,  "69d5fa16-a1e0-436a-ab7c-c146617690be")
                                            .setSmallIcon(R.drawable.notification_icon_message)
                                            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                                            .setContentTitle(from)
                                            .setContentText(notificationBody)
                                            .setGroup("XMapMessagesGroup")
                                            .setAutoCancel(true)
                                            .setContentIntent(contentIntent)

            // setGroupSummary(true) makes this notification the group's collapsed entry; it is
            // always posted under the fixed summary id.
            val bigGroupBuilder = NotificationCompat.Builder(context,  "69d5fa16-a1e0-436a-ab7c-c146617690be")
                .setContentTitle(notificationTitle)
                .setContentText(bigStyleTitle)
                .setSmallIcon(R.drawable.notification_icon_group)
                .setStyle(NotificationCompat.InboxStyle()
                    .setSummaryText(bigStyleBody))
                .setGroup("XMapMessagesGroup")
                .setGroupSummary(true)
                .setAutoCancel(true)

            val targetGroupIntent = Intent(context, MainActivity::class.java)
            targetGroupIntent.action = "keyOpenRecentMessages"
            targetGroupIntent.data = Uri.parse(targetGroupIntent.toUri(Intent.URI_INTENT_SCHEME))
            // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its
            // extras.
            val groupIntent = PendingIntent.getActivity(context, 1, targetGroupIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            bigGroupBuilder.setContentIntent(groupIntent)
            // On legacy devices the old summary is cancelled first, so the next notify posts it
            // fresh rather than updating it in place.
            if(legacyDevice)
            { NotificationManagerCompat.from(context).cancel(MessageService.xMapMessagesSummaryId) }

            val notificationManager = NotificationManagerCompat.from(context)
            // The id is from.hashCode(), the same value notificationShowUserDetails derives from
            // the plain user name, so the avatar repost replaces this entry.
            notificationManager.notify(from.hashCode(), builder.build())
            notificationManager.notify(MessageService.xMapMessagesSummaryId, bigGroupBuilder.build())

            // The avatar lookup does a database query and a blocking image load, so it runs on
            // Schedulers.io(). Completion is observed on the main thread, and errors go to
            // onError.
            val requiredButNotUsed = Completable.fromAction  {
                // An empty URL and a null user force the lookup to fall back to the contact
                // database.
                notificationShowUserDetails(Constants.NotificationType.MESSAGES, builder, from, "", null, context)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({},  { error -> onError(error) })
            println(requiredButNotUsed)
        }
    }

    /**
     * Handles an incoming request under "request" or an acceptance under "accept". Any parse error
     * prints the stack trace and returns with nothing shown. A payload with neither key still
     * posts a friend-request notification for "empty-username".
     */
    fun receiveFriendRequest(json: String, context: Context){
        var notificationType: Constants.NotificationType = Constants.NotificationType.FRIEND_REQUEST
        var from = ""
        var logoUrl: String = ""
        val notificationTitle: String
        val notificationBody: String
        val bigStyleTitle: String
        val bigStyleBody: String
        // These resource ids describe an incoming request; the accept branch switches both.
        var resId: Int = R.string.friend_request
        var messageId: Int = R.string.you_have_friend_request_from

        try{
            val jobj = JSONObject(json)
            if(jobj.has("request")){
                // For a request the other user is read from request.from; for an accept it is read
                // from accept.to.
                jobj.getJSONObject("request").getJSONObject("from").apply {
                    from = getString("username")
                    logoUrl = getString("avatarurl")
                }
                notificationType = Constants.NotificationType.FRIEND_REQUEST;
                didFriendRequest(context)
            }
            else if(jobj.has("accept")){
                notificationType = Constants.NotificationType.ACCEPT_REQUEST
                jobj.getJSONObject("accept").getJSONObject("to").apply {
                    from = getString("username")
                    logoUrl = getString("avatarurl")
                }
                // The "syncContacts" broadcast lets receivers refresh contacts after an
                // acceptance.
                context.sendBroadcast(Intent("syncContacts"))

                resId = R.string.friend_accept
                messageId = R.string.you_have_accept_friend_request_from
            }
        }
        catch (ex: Exception) { ex.printStackTrace(); return }

        val legacyDevice = (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        from = if (from.isEmpty()) "empty-username" else from

        // Legacy devices get a body naming the user; newer devices use the title resource for
        // every string.
        if(legacyDevice) {
            notificationTitle = context.getString(resId)
            notificationBody = context.getString(messageId).replace("[:from:]", from, true)
            bigStyleTitle = context.getString(resId)
            bigStyleBody = notificationBody
        } else {
            notificationTitle = context.getString(resId)
            notificationBody = context.getString(resId)
            bigStyleTitle = context.getString(resId)
            bigStyleBody = context.getString(resId)
        }
        val clickIntent = Intent(context, MainActivity::class.java)
        clickIntent.action = "onShowFriendRequests"
        clickIntent.data = Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME))
        val contentIntent = PendingIntent.getActivity(context, 1, clickIntent, PendingIntent.FLAG_ONE_SHOT)
        // This channel and the "XMapFriendRequestsGroup" key differ from the ones for messages, so
        // friend events and chats are grouped under separate summaries.
        val builder = NotificationCompat.Builder(context,  "3335fa16-3330-436a-333c-3336617690be")
            .setSmallIcon(R.drawable.notification_icon_fr2)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setContentTitle(from)
            .setContentText(notificationTitle)
            .setGroup("XMapFriendRequestsGroup")
            .setAutoCancel(true)
            .setContentIntent(contentIntent)

        val bigGroupBuilder = NotificationCompat.Builder(context,  "3335fa16-3330-436a-333c-3336617690be")
            .setContentTitle(bigStyleTitle)
            .setContentText(notificationBody)
            .setSmallIcon(R.drawable.notification_icon_fr2_group)
            .setStyle(NotificationCompat.InboxStyle()
                .setSummaryText(bigStyleBody))
            .setGroup("XMapFriendRequestsGroup")
            .setGroupSummary(true)
            .setAutoCancel(true)

        val targetGroupIntent = Intent(context, MainActivity::class.java)
        targetGroupIntent.action = "onShowFriendRequests"
        targetGroupIntent.data = Uri.parse(targetGroupIntent.toUri(Intent.URI_INTENT_SCHEME))
        val groupIntent = PendingIntent.getActivity(context, 1, targetGroupIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        bigGroupBuilder.setContentIntent(groupIntent)
        if(legacyDevice)
        { NotificationManagerCompat.from(context).cancel(MessageService.XMapFriendRequestsSummaryId) }

        val notificationManager = NotificationManagerCompat.from(context)
        // The "FriendRequest" suffix keeps this id apart from a chat notification for the same
        // user. It matches the tag notificationShowUserDetails builds for both friend types, so
        // the avatar repost replaces this entry.
        notificationManager.notify((from + "FriendRequest").hashCode(), builder.build())
        notificationManager.notify(MessageService.XMapFriendRequestsSummaryId, bigGroupBuilder.build())
        val requiredButNotUsed = Completable.fromAction  {
            notificationShowUserDetails(notificationType, builder, from, logoUrl, null, context)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({},  { error -> onError(error) })
        println(requiredButNotUsed)
        // This broadcast is sent right after posting, before the asynchronous avatar step has
        // finished.
        context.sendBroadcast(Intent("receivedFriendRequests"))
    }

    /**
     * Writes the literal count 1 to preferences rather than adding to a stored value, then
     * broadcasts "incrimentFriendRequest".
     */
    private fun didFriendRequest(context: Context){
        Preference.setFriendRequestCount(context, 1)
        context.sendBroadcast(Intent("incrimentFriendRequest"))
    }

    private fun onError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * Runs on the io scheduler. It resolves an avatar, rebuilds the click intent for the
     * notification type, and reposts the given builder under the hash of the tag. That tag equals
     * the first post's id, so the earlier entry is replaced. An empty user name returns without
     * changes.
     */
    private fun notificationShowUserDetails(notificationType: Constants.NotificationType, notificationBuilder: NotificationCompat.Builder, userName: String, avatarUrl: String?, user: User?, context: Context){
        if(userName.isEmpty()) return

        var logoUrl = avatarUrl

        // Lookup order is: the explicit URL, then the User's logoUrl, then the contact row for the
        // user name.
        if(logoUrl.isNullOrEmpty())
            logoUrl = user?.logoUrl

        if(logoUrl.isNullOrEmpty()){
            // loadSync queries synchronously, which is one reason callers run this method off the
            // main thread.
            val thisUser= DBManager.Root.getInstance(context).contactDao.loadSync(userName)?.user
            logoUrl = thisUser?.logoUrl
        }

        val clickIntent = Intent(context, MainActivity::class.java)
        var notificationTag: String = userName

        // MISSED_CALLS uses a "MissedCall" suffix. Every other type, including MESSAGES, falls to
        // the chat branch with the plain user name as its tag.
        when (notificationType) {
            Constants.NotificationType.FRIEND_REQUEST -> {
                notificationTag = userName + "FriendRequest"
                clickIntent.action = "onShowFriendRequests"
                clickIntent.putExtra("from", userName)
            }
            Constants.NotificationType.ACCEPT_REQUEST -> {
                notificationTag = userName + "FriendRequest"
                clickIntent.action = "onShowFriendProfile"
                clickIntent.putExtra("from", userName)
            }
            Constants.NotificationType.MISSED_CALLS -> {
                notificationTag = userName + "MissedCall"
                clickIntent.action = "keyOpenCalls"
                clickIntent.putExtra("from", userName)
            }
            else -> {
                clickIntent.action = "keyOpenChat"
                clickIntent.putExtra("keyChatWith", userName)
                // Only the chat intent carries the logo URL as an extra.
                clickIntent.putExtra("keyLogoUrl", logoUrl)
            }
        }
        clickIntent.data = Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME))
        val contentIntent = PendingIntent.getActivity(context, 1, clickIntent, PendingIntent.FLAG_ONE_SHOT)
        notificationBuilder.setContentTitle(userName)
        notificationBuilder.setContentIntent(contentIntent)
        // This call blocks during the Glide load; a null result leaves the large icon unset.
        val logo: Bitmap? = getContactBitmap(logoUrl, context)
        if(logo != null) {
            notificationBuilder.setLargeIcon(logo)
        }
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.notify(notificationTag.hashCode(), notificationBuilder.build())
    }

    /**
     * A null or empty URL returns the default logo directly. Otherwise Glide's submit().get()
     * blocks the calling thread until the image arrives. Any exception or null bitmap also falls
     * back to the default circle.
     */
    fun getContactBitmap(avatarUrl: String?, context: Context): Bitmap? {
        if(avatarUrl.isNullOrEmpty())
            // With ratio 0.03 and a 100-pixel drawable, the border is 3 pixels and the bitmap is
            // 103 by 103.
            return vectorDrawableToCircleBitmap(R.drawable.default_user_logo_large, Color.WHITE, Color.LTGRAY, 0.03F, context)

        var bitmap: Bitmap? = null

        try {
            bitmap = Glide.with(context).asBitmap().load(avatarUrl).submit().get()
        } catch (ex: Exception) { }

        if (bitmap != null)
            return bitmapToRoundBitmap(bitmap)

        return vectorDrawableToCircleBitmap(R.drawable.default_user_logo_large, Color.WHITE, Color.LTGRAY, 0.03F, context)
    }

    /**
     * Draws a filled circle, then a stroked ring, then the drawable on top. It returns null when
     * the drawable cannot be loaded or any step throws.
     */
    private fun vectorDrawableToCircleBitmap(drawableId: Int, @ColorInt bgCircleColor: Int, @ColorInt strokeColor: Int, borderSizeRatio: Float, context: Context): Bitmap?
    {
        try {
            val drawable = ContextCompat.getDrawable(context, drawableId)

            if (drawable != null) {
                // The fill diameter uses the smaller intrinsic side, so a non-square drawable
                // still gets a round background.
                val circleDiameter = min(drawable.intrinsicWidth, drawable.intrinsicHeight).toFloat()
                // The border is the intrinsic height times the ratio, truncated: 100 * 0.03 gives
                // 3.
                val myBorderValue = (drawable.intrinsicHeight * borderSizeRatio).toInt()
                val bitmap = Bitmap.createBitmap(
                    drawable.intrinsicWidth + myBorderValue,
                    drawable.intrinsicHeight + myBorderValue,
                    Bitmap.Config.ARGB_8888
                )

                if (bitmap != null) {
                    val canvas = Canvas(bitmap)

                    // Draw a circle and fill it
                    val paint = Paint()
                    paint.style = Paint.Style.FILL
                    paint.color = bgCircleColor
                    paint.isAntiAlias = true
                    canvas.drawCircle(
                        canvas.width / 2f,
                        canvas.height / 2f,
                        circleDiameter / 2f,
                        paint
                    )

                    // Draw the border
                    paint.style = Paint.Style.STROKE
                    // A stroke is centred on its radius. For width 103 and border 3, the radius is
                    // 50 and the stroke spans 48.5 to 51.5, touching the bitmap edge.
                    paint.strokeWidth = myBorderValue.toFloat()
                    paint.color = strokeColor
                    canvas.drawCircle(
                        canvas.width / 2f,
                        canvas.height / 2f,
                        (canvas.width - myBorderValue) / 2f,
                        paint
                    )

                    // Draw the drawable inside the border
                    drawable.setBounds(
                        myBorderValue,
                        myBorderValue,
                        drawable.intrinsicWidth,
                        drawable.intrinsicHeight
                    )
                    drawable.draw(canvas)

                    return bitmap
                }
            }
        } catch (ignored: Exception) { }

        return null
    }

    /**
     * Null or blank input gives "", and a limit below 1 becomes 20. A trimmed string shorter than
     * the limit is returned as is; otherwise the result is a leading space, the first limit minus
     * one characters and appendStr. A string exactly as long as the limit is also cut.
     */
    private fun String?.strLeft(maxLength: Int,    appendStr: String): String {
        if(this.isNullOrEmpty())
            return ""
        val str = this.trim()
        if(str.isEmpty())
            return ""
        var realMaxLength: Int = maxLength
        if(realMaxLength < 1)
            realMaxLength = 20
        if(str.length < realMaxLength)
            return str
        else
        {
            var finalAppendStr = appendStr
            if(finalAppendStr.isEmpty())
                finalAppendStr = ""
            return " ${str.substring(0, realMaxLength - 1)}$finalAppendStr"
        }
    }

    /**
     * Copies the bitmap into a new ARGB bitmap of the same size, clipped to a circle around the
     * centre with half the smaller side as radius, so the corners stay transparent. A 200 by 100
     * input gives radius 50 at (100, 50). On any exception the input is returned unchanged.
     */
    private fun bitmapToRoundBitmap(_bitmap: Bitmap?): Bitmap? {
        if(_bitmap == null) return null
        var output: Bitmap = _bitmap
        try {
            val width = output.width
            val height = output.height
            val radius = (min(width, height) / 2).toFloat()

            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val path = Path()
            path.addCircle(
                (width / 2).toFloat(), (height / 2).toFloat(),
                radius, Path.Direction.CCW
            )

            val canvas = Canvas(output)
            canvas.clipPath(path)
            canvas.drawBitmap(_bitmap!!, 0f, 0f, null)
        } catch (ex: Exception) { output = _bitmap!! }
        return output
    }
}
