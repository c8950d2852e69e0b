// A small replacement for the Phoenix channels client library (org.phoenixframework), which no registry here
// serves: only the members the app calls. Own code, written from the app's use.
package org.phoenixframework.channel

/** Where a channel stands: CLOSED until joined, ERROR after a failed join, a missing reply or a lost connection. */
enum class ChannelState {
    CLOSED,
    JOINING,
    JOINED,
    CLOSING,
    ERROR
}
