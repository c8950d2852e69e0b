// A small replacement for the Phoenix channels client library (org.phoenixframework), which no registry here
// serves: only the members the app calls. Own code, written from the app's use.
package org.phoenixframework.socket

/**
 * Told the events of a [Socket]'s connection, on the socket's thread: [onOpen] each time a connection opens (also after
 * a reconnect: the channels are joined anew there), each text frame, and how a connection ended.
 */
interface PhoenixSocketEventListener {
    fun onOpen(socket: Socket)
    fun onMessage(socket: Socket, text: String?)
    fun onClosing(socket: Socket, code: Int?, reason: String?)
    fun onClosed(socket: Socket, code: Int?, reason: String?)
    fun onFailure(socket: Socket, t: Throwable?)
}
