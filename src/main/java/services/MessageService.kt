/*
 * Runs a background Android service that keeps one Phoenix websocket open and moves chat data
 * between it and the local Room databases. Commands arrive as intent actions in onStartCommand.
 * onOpen joins a device channel for map traffic, a private "user:" channel and one "poi:" channel
 * per stored group chat. Each join's reply sends queued messages, asks the server for offline
 * messages and statuses, stores them, and sends statuses and acks back before live events are
 * subscribed. State shared across threads lives in the channel fields, groupMessageChannels,
 * askEvents and chattingWith. Many failures go through onFailure to restartSocket, which tears
 * everything down and reconnects after 3 seconds.
 */
package services

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.util.Log

import androidx.core.app.NotificationManagerCompat

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.mapbox.mapboxsdk.geometry.LatLngBounds

import contracts.database.RecentMessageDao

import core.MyArea

import entities.ChannelData
import entities.MessageJsonDeserializer
import entities.data.common.RecentMessage
import entities.data.map.PointMessageBeaming
import entities.data.message.Callback
import entities.data.message.IQMessage
import entities.data.message.IQResult
import entities.data.message.IQStatus
import entities.data.message.Payload
import entities.enums.Layout
import entities.enums.Status
import entities.room.databases.RootDatabase

import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import media.utils.MediaType
import media.utils.MediaUtils

import net.talrolor.xmap.R

import org.json.JSONObject
import org.phoenixframework.Message
import org.phoenixframework.channel.Channel
import org.phoenixframework.channel.ChannelState
import org.phoenixframework.channel.PhoenixChannelStateListener
import org.phoenixframework.socket.PhoenixSocketEventListener
import org.phoenixframework.socket.Socket

import utils.DBManager
import utils.Preference
import utils.RxHelper
import utils.Utils

class MessageService : Service(), PhoenixSocketEventListener, PhoenixChannelStateListener {

    /**
     * Read from Preference in each onOpen and kept for startGroupChat, which cannot join a group
     * channel while it is null.
     */
    private var accessToken: String? = null
    /**
     * Lowercased username or application id of the conversation on screen, mirrored into
     * Companion.chattingWith. Incoming messages for it are stored as READ and its unread count is
     * held at 0.
     */
    private var chattingWith: String? = null
    /**
     * The "device:<deviceId>" channel, joined on every socket open whether or not a user is logged
     * in; it carries map-region requests out and map activity in.
     */
    private var deviceChannel: Channel? = null
    /**
     * Held until a registration push succeeds, then nulled, so a failed or premature attempt is
     * retried on the next private-channel join or the next "registerFCMToken" action.
     */
    private var fcmToken: String? = null
    /**
     * Last map-region request with no success reply yet; joinDeviceChannelSuccess resends it and
     * sendMapRegionSuccess clears it.
     */
    private var mapRegionPayload: String? = null
    /**
     * The "user:<username>" channel; besides private messages it carries read receipts, token
     * registration and every paid-session request.
     */
    internal var privateMessageChannel: Channel? = null
    private var socket: Socket? = null
    private var username: String? = null

    /**
     * Event names passed to pushRequest and on; eventPrivateIq and eventIq hold the same string,
     * so both subscribe to and send the same event.
     */
    private val eventMessage = "message"
    internal val eventStatus = "message_status"
    internal val eventAck = "message_ack"
    private val eventPrivateIq = "iq"
    private val eventIq = "iq"

    /**
     * Appears in the socket query, the device topic, the private join's "resource" field, and in
     * the "username/deviceId" sender form that marks a message as sent from this device.
     */
    private var deviceId = MyArea.applicationDeviceId()

    /**
     * Keyed by topic, e.g. "poi:42". Each ChannelData holds the channel and a one-shot
     * disableNotification flag that onIQSuccess consumes; stopSocket empties the map so the next
     * open rebuilds it.
     */
    private var groupMessageChannels = ConcurrentHashMap<String, ChannelData>()
    /**
     * Maps an ack payload such as {"id":"s1"} to the topic it belongs to; filled when a status ack
     * cannot be delivered and replayed by joinPrivateChannelSuccess for the matching topic, which
     * removes each entry once its push succeeds.
     */
    private var askEvents = ConcurrentHashMap<String, String>()

    /**
     * Created on the thread that builds the service and used only to delay reconnects.
     */
    private val handler = Handler()

    /**
     * A single instance, so removeCallbacks can cancel a reconnect that is already scheduled.
     */
    private val runnable = Runnable { startSocket() }

    /**
     * Holds the Rx work started here, including timers that delete status rows; disposed in
     * onDestroy.
     */
    private val disposables = CompositeDisposable()
    /**
     * Lock that makes restartSocket's remove-then-post a single step, so concurrent callers leave
     * exactly one reconnect scheduled.
     */
    private val any = Any()

    /**
     * Lazily reads and lowercases the stored username; the "restartSocket" action resets the
     * cache, so a changed login is picked up on reconnect. All sender comparisons in this class
     * use this lowercase form.
     */
    private fun getUsername(): String? {
        if (username == null) {
            username = Preference.getUsername(this)?.toLowerCase(Locale.ROOT)
        }
        return username
    }

    /**
     * Dispatches on the intent action; a null intent or unknown action does nothing. START_STICKY
     * asks the system to recreate the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "sentMapRegion" -> {
                // A missing extra gives null, and sendMapRegion then sends nothing.
                val bounds = intent.getParcelableExtra<LatLngBounds>("bounds")
                sendMapRegion(bounds)
            }
            "startSocket" -> {
                // The chat partner is lowercased so it matches the keys built from sender names in
                // onIQSuccess and onReceiveMessageSuccess.
                chattingWith = intent.getStringExtra("chatWith")?.toLowerCase(Locale.ROOT)
                Companion.chattingWith = chattingWith
                // Only connects when no socket exists; a pending delayed restart is cancelled
                // first, otherwise the runnable would later replace this socket with a second one.
                if (socket == null) {
                    handler.removeCallbacks(runnable)
                    startSocket()
                }
            }
            "startGroupChat" -> {
                startGroupChat(intent.getStringExtra("applicationId"))
            }
            "stopSocket" -> {
                stopSocket()
            }
            "sentPrivateMessage" -> {
                // Goes to the private channel; if that is null, sentMessage records the message's
                // database as pending and restarts the socket.
                val message: entities.data.message.Message? = intent.getParcelableExtra("message")
                sentMessage(message, privateMessageChannel, true)
            }
            "registerFCMToken" -> {
                fcmToken = intent.getStringExtra("token")
                registerFCMToken()
            }
            "restartSocket" -> {
                // Clearing the cached username and open conversation makes the next onOpen read
                // the login from Preference again.
                username = null
                chattingWith = null
                Companion.chattingWith = null
                restartSocket()
            }
            "joinGroupChats" -> {
                // Joins every stored group chat with disableNotification true, so the first
                // offline batch for a group with no recent-message row is counted as 0 unread.
                val accessToken = intent.getStringExtra("accessToken")
                if (accessToken != null) {
                    joinGroupChannels(accessToken)
                }
            }
            "chargeRequest" -> {
                // A missing price extra becomes 0.0.
                chargeRequest(intent.getStringExtra("username"), intent.getDoubleExtra("pricePerMinute", 0.0))
            }
            "groupChatNextPage" -> {
                // Runs the page request on a new thread instead of the main thread, together with
                // its database instance checks.
                Thread {
                    val applicationId = intent.getStringExtra("applicationId")
                    // A missing bound reads as 0, which groupChatNextPage treats as "not set".
                    val before = intent.getLongExtra("before", 0)
                    val after = intent.getLongExtra("after", 0)
                    groupChatNextPage(applicationId, before, after)
                }.start()
            }
            "sentGroupMessage" -> {
                val message: entities.data.message.Message? = intent.getParcelableExtra("message")
                // Group messages are addressed by application id, so the channel topic is "poi:"
                // plus message.to.
                val channel = getChannel("poi:${message?.to}")
                sentMessage(message, channel, false)
            }
            "removeGroupChat" -> {
                removeGroupChat(intent.getStringExtra("applicationId"))
            }
            "chargeAccept" -> {
                val message: entities.data.message.Message? = intent.getParcelableExtra("message")
                chargeAccept(message)
            }
            "startPrivateChat" -> {
                // Opening a private chat marks its received messages read and cancels that user's
                // notification.
                chattingWith = intent.getStringExtra("username")?.toLowerCase(Locale.ROOT)
                Companion.chattingWith = chattingWith
                markMessagesAsRead(chattingWith)
                removeNotification(chattingWith)
            }
            "chargeCancel" -> {
                chargeCancel(
                        intent.getStringExtra("from"),
                        intent.getStringExtra("to"),
                        intent.getStringExtra("session_id")
                )
            }
            "stopGroupChat" -> {
                // Clearing chattingWith makes later messages for that conversation count as unread
                // again; stopPrivateChat below does the same.
                chattingWith = null
                Companion.chattingWith = null
            }
            "chargeReject" -> {
                val message: entities.data.message.Message? = intent.getParcelableExtra("message")
                chargeReject(message)
            }
            "chargeInfo" -> {
                chargeInfo()
            }
            "chargeStop" -> {
                chargeStop(
                    intent.getStringExtra("from"),
                    intent.getStringExtra("to"),
                    intent.getStringExtra("session_id")
                )
            }
            "stopPrivateChat" -> {
                chattingWith = null
                Companion.chattingWith = null
            }
        }
        // START_STICKY keeps the service running until stopped.
        return START_STICKY
    }

    /**
     * Builds the offline-events cursor: limit is always 100 and before/after are added only when
     * positive, e.g. before=5000, after=0 gives {"limit":100,"before":5000}. Timeout 10 picks the
     * loading variant of the status row.
     */
    private fun groupChatNextPage(applicationId: String?, before: Long, after: Long) {
        val arguments = mutableMapOf("limit" to 100L)

        if (before > 0) arguments["before"] = before
        if (after > 0) arguments["after"] = after

        applicationId?.let {
            updateGroupMessageStatus("loading", R.string.load_more, it, 10)
        }

        // With no joined channel for the group, the request throws inside
        // requestOfflineMessagesAndStatuses, which shows a no-network row instead.
        requestOfflineMessagesAndStatuses(applicationId, getChannel("poi:$applicationId"), arguments)
    }

    /**
     * Only started through intents; binding is not offered.
     */
    override fun onBind(intent: Intent?): Binder? {
        return null
    }

    /**
     * Disposes Rx work first so pending row deletions stop, then removes the scheduled reconnect
     * so none fires after teardown, then leaves channels and disconnects.
     */
    override fun onDestroy() {
        Log.i(tag, "onDestroy")
        disposables.dispose()
        handler.removeCallbacks(runnable)
        stopSocket()
        super.onDestroy()
    }

    /**
     * Socket callbacks come back to this service through the registered listener; connect runs
     * asynchronously and the channels are joined in onOpen.
     */
    private fun startSocket() {
        Log.i(tag, "Starting socket")

        // The query carries this device's id and the application package name.
        val socketUrl = "wss://realtime.example/socket/websocket?deviceId=$deviceId&bundleId=${MyArea.applicationPackageName}"

        val socket = Socket(endpointUri = socketUrl)
        socket.registerEventListener(this)
        socket.connect()
        this.socket = socket
    }

    /**
     * Without a stored access token only the device channel is joined; the private channel and
     * group channels also need a username.
     */
    override fun onOpen(socket: Socket) {
        Log.i(tag, "Socket started success")

        // Join device channel
        deviceChannel = socket.channel("device:$deviceId").also {
            val json = JSONObject(mapOf("deviceId" to deviceId)).toString()

            // Only a success handler is given; a failed device join is not handled here.
            it.join(json, ::joinDeviceChannelSuccess)
        }

        val accessToken = Preference.getAccessToken(this)
        this.accessToken = accessToken

        if (accessToken == null) {
            Log.i(tag, "Access token is null")
            return
        }

        // Join private channel
        val username = getUsername()
        if (username != null) {
            Log.i(tag, "Joining private channel username=$username")
            privateMessageChannel = socket.channel("user:$username").also {
                // The join body carries the access token and this device id as the resource.
                val json = JSONObject(mapOf("token" to accessToken, "resource" to deviceId)).toString()

                it.join(json, ::joinPrivateChannelSuccess) { message, error ->
                    error?.printStackTrace()
                    Log.i(tag, "Join private channel failure ${message?.reason} ${message?.payload}")
                }
            }

            // Stored group chats are rejoined with notifications enabled (disableNotification
            // false).
            Preference.getGroupChats(this).forEach {
                joinGroupChannel(socket, accessToken, it.key, false)
            }
        } else {
            Log.i(tag, "User name is null")
        }
    }

    /**
     * Registers this service as the channel's state listener, so joining, joined, closing, closed
     * and error states each write a short status row into the group's database.
     */
    private fun joinGroupChannel(socket: Socket, accessToken: String, applicationId: String, disableNotification: Boolean) {
        val topic = "poi:$applicationId"
        try {
            val channel = socket.channel(topic)
            channel.registerStateListener(this)

            val payload = mapOf("token" to accessToken)
            // Gson turns the map into {"token":"..."}.
            val json = Gson().toJson(payload)

            // Stored before joining, as the join's reply (on the socket's thread) looks the channel
            // up. An exception takes the map entry out again and does not restart the socket.
            groupMessageChannels[topic] = ChannelData(channel, disableNotification)

            channel.join(json, ::joinGroupChannelSuccess)
        } catch (exception: Exception) {
            groupMessageChannels.remove(topic)
            justFailure(exception)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun getChannel(topic: String?): Channel? {
        if (privateMessageChannel?.topic == topic) {
            return privateMessageChannel
        }
        return (groupMessageChannels as Map<String?, ChannelData>)[topic]?.channel
    }

    /**
     * Marks the group as the open conversation. If it has no channel it joins one, or restarts the
     * socket when there is none; if a channel exists its current state is replayed into the state
     * handlers so a status row appears, while JOINED and other states show nothing.
     */
    private fun startGroupChat(applicationId: String?) {
        chattingWith = applicationId
        Companion.chattingWith = applicationId

        val channel = getChannel("poi:$applicationId")

        if (channel == null) {
            val socket = socket
            if (socket == null) {
                restartSocket()
                return
            }
            val token = accessToken
            // Without an access token or application id the group stays unjoined until the next
            // socket open.
            if (token == null || applicationId == null) {
                return
            }
            joinGroupChannel(socket, token, applicationId, false)
        } else {
            when (channel.state) {
                ChannelState.CLOSING -> onClosing(channel)
                ChannelState.CLOSED -> onClosed(channel)
                ChannelState.ERROR -> onError(channel, null)
                ChannelState.JOINING -> onJoining(channel)
                else -> {
                }
            }
        }
    }

    /**
     * Resends a map region that was requested before this channel joined, then routes iq events on
     * the device channel to onMapActivity.
     */
    private fun joinDeviceChannelSuccess(message: Message?) {
        Log.i(tag, "Device channel result=${message?.payload}")
        val region = mapRegionPayload

        if (region != null) sendMapRegion(region)

        deviceChannel?.on(
                eventIq,
                ::onMapActivity,
                ::onFailure
        )
    }

    /**
     * Handles two payload shapes and broadcasts one "blip" intent per point; an exception stops
     * the whole payload, and points already broadcast stay sent.
     */
    private fun onMapActivity(message: Message?) {
        message?.payload?.let {
            try {
                val mapActivityJson = JSONObject(it)

                if (mapActivityJson.has("map_activity")) {
                    val mapActivities = mapActivityJson.getJSONArray("map_activity")

                    for (mapActivityIndex in 0 until mapActivities.length()) {
                        val mapActivityJsonObject = mapActivities.getJSONObject(mapActivityIndex)

                        // Only pairs are used; index 1 is passed as the second PointMessageBeaming
                        // argument and index 0 as the third, e.g. [13.4, 52.5] becomes (id, 52.5,
                        // 13.4), the same order as lat then lon in the event_activity branch.
                        val coordinates = mapActivityJsonObject.getJSONArray("coordinates")

                        if (coordinates.length() == 2) {
                            val intent = Intent("blip")

                            intent.putExtra("beaming_point", PointMessageBeaming(
                                    mapActivityJsonObject.getJSONObject("properties").getString("id"),
                                    coordinates.getDouble(1),
                                    coordinates.getDouble(0)
                            ))

                            sendBroadcast(intent)

                            Log.i(tag, "Sending beam")
                        }
                    }
                } else if (mapActivityJson.has("event_activity")) {
                    // Each beam supplies its id, lat and lon in properties, and its kind is added
                    // to the intent.
                    val eventActivity = mapActivityJson.getJSONObject("event_activity")
                    val beams = eventActivity.getJSONArray("beam")

                    for (beamIndex in 0 until beams.length()) {
                        val beamObj = beams.getJSONObject(beamIndex)
                        val kind = beamObj.getString("kind")

                        val properties = beamObj.getJSONObject("properties")

                        val id = properties.getString("id")
                        val lat = properties.getDouble("lat")
                        val lon = properties.getDouble("lon")

                        val intent = Intent("blip")

                        intent.putExtra("kind", kind)

                        intent.putExtra("beaming_point", PointMessageBeaming(
                                id,
                                lat,
                                lon
                        ))

                        sendBroadcast(intent)

                        Log.i(tag, "Sending beam")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs after the private join: it subscribes to friend requests, replays acks that failed
     * earlier, resends queued messages, retries read receipts, requests offline data and registers
     * the push token, in that order.
     */
    private fun joinPrivateChannelSuccess(message: Message?) {
        Log.i(tag, "Join private channel success: ${message?.topic}")

        val username = message?.topic?.replace("poi:", "")

        val channel = getChannel(message?.topic)

        channel?.on("friend_request", ::friendRequestSuccess, ::friendRequestFailure)

        try {
            // Replays only acks recorded for this topic; each entry is removed when its push
            // succeeds, so a failed replay stays for the next join.
            askEvents.forEach { askEvent ->
                if (askEvent.value == message?.topic && channel != null) {
                    channel.pushRequest(eventAck, askEvent.key, null, { askEvents.remove(askEvent.key) })
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Sends messages queued in databases whose recorded topic is this channel's topic.
        sentPendingMessages(channel)

        // Null retries read receipts for every database on the pending-statuses list.
        markMessagesAsRead(null)

        requestOfflineMessagesAndStatuses(
                username,
                channel,
                emptyMap()
        )

        Log.i(tag, "FCM Place 2")
        registerFCMToken()
    }

    /**
     * Requests the group's history after the newest known server sequence, e.g. a stored sequence
     * of 812 gives {"limit":100,"after":812}. Without one the cursor has only the limit.
     */
    private fun joinGroupChannelSuccess(message: Message?) {
        Log.i(tag, "Join group channel success: ${message?.topic}")

        message?.let {
            it.topic?.let { topic ->
                val arguments = mutableMapOf("limit" to 100L)

                val databaseName = topic.replace("poi:", "")

                val database = DBManager.Message.getInstance(applicationContext, databaseName)
                // The database is opened just for this read and closed again unless DBManager
                // reports an instance for it.
                val lastMessage = database.messageDao.syncLast(Layout.ADDITIONAL)
                if (!DBManager.Message.hasDbInstance(databaseName)) {
                    database.close()
                }

                Log.i(tag, "Found last message. Text is ${lastMessage?.text} ")

                val sequence = lastMessage?.sequence ?: 0L

                if (sequence > 0L) arguments["after"] = sequence

                // If no channel is found, no pending entry matches a null topic and the offline
                // request fails into the no-network row.
                getChannel(topic).apply {
                    sentPendingMessages(this)
                    requestOfflineMessagesAndStatuses(databaseName, this, arguments)
                }
            }
        }
    }

    /**
     * Socket closing and closed events only log; reconnecting is driven by onFailure.
     */
    override fun onClosing(socket: Socket, code: Int?, reason: String?) {
        Log.i(tag, "onClosing code: $code, reason: $reason")
    }

    override fun onClosed(socket: Socket, code: Int?, reason: String?) {
        Log.i(tag, "onClosed code: $code, reason: $reason")
    }

    /**
     * Any socket failure tears down and schedules a reconnect.
     */
    override fun onFailure(socket: Socket, t: Throwable?) {
        Log.i(tag, "onFailure $t")
        restartSocket()
    }

    /**
     * Raw socket text is ignored; traffic arrives through channel callbacks.
     */
    override fun onMessage(socket: Socket, text: String?) {
    }

    /**
     * Stops at once, then posts a reconnect 3000 ms later. Removing the previous post first
     * collapses a burst of failures, e.g. calls at 0 s and 1 s give one start at 4 s.
     */
    private fun restartSocket() {
        val id = Thread.currentThread().id
        Log.i(tag, "Restart socket ThreadId=$id")
        stopSocket()
        synchronized(any) {
            handler.removeCallbacks(runnable)
            handler.postDelayed(runnable, 3000)
        }
    }

    /**
     * Leaves every channel; an exception from one leave is logged and skips the remaining leaves.
     */
    private fun stopSocket() {
        Log.i(tag, "Stop socket")

        try {
            deviceChannel?.leave()
            privateMessageChannel?.leave()

            groupMessageChannels.forEach {
               it.value.channel?.leave()
            }
        } catch (exception: Exception) {
            Log.i(tag, "Leaving channel error $exception")
        }

        // The group map is emptied even when leaving failed, so the next onOpen starts from
        // scratch.
        groupMessageChannels.clear()
        // The listener is unregistered before disconnecting, so callbacks from this socket's
        // shutdown no longer reach this service; 1000 is the WebSocket normal-closure code.
        socket?.unregisterEventListener(this)
        socket?.disconnect(1000)
        socket = null
    }

    private fun sentMessage(message: entities.data.message.Message?, channel: Channel?, isPrivateMessage: Boolean) {
        message?.let {
            val json = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(message)

            Log.i(tag, "Sending message $json")

            try {
                if (channel == null || channel.state == ChannelState.ERROR) {
                    onSendMessageFailure(channel?.topic, message.to, isPrivateMessage)
                    return
                }

                channel.pushRequest(
                        eventMessage,
                        json,
                        null,
                        { onSendMessageSuccess(it, message.to) },
                        { response, error ->
                            Log.i(tag, "Send message error=$error")
                            onSendMessageFailure(response?.topic, message.to, isPrivateMessage)
                        }
                )
            } catch (exception: Exception) {
                onSendMessageFailure(channel?.topic, message.to, isPrivateMessage)
            }
        }
    }

    /**
     * Reads response.id from the reply. On a private topic only the status becomes SENT; on a
     * group topic the server sequence is stored too, which joinGroupChannelSuccess can later use
     * as its "after" cursor.
     */
    private fun onSendMessageSuccess(iq: Message?, databaseName: String) {
        try {
            Log.i(tag, "Message was successfully sent. Payload=${iq?.payload}")

            if (iq == null) {
                return
            }

            val response = JSONObject(iq.payload).getJSONObject("response")

            val id = response.getString("id")

            if (iq.topic.startsWith("user:")) {
                // For private messages the database name is the recipient taken from message.to.
                val dao = DBManager.Message.getInstance(
                        applicationContext,
                        databaseName
                ).messageDao

                dao.update(id, Status.SENT)
            } else {
                val sequence = response.getLong("sequence")

                val dao = DBManager.Message.getInstance(
                        applicationContext,
                        databaseName
                ).messageDao

                val result = dao.update(id, Status.SENT, sequence)

                Log.i(tag, "Update my message. sequence=$sequence, result=$result")
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Records database-to-topic so sentPendingMessages can find it after the channel rejoins. With
     * no topic it is derived, e.g. a private message to "bob" while logged in as "alice" gives
     * bob→"user:alice", and group "42" gives 42→"poi:42".
     */
    private fun onSendMessageFailure(topic: String?, database: String, isPrivateMessage: Boolean) {
        val detectedTopic = topic ?: if (isPrivateMessage) "user:${getUsername()}" else "poi:$database"

        Log.i(tag, "Detected topic=$detectedTopic")

        val current = Preference.getPendingMessageDatabases(this)

        current[database] = detectedTopic

        Preference.setPendingMessageDatabases(this, current)

        restartSocket()
    }

    /**
     * For each pending database bound to this channel's topic, resends its PENDING sender messages
     * that have no media; media messages are left out here. A database with nothing to send is
     * dropped from the list, otherwise it stays until a later pass finds it empty.
     */
    private fun sentPendingMessages(channel: Channel?) {
        val pendingMessageDatabases = Preference.getPendingMessageDatabases(this)

        pendingMessageDatabases.filter {
            it.value == (channel?.topic)
        }.forEach { pending ->
            Log.i(tag, "Sent pending messages for ${pending.key}")

            val database = DBManager.Message.getDatabase(applicationContext, pending.key)

            val pendingMessages = database.messageDao.load(Status.PENDING, Layout.SENDER).filter {
                MediaUtils.checkMessageMediaType(it) == MediaType.NONE
            }

            if (pendingMessages.isEmpty()) {
                pendingMessageDatabases.remove(pending.key)
                Preference.setPendingMessageDatabases(this, pendingMessageDatabases)
            }

            pendingMessages.forEach {
                // The private flag comes from the recorded topic, so a failed resend is queued
                // under the same topic again.
                sentMessage(it, channel, pending.value.startsWith("user:"))
            }
        }
    }

    /**
     * The pending-statuses list holds databases whose read receipts the server has not confirmed.
     * Null retries all of them; a name is added once, without duplicates, and then sent.
     */
    private fun markMessagesAsRead(databaseName: String?) {
        Log.i(tag, "Mark messages as read $databaseName")

        val cache = Preference.getPendingStatusesDatabases(this)

        if (databaseName == null) {
            getUsername()?.let { username ->
                cache.forEach {
                    markAsReadStart(it, username)
                }
            }
        } else {
            if (!cache.contains(databaseName)) {
                cache
                        .toMutableList()
                        .apply {
                            add(databaseName)
                        }.also {
                            Preference.setPendingStatusesDatabases(this, it.toTypedArray())
                        }
            }

            getUsername()?.let { username ->
                markAsReadStart(databaseName, username)
            }
        }
    }

    /**
     * Runs inside a Completable composed with RxHelper's transformer. It loads ids of RECEIVED
     * recipient messages and sends them in one message_status push, e.g. ids a and b become
     * "statuses" mapping each to Status.READ.
     */
    private fun markAsReadStart(databaseName: String, from: String) {
        val disposable = Completable
                .fromAction {
                    val messageDao = DBManager.Message.getInstance(applicationContext, databaseName).messageDao
                    val ids = messageDao.load(Status.RECEIVED, Layout.RECIPIENT).map { it.id }

                    // Nothing left unread, so the database no longer needs a receipt.
                    if (ids.isEmpty()) {
                        removePendingStatusDatabase(databaseName)
                        return@fromAction
                    }

                    // Messages are marked READ locally once the server has been told. If the push
                    // fails, the database stays listed and is retried, and that retry finds the
                    // messages still RECEIVED.

                    val payload = Gson().toJson(mapOf(
                            "id" to UUID.randomUUID().toString(),
                            "to" to databaseName,
                            "from" to from,
                            "statuses" to ids.associateWith { Status.READ }
                    ))

                    val channel = privateMessageChannel
                    if (channel == null) {
                        // No private channel means a reconnect; the database stays listed and is
                        // retried after the next private join.
                        onFailure(Throwable("Private message channel is null"))
                        return@fromAction
                    }

                    channel.pushRequest(
                            eventStatus,
                            payload,
                            null,
                            {
                                messageDao.update(Status.READ, ids)
                                removePendingStatusDatabase(databaseName)
                            },
                            { _, error -> onFailure(error) }
                    )
                }.compose(RxHelper().completableTransformer())
                .subscribe({}, ::justFailure)

        disposables.add(disposable)
    }

    /**
     * Removes one occurrence of the name from the stored list and writes the rest back.
     */
    internal fun removePendingStatusDatabase(databaseName: String) {
        Preference.getPendingStatusesDatabases(this).toMutableList().apply {
            remove(databaseName)
        }.also {
            Preference.setPendingStatusesDatabases(this, it.toTypedArray())
        }
    }

    /**
     * Sends {"id":<random>,"offline_events":<cursor>,"type":"get"} on the given channel. A null
     * channel throws on the !! and, like any push exception, shows a no-network row for
     * applicationId instead.
     */
    private fun requestOfflineMessagesAndStatuses(applicationId: String?, channel: Channel?, arguments: Map<String, Any>) {
        Log.i(tag, "Request offline messages and statuses for ${channel?.topic}")

        val payload = mutableMapOf<String, Any>().apply {
            put("id", UUID.randomUUID().toString())
            put("offline_events", arguments)
            put("type", "get")
        }.let {
            Gson().toJson(it)
        }

        Log.i(tag, "Request offline messages and statuses for ${channel?.topic} payload=$payload")

        try {
            channel!!.pushRequest(
                    eventIq,
                    payload,
                    null,
                    ::onIQSuccess,
                    ::onIQFailure
            )
        } catch (e: Exception) {
            updateLoadingMessage(applicationId, e, R.string.no_network_connection)
        }
    }

    /**
     * For a group topic such as "poi:42" the row goes to database "42"; a private topic is passed
     * on unchanged. Every IQ failure ends in a reconnect.
     */
    private fun onIQFailure(iq: Message?, error: Throwable?) {
        val databaseName = iq?.topic?.replace("poi:", "")
        if (databaseName != null) {
            updateLoadingMessage(databaseName, error, R.string.no_network_connection)
        }
        onFailure(iq, error)
    }

    /**
     * Writes a temporary ADDITIONAL row into an open conversation and deletes it 3 seconds later;
     * conversations DBManager holds no instance for are skipped. The error argument is not used.
     */
    private fun updateLoadingMessage(databaseName: String?, error: Throwable?, messageId: Int) {
        if (databaseName == null) {
            return
        }

        if (!DBManager.Message.hasDbInstance(databaseName)) {
            return
        }

        // Uses Long.MIN_VALUE timestamps and the same fixed id as the row updateGroupMessageStatus
        // writes for a 10-second timeout.
        val loadingMessage = entities.data.message.Message(
                "bae89401-e6f2-4ce9-9613-5a5cda2870f4",
                getString(messageId),
                "me",
                "me",
                null,
                Long.MIN_VALUE,
                Long.MIN_VALUE,
                Layout.ADDITIONAL
        )

        val database = DBManager.Message.getInstance(this, databaseName)
        val messageDao = database.messageDao

        val insertDisposable = messageDao.asyncInsert(loadingMessage)
                .compose(RxHelper().singleTransformer())
                .subscribe({ }, { })

        disposables.add(insertDisposable)

        // The loading message is removed again after a short delay
        val deleteDisposable = Completable
                .timer(3, TimeUnit.SECONDS, Schedulers.io())
                .subscribe({
                    if (database.isOpen) {
                        messageDao.delete(loadingMessage)
                    }
                }, ::justFailure)

        disposables.add(deleteDisposable)
    }

    /**
     * Parses the offline reply twice, once for statuses and once for messages; a parse failure in
     * one gives an empty result without stopping the other. Statuses are applied per conversation,
     * messages are stored in timestamp-ordered chunks of 100 with recent-message updates and, for
     * private topics, delivery statuses are sent back. Live events are subscribed at the end.
     */
    private fun onIQSuccess(iq: Message?) {
        if (iq == null) {
            return
        }

        // The channel that answered; status acks and delivery statuses go back on it.
        val channel = getChannel(iq.topic)

        Log.i(tag, "Request offline messages and statuses for ${iq.topic} success")

        val payload = iq.payload

        if (payload == null) {
            Log.i(tag, "Payload for ${iq.topic} is null")
            return
        }

        Log.i(tag, "Payload=${iq.payload}")

        fun onStatusesSent(response: Message?, ids: List<String>, statusChannel: Channel) {
            Log.i(tag, "Statuses for ${ids.size} messages were sent to ${statusChannel.topic}: ${response?.payload}")
        }

        // Offline statuses grouped by the conversation they belong to
        val statusesGroup: Map<String, List<Pair<String, IQStatus>>> = try {
            // Keeps only "events" entries whose "event" is "message_status" and deserializes each
            // as IQStatus.
            val adapter = JsonDeserializer<Array<IQStatus>> { json, _, context ->
                json.asJsonObject.getAsJsonArray("events")
                        .filter { it.asJsonObject.get("event")?.asString == "message_status" }
                        .map { context.deserialize<IQStatus>(it, IQStatus::class.java) }
                        .toTypedArray()
            }

            val statuses: Array<IQStatus>? = GsonBuilder()
                    .registerTypeAdapter(Array<IQStatus>::class.java, adapter)
                    .create()
                    .fromJson(payload, Array<IQStatus>::class.java)

            statuses
                    ?.filter { it.event == eventStatus }
                    ?.map { it.payload.from.substringBefore("/").toLowerCase(Locale.ROOT) to it }
                    ?.groupBy { it.first }
                    ?: emptyMap()
        } catch (exception: Exception) {
            exception.printStackTrace()

            Log.i(tag, exception.toString())

            emptyMap()
        }

        val isPrivateResponse = iq.topic.startsWith("user:")

        // Offline messages grouped by the conversation they belong to
        val messagesGroup: Pair<IQResult, Map<String, List<Pair<String, IQMessage>>>> = try {
            // A missing or null has_more reads as false, and a missing events array as an empty
            // list.
            val adapter = JsonDeserializer<IQResult> { json, _, context ->
                val root = json.asJsonObject
                val hasMore = root.get("has_more")?.takeIf { !it.isJsonNull }?.asBoolean ?: false
                val events = root.getAsJsonArray("events")
                        ?.filter { it.asJsonObject.get("event")?.asString == "message" }
                        ?.map { context.deserialize<IQMessage>(it, IQMessage::class.java) }
                        ?: emptyList()
                IQResult(hasMore, events)
            }

            val result: IQResult = GsonBuilder()
                    .registerTypeAdapter(IQResult::class.java, adapter)
                    .create().fromJson(payload, IQResult::class.java)

            val iqMessages = result.events

            // Group messages are stored per group, so every event's "to" is set to the group id
            // taken from the topic.
            if (!isPrivateResponse) {
                val databaseName = iq.topic.replace("poi:", "")
                iqMessages.forEach {
                    it.payload.to = databaseName
                }
            }

            // Private messages are keyed by lowercased sender and group messages by group id; each
            // key becomes one database below.
            val messages = iqMessages
                    .filter { it.event == eventMessage }
                    .map {
                        if (isPrivateResponse)
                            it.payload.from.substringBefore("/").toLowerCase(Locale.ROOT) to it
                        else
                            it.payload.to to it
                    }
                    .groupBy { it.first }

            result to messages
        } catch (exception: Exception) {
            exception.printStackTrace()

            Log.i(tag, exception.toString())

            IQResult(false, emptyList()) to emptyMap()
        }

        // Statuses are applied oldest first, so a later status for the same message overwrites an
        // earlier one.
        for (entry in statusesGroup) {
            val database = DBManager.Message.getInstance(applicationContext, entry.key)
            val messageDao = database.messageDao

            for (pair in entry.value.sortedBy { it.second.timestamp }) {
                val iqStatus = pair.second

                // Accepts either one status or a map, e.g. id "s1" with status "read" and no map
                // becomes {"s1":"read"}; an entry with neither is logged and skipped.
                val statuses: Map<String, String> = if (iqStatus.payload.statuses == null) {
                    if (iqStatus.payload.status == null) {
                        Log.i(tag, "Unexpected behaviour id=${iqStatus.payload.id} json=$payload")
                        continue
                    }
                    mapOf(iqStatus.payload.id to iqStatus.payload.status!!)
                } else {
                    iqStatus.payload.statuses!!
                }

                Log.i(tag, "Updating ${iqStatus.payload.statuses?.size} statuses for {${entry.key} / ${iqStatus.timestamp}}")

                // Updates the rows and then acks the status batch id on the channel.
                statusesMainJob(messageDao, statuses, iqStatus.payload.id, channel)
            }

            if (!DBManager.Message.hasDbInstance(entry.key)) {
                database.close()
            }
        }

        // Lazy, so the root database is opened only when at least one message group exists.
        val rootDatabase: RootDatabase by lazy { DBManager.Root.getInstance(applicationContext) }
        val recentMessageDao: RecentMessageDao by lazy { rootDatabase.recentMessageDao }

        val hasMore = messagesGroup.first.hasMore

        for (item in messagesGroup.second) {
            val applicationId = item.key
            val database = DBManager.Message.getInstance(applicationContext, applicationId)
            val dao = database.messageDao
            val hasDbInstance = DBManager.Message.hasDbInstance(applicationId)
            // Private messages start READ when the conversation is open and its database instance
            // exists, otherwise RECEIVED; group messages start SENT.
            val initialStatus =
                    if (isPrivateResponse)
                        if (hasDbInstance && applicationId == chattingWith) Status.READ else Status.RECEIVED
                    else
                        Status.SENT

            var endOfChainMessage: entities.data.message.Message? = null

            // For a group page, the oldest message is flagged endOfChain when the server reports
            // more, and the existing endOfChain row for that timestamp is looked up to be cleared
            // after the insert.
            if (!isPrivateResponse) {
                val oldestMessage = item.value.minByOrNull { it.second.payload.timestamp }

                if (oldestMessage != null) {
                    if (hasMore) {
                        oldestMessage.second.payload.endOfChain = true
                        Log.i(tag, "New endOfChain marked")
                    }

                    endOfChainMessage = dao.findEndOfChain(true, oldestMessage.second.payload.timestamp)

                    Log.i(tag, "Previous endOfChain message text=${endOfChainMessage?.text}")
                }
            }

            // Chunks of 100 in timestamp order, e.g. 250 messages give 100, 100 and 50, each with
            // its own insert, recent-message update and status push.
            for (chunk in item.value.sortedBy { it.second.payload.timestamp }.chunked(100)) {
                chunk.forEach {
                    val message = it.second.payload
                    // Layout follows whether the sender, without resource and lowercased, is the
                    // current user.
                    message.layout =
                            if (getUsername() == message.from.substringBefore("/").toLowerCase(Locale.ROOT))
                                Layout.SENDER else Layout.RECIPIENT
                    message.status = initialStatus

                    // Typed messages carrying chargeInfo but no text are stored with empty text.
                    if (!message.type.isNullOrEmpty() && message.chargeInfo != null && message.text == null) {
                        message.text = ""
                    }
                }

                // Read before inserting, so the branch below can tell a newer chunk from an older
                // history page.
                val lastMessage: entities.data.message.Message? =
                        if (!isPrivateResponse) dao.syncLast(Layout.ADDITIONAL) else null

                val messages = chunk.map { it.second.payload }

                Log.i(tag, "inserting records size = " + messages.size)
                val insertResult = dao.syncInsert(messages)
                Log.i(tag, "insertResult " + insertResult.size)

                // Once rows went in, the previous endOfChain marker is cleared and a
                // no-more-messages row is shown.
                if (insertResult.isNotEmpty() && !isPrivateResponse && endOfChainMessage != null) {
                    Log.i(tag, "update previous endOfChainMessage")

                    endOfChainMessage.endOfChain = false
                    val update = dao.update(endOfChainMessage)

                    updateLoadingMessage(applicationId, null, R.string.no_more_messages)

                    Log.i(tag, "update previous endOfChainMessage result = $update")
                }

                // The chunk is sorted, so its last entry is the newest and becomes the
                // recent-message preview.
                val lastInsertedMessage = chunk.last().second.payload

                val recentMessage = recentMessageDao.findSync(applicationId)

                // Picks how the recent-messages row changes: a missing row is created, a private
                // row is recounted from the database, and a group chunk adds its size to the
                // unread count unless it is older than what is stored. For example, 3 unread plus
                // a newer chunk of 40 gives 43, or 0 while that chat is open.
                when {
                    // For a group topic, the count is 0 while the channel's disableNotification
                    // flag is pending, and that flag is consumed here.
                    recentMessage == null -> {
                        val count = if (isPrivateResponse) {
                            if (chattingWith != applicationId) chunk.size else 0
                        } else {
                            val channelData = groupMessageChannels[iq.topic]
                            if (channelData != null && channelData.disableNotification) {
                                channelData.disableNotification = false
                                0
                            } else if (chattingWith != applicationId) {
                                chunk.size
                            } else {
                                0
                            }
                        }

                        val newRecentMessage = RecentMessage(applicationId, unreadMessagesCount = count, isPrivateChat = isPrivateResponse, message = lastInsertedMessage)

                        recentMessageDao.insertSync(newRecentMessage)
                    }
                    isPrivateResponse -> {
                        // Private counts are recomputed from stored RECEIVED recipient rows rather
                        // than added, so repeated pages cannot double-count.
                        val unreadMessagesCount =
                                if (chattingWith == applicationId) 0
                                else dao.syncCount(Status.RECEIVED, Layout.RECIPIENT)

                        Log.i(tag, "Updating recent message. isPrivateResponse=$isPrivateResponse unreadMessagesCount=${recentMessage.unreadMessagesCount} chunk.size=${chunk.size}")

                        recentMessage.unreadMessagesCount = unreadMessagesCount
                        recentMessage.message = lastInsertedMessage
                        recentMessage.date = Calendar.getInstance().timeInMillis

                        recentMessageDao.updateSync(recentMessage)
                    }
                    lastMessage == null -> {
                        Log.i(tag, "As long as we do not have the functionality to delete messages - it should not be called")

                        recentMessage.unreadMessagesCount = if (chattingWith == applicationId) 0 else chunk.size

                        recentMessage.message = lastInsertedMessage
                        recentMessage.date = Calendar.getInstance().timeInMillis

                        recentMessageDao.updateSync(recentMessage)
                    }
                    // A chunk older than the stored newest message is a history page and leaves
                    // the recent row unchanged.
                    lastMessage.timestamp > lastInsertedMessage.timestamp -> {
                        Log.i(tag, "This is old messages while scrolling chat up")
                    }
                    else -> {
                        Log.i(tag, "Updating recent message. isPrivateResponse=$isPrivateResponse unreadMessagesCount=${recentMessage.unreadMessagesCount} chunk.size=${chunk.size}")

                        recentMessage.unreadMessagesCount =
                                if (chattingWith == applicationId) 0
                                else recentMessage.unreadMessagesCount + chunk.size
                        recentMessage.message = lastInsertedMessage
                        recentMessage.date = Calendar.getInstance().timeInMillis

                        recentMessageDao.updateSync(recentMessage)
                    }
                }

                // Tells the sender the status given to each stored message; "to" and "from" are
                // swapped from the last message in the chunk.
                if (isPrivateResponse) {
                    val ids = messages.map { it.id }

                    val statusPayload = mutableMapOf<String, Any>().apply {
                        put("id", UUID.randomUUID().toString())
                        put("to", lastInsertedMessage.from)
                        put("from", lastInsertedMessage.to)
                        put("statuses", ids.map { it to initialStatus }.toMap())
                    }.let {
                        Gson().toJson(it)
                    }

                    Log.i(tag, "Message chunk size ${chunk.size} was processed for $applicationId")
                    try {
                        if (channel == null) {
                            // Without a channel the statuses are not sent and the socket is
                            // restarted.
                            onFailure(Throwable("Channel is null for topic=${iq.topic}"))
                        } else {
                            channel.pushRequest(
                                    eventStatus,
                                    statusPayload,
                                    null,
                                    { onStatusesSent(it, ids, channel) },
                                    ::onFailure
                            )
                        }
                    } catch (exception: Exception) {
                        onFailure(exception)
                    }
                }
            }

            // Closes the database only if DBManager held no instance for it before this reply.
            if (!hasDbInstance) {
                database.close()
            }
        }

        // Subscribes message, status and iq events on this channel once its offline data has been
        // applied.
        subscribeOtherEvents(channel)
    }

    /**
     * Groups ids by status string and updates them in chunks of 100, e.g.
     * {"a":"read","b":"sent","c":"read"} gives READ for [a, c] and SENT for [b]. An unknown status
     * string or a failed update returns before the ack, so the server keeps the batch; after all
     * updates the batch id is acked.
     */
    private fun statusesMainJob(messageDao: contracts.database.MessageDao, statuses: Map<String, String>, id: String, channel: Channel?) {
        statuses
                .asSequence()
                .groupBy(
                        keySelector = { it.value },
                        valueTransform = { it }
                )
                .asSequence()
                .map { it.value.chunked(100) }.forEach { chunks ->
                    chunks.forEach { chunk ->
                        try {
                            val rawStatus = chunk[0].value
                            val ids = chunk.map { it.key }

                            Log.i(tag, "Updating status '$rawStatus' for chunk size ${ids.size}")
                            // The wire value is upper-cased to match the Status enum name.
                            val status = Status.valueOf(rawStatus.toUpperCase(Locale.ROOT))
                            val count = messageDao.update(status, ids)
                            Log.i(tag, "Updating status '$rawStatus' for chunk size ${ids.size} result is=$count")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Log.i(tag, "An error was occur while updating status $e")
                            return
                        }
                    }
                }

        val value = Gson().toJson(mapOf("id" to id))

        Log.i(tag, "Removing saved statuses from server for $id")

        if (channel == null) {
            Log.i(tag, "Removing saved statuses from server for $id was failed. Channel is null")
            return
        }

        try {
            // An errored channel cannot take the ack, so it is kept in askEvents for replay and
            // the socket is restarted.
            if (channel.state == ChannelState.ERROR) {
                Log.i(tag, "Removing saved statuses from server for $id was failed. Channel state == error")
                askEvents[value] = channel.topic
                onFailure(Throwable())
            } else {
                channel.pushRequest(eventAck, value, null, {
                    Log.i(tag, "Removing saved statuses from server for $id was success")
                }, { iq, error ->
                    Log.i(tag, "Removing saved statuses from server for $id was failed")
                    askEvents[value] = channel.topic
                    onFailure(iq, error)
                })
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            Log.i(tag, "Removing saved statuses from server for $id throw exception")
            askEvents[value] = channel.topic
            onFailure(exception)
        }
    }

    /**
     * eventPrivateIq is routed to the same handler as ordinary messages. The paid-session info
     * request that follows needs the private channel.
     */
    private fun subscribeOtherEvents(channel: Channel?) {
        channel?.on(eventMessage, ::onReceiveMessageSuccess)
        channel?.on(eventStatus, ::onReceiveStatusSuccess)
        channel?.on(eventPrivateIq, ::onReceiveMessageSuccess)

        chargeInfo()
    }

    /**
     * Stores one live message. A message from this device updates the row written when it was
     * sent, any other is inserted or replaced, and a failed insert stops here. The recent row is
     * updated afterwards, and only private messages are then acked or answered with a status.
     */
    private fun onReceiveMessageSuccess(iq: Message?) {
        if (iq == null) {
            return
        }

        Log.i(tag, "New message received: ${iq.payload}")

        val message = GsonBuilder()
                .registerTypeAdapter(entities.data.message.Message::class.java, MessageJsonDeserializer())
                .create().fromJson(iq.payload, entities.data.message.Message::class.java)

        val isPrivateMessage = iq.topic.startsWith("user:")

        var databaseName: String =
                if (isPrivateMessage) {
                    if (!message.type.isNullOrEmpty() && message.chargeInfo != null && message.text == null) {
                        message.text = ""
                    }

                    // System messages about a paid session are filed under the session's receiver.
                    if (message.from == "#system") {
                        val chargeInfo = message.chargeInfo
                        if (chargeInfo != null && !chargeInfo.receiver.isNullOrEmpty()) {
                            message.from = chargeInfo.receiver!!
                        }
                    }

                    // Private messages get the local receive time as their timestamp.
                    message.timestamp = Calendar.getInstance().timeInMillis

                    message.from.substringBefore("/").toLowerCase(Locale.ROOT)
                } else {
                    // For group topics the database is the group id, which is also written into
                    // message.to.
                    iq.topic.replace("poi:", "").also { message.to = it }
                }

        val username = getUsername()
        val isOwnMessage: Boolean
        val isFromThisDevice: Boolean

        // With username "alice" and device "d1", "alice/d1" is from this device, "alice/d2" is own
        // but from another device, and "Bob/x" is a received message stored under "bob".
        if (username != null) {
            isOwnMessage = username == message.from.substringBefore("/").toLowerCase(Locale.ROOT)
            isFromThisDevice = message.from == "$username/$deviceId"
        } else {
            isOwnMessage = false
            isFromThisDevice = false
        }

        message.layout = if (isOwnMessage) {
            // An own message belongs to the peer's conversation, so the database switches to the
            // recipient without resource.
            databaseName = message.to.substringBefore("/")
            Layout.SENDER
        } else {
            Layout.RECIPIENT
        }

        val hasDbInstance = DBManager.Message.hasDbInstance(databaseName)

        message.status = if (isOwnMessage) {
            if (isFromThisDevice) {
                Status.SENT
            } else {
                Status.SENT_FROM_OTHER_DEVICE
            }
        } else {
            // Received messages are READ only when that conversation is open and its database
            // instance exists.
            if (hasDbInstance && databaseName == chattingWith) Status.READ else Status.RECEIVED
        }

        val database = DBManager.Message.getInstance(applicationContext, databaseName)

        val dao = database.messageDao

        if (isFromThisDevice) {
            val updateResult = dao.update(message)
            Log.i(tag, "Update self message result is $updateResult ${message.id} ${message.text}")
            if (!hasDbInstance) {
                database.close()
            }
        } else {
            val inserted = try {
                dao.syncInsertReplace(message)
            } catch (e: Exception) {
                e.printStackTrace()
                -1L
            }

            if (!hasDbInstance) {
                database.close()
            }

            // Rows that were not inserted skip the recent-list update and every reply to the
            // server.
            if (inserted == -1L) {
                Log.i(tag, "New message not inserted ${message.id} ${message.text}")
                return
            }

            Log.i(tag, "New message inserted ${message.id} ${message.text}")
        }

        val recentMessageDao = DBManager.Root.getInstance(applicationContext).recentMessageDao

        val lastMessage = recentMessageDao.findSync(databaseName)

        if (lastMessage == null) {
            val recentMessage = RecentMessage(
                    databaseName,
                    unreadMessagesCount = if (isOwnMessage) 0 else 1,
                    isPrivateChat = isPrivateMessage,
                    message = message
            )

            recentMessageDao.insertSync(recentMessage)
        } else {
            // Unread only grows for others' messages while no database instance is open for the
            // conversation.
            if (!isOwnMessage && !hasDbInstance) {
                lastMessage.unreadMessagesCount = lastMessage.unreadMessagesCount + 1
                Log.i("unread", "unreadMessagesCount=${lastMessage.unreadMessagesCount} text=" + message.text)
            }

            lastMessage.message = message
            lastMessage.date = Calendar.getInstance().timeInMillis
            recentMessageDao.updateSync(lastMessage)
        }

        // Group messages need no ack or status reply.
        if (!isPrivateMessage) return

        // This device's own message only needs an ack so the server drops its copy.
        if (isFromThisDevice) {
            val channel = getChannel(iq.topic)
            if (channel != null && channel.state != ChannelState.ERROR) {
                val payload = Gson().toJson(mapOf("id" to message.id))
                channel.pushRequest(eventAck, payload, null, ::removeMessageFromServerSuccess, ::justFailure)
            }

            return
        }

        if (isOwnMessage) return

        // Reports the status given to the received message back to the sender; the reply goes to
        // removeMessageFromServer, which sends the ack.
        val payload = mutableMapOf<String, Any?>().apply {
            put("id", message.id)
            put("to", message.from)
            put("from", message.to)
            put("status", message.status!!.value)
        }.let {
            Gson().toJson(it)
        }

        try {
            val channel = getChannel(iq.topic)
            if (channel != null && channel.state != ChannelState.ERROR) {
                channel.pushRequest(eventStatus, payload, null, ::removeMessageFromServer, ::onFailure)
            } else {
                onFailure(Throwable(payload))
            }
        } catch (exception: Exception) {
            onFailure(exception)
        }
    }

    /**
     * Reads the message id from the status reply's response and acks it, the second of the two
     * pushes sent for each received private message. A missing or errored channel, or an
     * unreadable reply, restarts the socket.
     */
    private fun removeMessageFromServer(iq: Message?) {
        Log.i(tag, "Removing message from server, message=${iq?.payload}")
        if (iq != null) {
            try {
                val callbackResult = Gson().fromJson(iq.payload, Callback::class.java)

                val payload = Gson().toJson(mapOf("id" to callbackResult.response.id))

                val channel = getChannel(iq.topic)
                if (channel != null && channel.state != ChannelState.ERROR) {
                    channel.pushRequest(eventAck, payload, null, ::removeMessageFromServerSuccess, ::onFailure)
                } else {
                    onFailure(Throwable())
                }
            } catch (exception: Exception) {
                onFailure(exception)
            }
        }
    }

    private fun removeMessageFromServerSuccess(iq: Message?) {
        Log.i(tag, "Remove message from server success ${iq?.payload}")
    }

    private fun justSuccess(iq: Message?) {
        Log.i(tag, "Request success ${iq?.payload}")
    }

    /**
     * Logs only, unlike onFailure, which also reconnects.
     */
    private fun justFailure(throwable: Throwable?) {
        justFailure(null, throwable)
    }

    private fun justFailure(iq: Message?, throwable: Throwable?) {
        throwable?.printStackTrace()

        Log.i(tag, "Request failure ${iq?.topic} ${iq?.event} ${iq?.payload}")
    }

    /**
     * A payload with a "status" key is one message status, anything else a batch; unparseable JSON
     * is dropped.
     */
    private fun onReceiveStatusSuccess(iq: Message?) {
        iq?.payload?.let { payload ->
            Log.i(tag, "Received new message status $payload")
            val single = try {
                JSONObject(payload).has("status")
            } catch (exception: Exception) {
                return
            }
            when {
                single -> handleStatus(payload, iq.topic)
                else -> handleStatuses(payload, iq.topic)
            }
        }
    }

    /**
     * Updates one message's status in the sender's database; when the sender is the current user
     * the status is recorded as SENT_FROM_OTHER_DEVICE. The ack is then sent, and a missing
     * status, a missing channel or any exception restarts the socket.
     */
    private fun handleStatus(payload: String, topic: String?) {
        try {
            val message = Gson().fromJson(payload, entities.data.message.Message::class.java)

            val databaseName = message.from.substringBefore("/")

            if (getUsername() == databaseName) {
                message.status = Status.SENT_FROM_OTHER_DEVICE
            }

            val database = DBManager.Message.getInstance(
                    applicationContext,
                    databaseName
            )
            database.messageDao.update(message.id, message.status!!)

            if (!DBManager.Message.hasDbInstance(databaseName)) {
                database.close()
            }

            val channel = getChannel(topic)

            if (channel == null) {
                onFailure(Throwable())
            } else {
                val ackPayload = Gson().toJson(mapOf("id" to message.id))
                channel.pushRequest(eventAck, ackPayload, null, ::justSuccess, ::onFailure)
            }
        } catch (exception: Exception) {
            onFailure(exception)
        }
    }

    /**
     * Applies a batch through statusesMainJob, which also acks its id; a batch without a statuses
     * map is neither applied nor acked.
     */
    private fun handleStatuses(payload: String, topic: String?) {
        try {
            val message = Gson().fromJson(payload, Payload::class.java)

            val databaseName = message.from.substringBefore("/")

            val database = DBManager.Message.getInstance(applicationContext, databaseName)

            val messageDao = database.messageDao

            val statuses: Map<String, String>? = message.statuses

            statuses?.let {
                statusesMainJob(
                        messageDao,
                        it,
                        message.id,
                        getChannel(topic)
                )
            }

            if (!DBManager.Message.hasDbInstance(databaseName)) {
                database.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i(tag, "onReceiveStatusSuccess error $e")
        }
    }

    /**
     * Joins each stored group with disableNotification true; with no socket nothing is joined.
     */
    private fun joinGroupChannels(accessToken: String) {
        Preference.getGroupChats(this).forEach {
            socket?.let { socket ->
                joinGroupChannel(socket, accessToken, it.key, true)
            }
        }
    }

    /**
     * Runs inside a Completable composed with RxHelper's transformer. It leaves the group's
     * channel, drops the group from the stored chats, pending-message and pending-status lists,
     * deletes its recent row and clears its tables; errors are sent through
     * entities.Log.sendErrorLog.
     */
    private fun removeGroupChat(applicationId: String?) {
        val disposable = Completable.fromAction {
            applicationId?.let { id ->
                val topic = "poi:$id"
                val channelData = groupMessageChannels[topic]
                // State listeners are cleared before leaving, so state changes caused by the leave
                // no longer reach the handlers that write status rows.
                channelData?.channel?.clearStateListeners()
                channelData?.channel?.leave()
                groupMessageChannels.remove(topic)

                val groupChats = Preference.getGroupChats(this)
                if (groupChats.containsKey(id)) {
                    groupChats.remove(id)
                    Preference.setGroupChats(this, groupChats)
                }

                val pendingMessageDatabases = Preference.getPendingMessageDatabases(this)
                if (pendingMessageDatabases.containsKey(id)) {
                    pendingMessageDatabases.remove(id)
                    Preference.setPendingMessageDatabases(this, pendingMessageDatabases)
                }

                val pendingStatusesDatabases = Preference.getPendingStatusesDatabases(this)
                if (pendingStatusesDatabases.contains(id)) {
                    pendingStatusesDatabases
                        .toMutableList()
                        .apply { remove(id) }
                        .run { Preference.setPendingStatusesDatabases(this@MessageService, this.toTypedArray()) }
                }

                DBManager.Root.getInstance(applicationContext).recentMessageDao.delete(id)

                if (DBManager.Message.hasDbInstance(id)) {
                    // A database that hasDbInstance reports is cleared in place. Otherwise it is
                    // opened, cleared and closed again.
                    DBManager.Message.getInstance(applicationContext, id).clearAllTables()
                } else {
                    val database = DBManager.Message.getInstance(applicationContext, id)
                    database.clearAllTables()
                    database.close()
                }
            }
        }
        .compose(RxHelper().completableTransformer())
        .subscribe({}, { entities.Log.sendErrorLog(it) })
        disposables.add(disposable)
    }

    /**
     * Builds
     * {"id":<random>,"type":"set","map_state":{"visible_bounds":{"sw":{lat,lon},"ne":{lat,lon}}}}
     * from the south-west and north-east corners. The payload is then kept until a success reply,
     * so it is resent after the next device-channel join.
     */
    private fun sendMapRegion(bounds: LatLngBounds?) {
        bounds?.let {
            val northEast = JSONObject().apply {
                put("lat", bounds.latNorth)
                put("lon", bounds.lonEast)
            }

            val southWest = JSONObject().apply {
                put("lat", bounds.latSouth)
                put("lon", bounds.lonWest)
            }

            val visibleBounds = JSONObject().apply {
                put("sw", southWest)
                put("ne", northEast)
            }

            val mapState = JSONObject().apply {
                put("visible_bounds", visibleBounds)
            }

            val payload = JSONObject().apply {
                put("id", UUID.randomUUID().toString())
                put("type", "set")
                put("map_state", mapState)
            }.toString()

            sendMapRegion(payload)

            mapRegionPayload = payload
        }
    }

    /**
     * No failure callback is passed, and a missing device channel is only logged; the stored
     * payload is what retries the request.
     */
    private fun sendMapRegion(payload: String) {
        Log.i(tag, "Sending map region")

        try {
            val channel = deviceChannel
            if (channel != null) {
                channel.pushRequest(
                        eventIq,
                        payload,
                        null,
                        ::sendMapRegionSuccess
                )
            } else {
                sendMapRegionFailure(null, null)
            }
        } catch (exception: Exception) {
            sendMapRegionFailure(null, exception)
        }
    }

    private fun sendMapRegionSuccess(iq: Message?) {
        Log.i(tag, "Map region was successfully sent ${iq?.topic}")
        mapRegionPayload = null
    }

    private fun sendMapRegionFailure(iq: Message?, throwable: Throwable?) {
        Log.i(tag, "Map region wasn't sent ${iq?.topic} ${throwable.toString()}")
    }

    /**
     * Needs a token and a JOINED private channel; otherwise it returns and the token waits for the
     * next private join. A success reply nulls the token, a failure keeps it.
     */
    private fun registerFCMToken() {
        Log.i(tag, "Register FCM token")

        try {
            val token = fcmToken

            if (token == null) {
                Log.i(tag, "FCM token is null")
                return
            }

            val channel = privateMessageChannel

            if (channel == null) {
                Log.i(tag, "Private message channel is null")
                return
            }

            if (channel.state != ChannelState.JOINED) {
                Log.i(tag, "Private message channel != JOINED")
                return
            }

            // The registration carries the token, the package name, the platform string and
            // version 1.
            val registerRequestJsonObject = JSONObject().apply {
                put("type", "default")
                put("platform", "android")
                put("bundle_id", MyArea.applicationPackageName)
                put("token", token)
                put("version", 1)
            }

            val pushNotificationsJsonObject = JSONObject().apply {
                put("register", registerRequestJsonObject)
            }

            val payload = JSONObject().apply {
                put("id", UUID.randomUUID().toString())
                put("type", "set")
                put("push_notifications", pushNotificationsJsonObject)
            }.toString()

            channel.pushRequest(
                    eventIq,
                    payload,
                    null,
                    {
                        fcmToken = null
                        Log.i(tag, "FCM token successfully registered")
                    },
                    { _, exception ->
                        Log.i(tag, "FCM token register error $exception")
                        exception?.printStackTrace()
                    }
            )
        } catch (exception: Exception) {
            exception.printStackTrace()

            Log.i(tag, "FCM token register exception $exception")
        }
    }

    /**
     * Updates the contact named in the payload: reject clears invited, accept sets invited and
     * favorite, unfriend clears both for the user found by name. Each change refreshes updatedOn;
     * a bad payload or lookup failure is printed and ignored.
     */
    private fun friendRequestSuccess(iq: Message?) {
        Log.i(tag, "Received friend activity ${iq?.payload}")

        iq?.payload?.let { payload ->
            val contactDao = DBManager.Root.getInstance(applicationContext).contactDao

            try {
                val json = JSONObject(payload)

                when {
                    json.has("reject") -> {
                        val userId = json.getJSONObject("reject").getString("touserid")

                        val contact = contactDao.loadByUserId(userId)

                        contact.invited = false
                        contact.updatedOn = Utils.updatedValueForContactField()

                        contactDao.update(contact)
                    }
                    json.has("accept") -> {
                        val userId = json.getJSONObject("accept").getString("touserid")

                        val contact = contactDao.loadByUserId(userId)

                        contact.invited = true
                        contact.favorite = true
                        contact.updatedOn = Utils.updatedValueForContactField()

                        contactDao.update(contact)
                    }
                    json.has("unfriend") -> {
                        val fromUserName = json.getJSONObject("unfriend").getString("from")

                        contactDao.getUserByName(fromUserName)?.let {
                            it.invited = false
                            it.favorite = false
                            it.updatedOn = Utils.updatedValueForContactField()

                            contactDao.update(it)
                        }
                    }
                    else -> Unit
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    private fun friendRequestFailure(iq: Message?, throwable: Throwable?) {
        throwable?.printStackTrace()

        Log.i(tag, "Friend request failure ${iq?.topic} ${iq?.event} ${iq?.payload}")
    }

    internal fun onFailure(throwable: Throwable?) {
        onFailure(null, throwable)
    }

    /**
     * Logs whatever the reply carries, using "unknown" for missing parts, and always restarts the
     * socket, so each caller of this method forces a full reconnect.
     */
    internal fun onFailure(iq: Message?, throwable: Throwable?) {
        val topic = "Topic: ${iq?.topic ?: "unknown"}."
        val reason = "Reason ${iq?.reason ?: "unknown"}."
        val event = "Event ${iq?.event ?: "unknown"}."
        val status = "Status ${iq?.status ?: "unknown"}."
        val payload = "Payload ${iq?.payload ?: "unknown"}"

        Log.i(tag, "An error was occur. $topic $reason $event $status $payload")

        if (throwable != null) {
            throwable.printStackTrace()
            Log.i(tag, throwable.toString())
        }

        restartSocket()
    }

    /**
     * Group channel state callbacks; each writes a 2-second status row into the group's database.
     */
    override fun onClosing(channel: Channel) {
        updateGroupMessageStatus("onClosing", R.string.disconnected, channel.topic.replace("poi:", ""), 2)
    }

    override fun onClosed(channel: Channel) {
        updateGroupMessageStatus("onClosed", R.string.disconnected, channel.topic.replace("poi:", ""), 2)
    }

    override fun onError(channel: Channel, throwable: Throwable?) {
        // An errored channel drops its listeners, so later state changes of that channel write no
        // rows.
        channel.clearStateListeners()
        updateGroupMessageStatus("onError", R.string.disconnected, channel.topic.replace("poi:", ""), 2)
    }

    override fun onJoining(channel: Channel) {
        updateGroupMessageStatus("onJoining", R.string.connecting, channel.topic.replace("poi:", ""), 2)
    }

    override fun onJoined(channel: Channel) {
        updateGroupMessageStatus("onJoined", R.string.connected, channel.topic.replace("poi:", ""), 2)
    }

    /**
     * Writes a temporary ADDITIONAL row into an open group database and deletes it after timeout
     * seconds. Timeout 10 uses Long.MIN_VALUE and the loading-row id, any other timeout uses
     * Long.MAX_VALUE and a second fixed id, so repeated statuses reuse one of two ids.
     */
    private fun updateGroupMessageStatus(method: String, statusId: Int, databaseName: String, timeout: Long) {
        Log.i(tag, "Group channel $method $databaseName")

        if (!DBManager.Message.hasDbInstance(databaseName)) {
            Log.i(tag, "You are not chatting with $databaseName")
            return
        }

        Log.i(tag, "You are chatting with $databaseName")

        val messageId: String
        val timestamp: Long

        if (timeout == 10L) {
            timestamp = Long.MIN_VALUE
            messageId = "bae89401-e6f2-4ce9-9613-5a5cda2870f4"
        } else {
            timestamp = Long.MAX_VALUE
            messageId = "ef6e2dd7-4ee4-46d3-ac28-595559380592"
        }

        val statusMessage = entities.data.message.Message(
                messageId,
                getString(statusId),
                "me",
                "me",
                null,
                timestamp,
                timestamp,
                Layout.ADDITIONAL
        )

        val database = DBManager.Message.getInstance(applicationContext, databaseName)

        val dao = database.messageDao

        val insertDisposable = dao.asyncInsert(statusMessage)
                .compose(RxHelper().singleTransformer())
                .subscribe({}, ::justFailure)

        disposables.add(insertDisposable)

        // The status message is removed again once the timeout has passed
        val deleteDisposable = Completable
                .timer(timeout, TimeUnit.SECONDS, Schedulers.io())
                .subscribe({
                    if (database.isOpen) {
                        dao.delete(statusMessage)
                    }
                }, ::justFailure)

        disposables.add(deleteDisposable)
    }

    /**
     * Cancels the notification whose id is the username's hashCode().
     */
    private fun removeNotification(username: String?) {
        username?.let {
            val notificationManager = NotificationManagerCompat.from(this)

            notificationManager.cancel(it.hashCode())
        }
    }

    /**
     * Sends a paid-session request from the current user to username with a fixed request id.
     * Success passes the reply, and failure or a missing private channel passes the error, to
     * paidChatStartCallback.
     */
    private fun chargeRequest(username: String?, pricePerMinute: Double?) {
        val price = pricePerMinute ?: 0.0

        val initiator = getUsername()

        val payloadMap = mutableMapOf(
                "id" to "9fcfc320-10d9-4f56-8e72-8fc845629571",
                "type" to "set",
                "paid_session" to mapOf(
                        "action" to "request",
                        "status" to 0,
                        "priceperminute" to price,
                        "initiator" to initiator,
                        "receiver" to username
                ),
                "from" to initiator,
                "to" to username
        )

        val payload = Gson().toJson(payloadMap)

        Log.i(tag, "Charge request $payload")

        try {
            privateMessageChannel!!.pushRequest(
                    eventIq,
                    payload,
                    null,
                    ::chargeRequestSuccess,
                    ::chargeRequestFailure
            )
        } catch (exception: Exception) {
            exception.printStackTrace()
            paidChatStartCallback.invoke(null, exception)
        }
    }

    private fun chargeRequestSuccess(iq: Message?) {
        paidChatStartCallback.invoke(iq, null)
    }

    private fun chargeRequestFailure(iq: Message?, throwable: Throwable?) {
        Log.i(tag, "Charge request failure $iq $throwable")
        paidChatStartCallback.invoke(null, throwable)
    }

    /**
     * Answers a paid-session request as a "result" carrying the request's own id and session id,
     * with from and to swapped; without chargeInfo nothing is sent. Failures are only logged.
     */
    private fun chargeAccept(message: entities.data.message.Message?) {
        message?.let { msg ->
            val chargeInfo = msg.chargeInfo

            chargeInfo?.let { info ->

                val payloadMap: MutableMap<String, Any?> = mutableMapOf(
                        "id" to msg.id,
                        "type" to "result",
                        "paid_session" to mapOf(
                                "session_id" to info.sessionId,
                                "action" to "accept",
                                "state" to 1,
                                "initiator" to msg.from,
                                "receiver" to msg.to
                        ),
                        "from" to msg.to,
                        "to" to msg.from
                )

                val payload = Gson().toJson(payloadMap)

                Log.i(tag, "acceptedPaidChat payload=$payload")
                try {
                    privateMessageChannel!!.pushRequest(
                            eventIq,
                            payload,
                            null,
                            ::acceptedPaidChatSuccess,
                            ::acceptedPaidChatFailure
                    )
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }
    }

    /**
     * Same reply shape as chargeAccept with action "reject" and a different state value; a message
     * without chargeInfo sends nothing.
     */
    private fun chargeReject(message: entities.data.message.Message?) {
        message?.let { msg ->
            msg.chargeInfo?.let { charge ->

                val payloadMap: MutableMap<String, Any?> = mutableMapOf(
                        "id" to msg.id,
                        "type" to "result",
                        "paid_session" to mapOf(
                                "session_id" to charge.sessionId,
                                "action" to "reject",
                                "state" to 3,
                                "initiator" to msg.from,
                                "receiver" to msg.to
                        ),
                        "from" to msg.to,
                        "to" to msg.from
                )

                val payload = Gson().toJson(payloadMap)

                Log.i(tag, "charge reject ${msg.id}")

                try {
                    privateMessageChannel!!.pushRequest(
                            eventIq,
                            payload,
                            null,
                            ::chargeRejectSuccess,
                            ::chargeRejectFailure
                    )
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }
    }

    private fun chargeRejectSuccess(iq: Message?) {
        Log.i(tag, "charge reject success ${iq?.payload}")
    }

    private fun chargeRejectFailure(iq: Message?, throwable: Throwable?) {
        Log.i(tag, "charge reject failure ${iq?.payload} $throwable")
    }

    private fun fun1(iq: Message?) {
        Log.i(tag, "fun1 $iq")
    }

    private fun fun2(iq: Message?, throwable: Throwable?) {
        Log.i(tag, "fun2 $iq")
        Log.i(tag, "fun2 $throwable")
    }

    private fun acceptedPaidChatFailure(iq: Message?, throwable: Throwable?) {
        Log.i(tag, "acceptedPaidChatFailure response=$iq")
        Log.i(tag, "acceptedPaidChatFailure error=$throwable")
    }

    /**
     * Asks for the paid sessions; the reply goes to chargeInfoCallback. With no private channel
     * the !! throws and the exception is only printed.
     */
    private fun chargeInfo() {
        val payloadMap = mutableMapOf(
                "id" to UUID.randomUUID().toString(),
                "type" to "get",
                "paid_sessions" to emptyMap<String, Any>()
        )

        val payload = Gson().toJson(payloadMap)

        Log.i(tag, "request charge info")

        try {
            privateMessageChannel!!.pushRequest(
                    eventIq,
                    payload,
                    null,
                    ::chargeInfoSuccess,
                    ::chargeInfoFailure
            )
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun chargeInfoSuccess(iq: Message?) {
        Log.i(tag, "request charge info success ${iq?.payload}")
        chargeInfoCallback.invoke(iq)
    }

    private fun chargeInfoFailure(iq: Message?, throwable: Throwable?) {
        Log.i(tag, "request charge info failure ${iq?.payload} $throwable")
    }

    /**
     * Needs both from and to; the cancel result is only logged.
     */
    private fun chargeCancel(from: String?, to: String?, sessionId: String?) {
        if (from == null || to == null) {
            return
        }

        val payloadMap = mutableMapOf(
                "id" to UUID.randomUUID().toString(),
                "type" to "set",
                "paid_session" to mapOf(
                        "session_id" to sessionId,
                        "action" to "cancel",
                        "status" to 5
                ),
                "from" to from,
                "to" to to
        )

        val payload = Gson().toJson(payloadMap)

        Log.i(tag, "Cancelling charge $payload")

        try {
            privateMessageChannel!!.pushRequest(
                    eventIq,
                    payload,
                    null,
                    ::chargeCancelSuccess,
                    ::chargeCancelFailure
            )
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun chargeCancelSuccess(iq: Message?) {
        Log.i(tag, "charge cancel success ${iq?.payload}")
    }

    private fun chargeCancelFailure(iq: Message?, throwable: Throwable?) {
        Log.i(tag, "charge cancel failure ${iq?.payload} $throwable")
    }

    /**
     * Needs both from and to; the result, or an exception from a missing private channel, goes to
     * paidChatStopCallback.
     */
    private fun chargeStop(from: String?, to: String?, sessionId: String?) {
        if (from == null || to == null) {
            return
        }

        val payloadMap = mutableMapOf(
                "id" to UUID.randomUUID().toString(),
                "type" to "set",
                "paid_session" to mapOf(
                        "session_id" to sessionId,
                        "action" to "stop",
                        "state" to 4
                ),
                "from" to from,
                "to" to to
        )

        val payload = Gson().toJson(payloadMap)

        Log.i(tag, "Cancelling charge $payload")

        try {
            privateMessageChannel!!.pushRequest(
                    eventIq,
                    payload,
                    null,
                    ::chargeStopSuccess,
                    ::chargeStopFailure
            )
        } catch (exception: Exception) {
            exception.printStackTrace()
            paidChatStopCallback.invoke(null, exception)
        }
    }

    private fun chargeStopSuccess(iq: Message?) {
        Log.i(tag, "charge stop success ${iq?.payload}")
        paidChatStopCallback.invoke(iq, null)
    }

    private fun chargeStopFailure(iq: Message?, throwable: Throwable?) {
        Log.i(tag, "charge stop failure ${iq?.payload} $throwable")
        paidChatStopCallback.invoke(iq, throwable)
    }

    private fun acceptedPaidChatSuccess(iq: Message?) {
    }

    private fun onReceivePrivateIq(iq: Message?) {
    }

    /**
     * chattingWith here mirrors the instance field for code outside the service. The callbacks
     * only log until another component assigns them.
     */
    companion object {
        const val XMapMessagesGroupName = "XMapMessagesGroup"
        const val XMapFriendRequestsGroupName = "XMapFriendRequestsGroup"
        const val XMapMissedCallsGroupName = "XMapMissedCallsGroup"

        private const val tag = "MessageService"

        var chattingWith: String? = null

        val xMapMessagesSummaryId = 770709399
        val XMapFriendRequestsSummaryId = 221590221
        val xMapMissedCallsSummaryId = 747678397

        var chargeInfoCallback: (message: Message?) -> Unit =
                {
                    Log.i(tag, "value has not been set for ${Companion::chargeInfoCallback.name}. message=${it?.payload}")
                }

        var paidChatStopCallback: (message: Message?, exception: Throwable?) -> Unit =
                { message, exception ->
                    Log.i(tag, "value has not been set for ${Companion::paidChatStopCallback.name}. message=${message?.payload} exception=${exception}")
                }

        var paidChatStartCallback: (message: Message?, exception: Throwable?) -> Unit =
                { message, exception ->
                    Log.i(tag, "value has not been set for ${Companion::paidChatStartCallback.name}. message=${message?.payload} exception=${exception}")
                }
    }
}
