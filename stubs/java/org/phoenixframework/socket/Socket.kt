// A small replacement for the Phoenix channels client library (org.phoenixframework), which no registry here
// serves: only the members the app calls. Own code, written from the app's use.
package org.phoenixframework.socket

import android.util.Log

import java.net.SocketTimeoutException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import org.phoenixframework.Message
import org.phoenixframework.channel.Channel

/**
 * A Phoenix channels socket (protocol v1: JSON objects {topic, event, payload, ref}) over an OkHttp WebSocket.
 *
 * - [connect] opens the connection; [channel] makes a channel for a topic; a channel's pushes get their replies matched
 *   by ref, or a "timeout" reply when none comes in time; other frames go to the channel of their topic.
 * - While open, a heartbeat goes out every [HEARTBEAT_MS]; a heartbeat still unanswered when the next one is due counts
 *   as a lost connection.
 * - A connection that ends without [disconnect] (closed by the server, failed, or silent) puts its channels in ERROR,
 *   is reported to the listeners, and is opened again after a growing delay; the listeners' onOpen then joins the
 *   channels anew. [disconnect] ends it for good: its channels are CLOSED and pending replies are dropped.
 * - Listeners, replies and channel events are called on the socket's own thread, never the main thread.
 */
class Socket(val endpointUri: String) {

    private val lock = Any()
    private val listeners = CopyOnWriteArrayList<PhoenixSocketEventListener>()
    private val refs = AtomicLong()

    // Guarded by lock.
    private val channels = HashMap<String, Channel>()
    private val replies = HashMap<String, PendingReply>()
    private var executor: ScheduledThreadPoolExecutor? = null
    private var webSocket: WebSocket? = null
    private var isOpen = false
    private var wanted = false
    private var heartbeat: ScheduledFuture<*>? = null
    private var heartbeatRef: String? = null
    private var reconnect: ScheduledFuture<*>? = null
    private var attempts = 0

    private class PendingReply(val topic: String, val event: String, val onReply: (Message) -> Unit, val timer: ScheduledFuture<*>)

    fun registerEventListener(listener: PhoenixSocketEventListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregisterEventListener(listener: PhoenixSocketEventListener) {
        listeners.remove(listener)
    }

    fun connect() {
        synchronized(lock) {
            wanted = true
            if (webSocket != null) return
            if (executor == null) executor = newExecutor()
            open()
        }
    }

    /** Closes the connection with [code] (1000 = normal closure) and stops reconnecting. */
    fun disconnect(code: Int) {
        val webSocket: WebSocket?
        val wasOpen: Boolean
        val dropped: List<Channel>
        val executor: ScheduledThreadPoolExecutor?
        synchronized(lock) {
            wanted = false
            reconnect?.cancel(false)
            reconnect = null
            webSocket = this.webSocket
            wasOpen = isOpen
            dropped = dropConnection()
            executor = this.executor
            this.executor = null
        }
        if (wasOpen) webSocket?.close(code, null) else webSocket?.cancel()
        dropped.forEach { it.closed() }
        executor?.shutdown()
    }

    /** A new channel for [topic]; frames of that topic go to the channel made last for it. */
    fun channel(topic: String): Channel {
        val channel = Channel(topic, this)
        synchronized(lock) { channels[topic] = channel }
        return channel
    }

    /**
     * Sends [event] with [payload] (JSON object text) on [topic]; [onReply] gets the reply with the same ref, or a
     * Message with status "timeout" after [timeoutMs]. Throws IllegalStateException when the socket is not connected.
     */
    internal fun push(topic: String, event: String, payload: String?, timeoutMs: Long, onReply: (Message) -> Unit) {
        synchronized(lock) {
            val webSocket = webSocket
            val executor = executor
            check(isOpen && webSocket != null && executor != null) { "The socket is not connected" }
            val ref = refs.incrementAndGet().toString()
            val text = Message.frame(topic, event, payload, ref)
            val timer = executor.schedule({ timedOut(ref) }, timeoutMs, TimeUnit.MILLISECONDS)
            replies[ref] = PendingReply(topic, event, onReply, timer)
            if (!webSocket.send(text)) {
                // The connection is closing: no reply can come, and its end is reported by the listener.
                replies.remove(ref)
                timer.cancel(false)
                throw IllegalStateException("The socket is not connected")
            }
        }
    }

    internal fun remove(channel: Channel) {
        synchronized(lock) {
            if (channels[channel.topic] === channel) channels.remove(channel.topic)
        }
    }

    /** Runs a caller's code on the socket's thread; what it throws is logged, so the socket goes on. */
    internal fun deliver(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            Log.w(TAG, "A callback failed", e)
        }
    }

    // Under lock.
    private fun open() {
        reconnect = null
        val request = Request.Builder().url(endpointUri).build()
        webSocket = client.newWebSocket(request, Connection())
    }

    // Under lock: forgets the connection, its heartbeat, pending replies and channels; returns the channels.
    private fun dropConnection(): List<Channel> {
        webSocket = null
        isOpen = false
        heartbeat?.cancel(false)
        heartbeat = null
        heartbeatRef = null
        replies.values.forEach { it.timer.cancel(false) }
        replies.clear()
        val dropped = channels.values.toList()
        channels.clear()
        return dropped
    }

    private fun post(task: () -> Unit) {
        val executor = synchronized(lock) { executor } ?: return
        try {
            executor.execute(task)
        } catch (e: RejectedExecutionException) {
            // Disconnected meanwhile.
        }
    }

    private fun opened(webSocket: WebSocket) {
        synchronized(lock) {
            if (webSocket !== this.webSocket) return
            isOpen = true
            attempts = 0
            heartbeat = executor?.scheduleWithFixedDelay({ beat() }, HEARTBEAT_MS, HEARTBEAT_MS, TimeUnit.MILLISECONDS)
        }
        listeners.forEach { deliver { it.onOpen(this) } }
    }

    private fun received(webSocket: WebSocket, text: String) {
        synchronized(lock) {
            if (webSocket !== this.webSocket) return
        }
        listeners.forEach { deliver { it.onMessage(this, text) } }

        val message = Message.parse(text) ?: return
        val ref = message.ref
        if (message.event == Message.REPLY && ref != null) {
            val pending = synchronized(lock) {
                if (ref == heartbeatRef) {
                    heartbeatRef = null
                    return
                }
                replies.remove(ref)
            } ?: return
            pending.timer.cancel(false)
            deliver { pending.onReply(message) }
            return
        }
        val channel = synchronized(lock) { channels[message.topic] } ?: return
        channel.received(message)
    }

    private fun closing(webSocket: WebSocket, code: Int, reason: String) {
        synchronized(lock) {
            if (webSocket !== this.webSocket) return
        }
        listeners.forEach { deliver { it.onClosing(this, code, reason) } }
    }

    /** The connection ended without disconnect: channels go to ERROR, listeners are told, a reconnect is planned. */
    private fun ended(webSocket: WebSocket, cause: Throwable, notify: (PhoenixSocketEventListener) -> Unit) {
        val dropped = synchronized(lock) {
            if (webSocket !== this.webSocket) return
            dropConnection()
        }
        dropped.forEach { it.connectionLost(cause) }
        listeners.forEach { deliver { notify(it) } }
        synchronized(lock) {
            val executor = executor
            if (wanted && this.webSocket == null && reconnect == null && executor != null) {
                val delay = RECONNECT_DELAYS_MS[minOf(attempts, RECONNECT_DELAYS_MS.size - 1)]
                attempts++
                reconnect = executor.schedule({ reopen() }, delay, TimeUnit.MILLISECONDS)
            }
        }
    }

    private fun reopen() {
        synchronized(lock) {
            reconnect = null
            if (wanted && webSocket == null) open()
        }
    }

    private fun beat() {
        val silent = synchronized(lock) {
            val webSocket = webSocket ?: return
            if (!isOpen) return
            if (heartbeatRef == null) {
                val ref = refs.incrementAndGet().toString()
                heartbeatRef = ref
                webSocket.send(Message.frame(PHOENIX_TOPIC, "heartbeat", null, ref))
                return
            }
            webSocket
        }
        // The last heartbeat got no reply: the connection is taken as lost.
        val cause = SocketTimeoutException("No heartbeat reply in $HEARTBEAT_MS ms")
        ended(silent, cause) { it.onFailure(this, cause) }
        silent.cancel()
    }

    private fun timedOut(ref: String) {
        val pending = synchronized(lock) { replies.remove(ref) } ?: return
        deliver { pending.onReply(Message(pending.topic, pending.event, null, ref, Channel.TIMEOUT)) }
    }

    private inner class Connection : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            post { opened(webSocket) }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            post { received(webSocket, text) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Answers the server's close frame.
            webSocket.close(1000, null)
            post { closing(webSocket, code, reason) }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            post {
                ended(webSocket, IllegalStateException("Closed by the server: $code $reason")) {
                    it.onClosed(this@Socket, code, reason)
                }
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            post { ended(webSocket, t) { it.onFailure(this@Socket, t) } }
        }
    }

    private companion object {
        const val TAG = "PhoenixSocket"
        const val PHOENIX_TOPIC = "phoenix"
        const val HEARTBEAT_MS = 7_000L
        val RECONNECT_DELAYS_MS = longArrayOf(1_000L, 2_000L, 5_000L, 10_000L)

        val client: OkHttpClient by lazy { OkHttpClient() }

        fun newExecutor() = ScheduledThreadPoolExecutor(1) { runnable ->
            Thread(runnable, "phoenix-socket").apply { isDaemon = true }
        }.apply {
            executeExistingDelayedTasksAfterShutdownPolicy = false
            continueExistingPeriodicTasksAfterShutdownPolicy = false
            removeOnCancelPolicy = true
        }
    }
}
