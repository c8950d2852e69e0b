// A small replacement for the Phoenix channels client library (org.phoenixframework), which no registry here
// serves: only the members the app calls. Own code, written from the app's use.
package org.phoenixframework.channel

/** Told each change of a channel's [ChannelState], on the socket's thread. */
interface PhoenixChannelStateListener {
    fun onJoining(channel: Channel)
    fun onJoined(channel: Channel)
    fun onClosing(channel: Channel)
    fun onClosed(channel: Channel)
    fun onError(channel: Channel, throwable: Throwable?)
}
