/*
 * An Android service that opens a WebSocket to a signalling server for each start intent that
 * carries a PushMessage, provided an access token is stored, and keeps that socket in a list. When
 * the socket opens, the listener sends an authentication frame containing the push message's sid
 * and the token. When the server reports the peer as connected, the listener replies with a busy
 * signal addressed to the initiator. The socket is closed with code 1000 on an end, disconnected
 * or error frame, or on the result that answers the busy signal. onDestroy closes every socket
 * still listed.
 */
package services

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.google.gson.Gson

import entities.data.signal.PushMessage
import entities.data.signal.Signal

import java.util.UUID
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket

import utils.Preference
import utils.interceptors.ResellerInterceptor

class SignallingService : Service() {

    companion object {
        const val keyPushMessage = "keyPushMessage"
    }

    /**
     * Holds the sockets opened by onStartCommand so that onDestroy can close them; entries are not
     * removed when a socket closes.
     */
    private val sockets = mutableListOf<WebSocket>()

    private class WebSocketListener(val accessToken : String, val pushMessage : PushMessage) : okhttp3.WebSocketListener() {

        // This id is fixed for each listener, so a later result frame can be matched to the busy
        // signal this listener sent.
        private val busyId = UUID.randomUUID().toString()

        override fun onOpen(webSocket: WebSocket, response: Response) {

            // The authentication frame has a fresh random id, the type authentication, and a
            // payload holding the push message's sid and the stored access token.
            val dataMap = mutableMapOf<String, Any?>()
            dataMap["sid"] = pushMessage.sid
            dataMap["accessToken"] = accessToken

            val wmap = mutableMapOf<String, Any?>()
            val wid = UUID.randomUUID().toString()
            wmap["id"] = wid
            wmap["type"] = "authentication"
            wmap["payload"] = dataMap

            val wjsonString = Gson().toJson(wmap)
            webSocket.send(wjsonString)
        }

        // Each frame is parsed as Signal JSON. Any exception while parsing or replying is only
        // printed, and the socket stays open.
        override fun onMessage(webSocket: WebSocket, text: String) {
            try {
                val signal = Gson().fromJson(text, Signal::class.java)
                signal.also {

                    it.payload?.let { map ->
                        if (map["action"] == "connected") {
                            val busyMap = mutableMapOf<String, Any>()
                            busyMap["action"] = "busy"
                            val busySignal = Signal(busyId, "signal", pushMessage.initiator, busyMap)
                            val jsonString = Gson().toJson(busySignal)
                            webSocket.send(jsonString)
                        }

                        // The payload action and the frame type are checked separately, so one
                        // frame can reach more than one close call.
                        if (map["action"] == "end" || map["action"] == "disconnected") {
                            webSocket.close(1000, null)
                        }
                    }

                    // An error frame always closes the socket. A result frame closes it only when
                    // its id equals busyId, meaning it answers this listener's busy signal.
                    when (it.type) {
                        "error" -> {
                            webSocket.close(1000, null)
                        }
                        "result" -> {
                            if (it.id == busyId) {
                                webSocket.close(1000, null)
                            }
                        }
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            // An intent without the extra, or a start when no access token is stored, opens no
            // socket.
            val pushMessage = intent.getParcelableExtra<PushMessage>(keyPushMessage)
            pushMessage?.let {
                val accessToken = Preference.getAccessToken(this)
                accessToken?.let {
                    val request = Request.Builder()
                            .url("wss://signal.example:5467/signal")
                            .build()

                    // A new client is built for each start: connect attempts time out after 15
                    // seconds, and every request passes through ResellerInterceptor.
                    val client = OkHttpClient.Builder()
                            .addInterceptor(ResellerInterceptor())
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .build()
                    val webSocket = client.newWebSocket(request,
                        WebSocketListener(
                            accessToken,
                            pushMessage
                        )
                    )
                    sockets.add(webSocket)
                }
            }
        }
        // START_STICKY asks Android to recreate the service after it is killed. A restart can then
        // arrive with a null intent, which the check above skips.
        return Service.START_STICKY
    }

    override fun onDestroy() {
        // Closes every socket opened during the service's lifetime with normal closure before the
        // service is torn down.
        sockets.forEach { it.close(1000, null) }
        super.onDestroy()
    }

    /**
     * The service is only started, never bound, so onBind returns no binder.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

}
