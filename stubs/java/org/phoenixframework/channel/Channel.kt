// A small replacement for the Phoenix channels client library (org.phoenixframework), which no registry here
// serves: only the members the app calls. Own code, written from the app's use.
package org.phoenixframework.channel

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeoutException

import org.phoenixframework.Message
import org.phoenixframework.socket.Socket

/**
 * A channel of one topic on a [Socket]. [join] and [pushRequest] send a frame and call back with the reply that
 * carries its ref: status "ok" goes to the success callback, any other status or no reply in time to the failure
 * callback. A missing reply, a refused join or a lost connection put the channel in ERROR. Pushing needs a JOINED
 * channel on a connected socket, else it throws IllegalStateException.
 */
class Channel internal constructor(val topic: String, private val socket: Socket) {

    @Volatile
    var state: ChannelState = ChannelState.CLOSED
        private set

    private val stateListeners = CopyOnWriteArrayList<PhoenixChannelStateListener>()
    private val bindings = ConcurrentHashMap<String, Binding>()

    private class Binding(val onMessage: (Message) -> Unit, val onFailure: ((Message, Throwable) -> Unit)?)

    fun registerStateListener(listener: PhoenixChannelStateListener) {
        stateListeners.addIfAbsent(listener)
    }

    fun clearStateListeners() {
        stateListeners.clear()
    }

    /** Joins the topic with [payload] (JSON object text). Throws IllegalStateException when the socket is not connected. */
    fun join(payload: String, onSuccess: (Message) -> Unit, onFailure: ((Message, Throwable) -> Unit)? = null) {
        synchronized(this) {
            socket.push(topic, JOIN, payload, TIMEOUT_MS) { reply -> joinReplied(reply, onSuccess, onFailure) }
            state = ChannelState.JOINING
            stateListeners.forEach { socket.deliver { it.onJoining(this) } }
        }
    }

    /**
     * Pushes [event] with [payload] (JSON object text); [timeout] in ms, null for the default of [TIMEOUT_MS].
     */
    fun pushRequest(
        event: String,
        payload: String,
        timeout: Long?,
        onSuccess: (Message) -> Unit,
        onFailure: ((Message, Throwable) -> Unit)? = null
    ) {
        check(state == ChannelState.JOINED) { "The channel $topic is not joined" }
        socket.push(topic, event, payload, timeout ?: TIMEOUT_MS) { reply ->
            when (reply.status) {
                OK -> onSuccess(reply)
                TIMEOUT -> {
                    val cause = TimeoutException("No reply to $event on $topic")
                    errored(cause, reply)
                    onFailure?.invoke(reply, cause)
                }
                else -> onFailure?.invoke(reply, Exception("$event on $topic: ${reply.status} ${reply.reason ?: reply.payload}"))
            }
        }
    }

    /**
     * Hands the topic's [event] frames to [onMessage] while joined; [onFailure] is told when the channel errors.
     * A later call for the same event takes the place of this one.
     */
    fun on(event: String, onMessage: (Message) -> Unit, onFailure: ((Message, Throwable) -> Unit)? = null) {
        bindings[event] = Binding(onMessage, onFailure)
    }

    /** Leaves the topic; the channel is CLOSED on the reply, or at once when the socket is not connected. */
    fun leave() {
        val sent: Boolean
        synchronized(this) {
            if (state == ChannelState.CLOSED || state == ChannelState.CLOSING) return
            sent = (state == ChannelState.JOINED || state == ChannelState.JOINING) && try {
                socket.push(topic, LEAVE, null, TIMEOUT_MS) { closed() }
                true
            } catch (e: IllegalStateException) {
                false
            }
            state = ChannelState.CLOSING
            stateListeners.forEach { socket.deliver { it.onClosing(this) } }
        }
        if (!sent) closed()
    }

    private fun joinReplied(reply: Message, onSuccess: (Message) -> Unit, onFailure: ((Message, Throwable) -> Unit)?) {
        val joined = synchronized(this) {
            // Left or dropped while joining: the late reply is not reported.
            if (state != ChannelState.JOINING) return
            if (reply.status == OK) state = ChannelState.JOINED
            reply.status == OK
        }
        if (joined) {
            stateListeners.forEach { socket.deliver { it.onJoined(this) } }
            onSuccess(reply)
        } else {
            val cause = if (reply.status == TIMEOUT) {
                TimeoutException("No reply to $JOIN on $topic")
            } else {
                Exception("$JOIN on $topic: ${reply.status} ${reply.reason ?: reply.payload}")
            }
            errored(cause, reply)
            onFailure?.invoke(reply, cause)
        }
    }

    /** A frame of this topic that is no reply to a push. */
    internal fun received(message: Message) {
        when (message.event) {
            ERROR_EVENT -> errored(IllegalStateException("The server reports an error on $topic"), message)
            CLOSE_EVENT -> closed()
            else -> {
                if (state != ChannelState.JOINED) return
                val binding = bindings[message.event] ?: return
                socket.deliver { binding.onMessage(message) }
            }
        }
    }

    internal fun connectionLost(cause: Throwable) {
        when (state) {
            ChannelState.JOINING, ChannelState.JOINED -> errored(cause, Message(topic, ERROR_EVENT, null, null))
            ChannelState.CLOSING -> closed()
            else -> {
            }
        }
    }

    internal fun closed() {
        synchronized(this) {
            if (state == ChannelState.CLOSED) return
            state = ChannelState.CLOSED
        }
        socket.remove(this)
        stateListeners.forEach { socket.deliver { it.onClosed(this) } }
    }

    private fun errored(cause: Throwable, message: Message) {
        synchronized(this) {
            if (state != ChannelState.JOINING && state != ChannelState.JOINED) return
            state = ChannelState.ERROR
        }
        stateListeners.forEach { socket.deliver { it.onError(this, cause) } }
        bindings.values.forEach { binding -> binding.onFailure?.let { socket.deliver { it(message, cause) } } }
    }

    internal companion object {
        const val OK = "ok"
        const val TIMEOUT = "timeout"
        const val TIMEOUT_MS = 5_000L
        private const val JOIN = "phx_join"
        private const val LEAVE = "phx_leave"
        private const val ERROR_EVENT = "phx_error"
        private const val CLOSE_EVENT = "phx_close"
    }
}
