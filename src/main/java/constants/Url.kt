/*
 * Collects service endpoints (portal, cloud, tiles, signalling, identity, realtime) and their
 * WebSocket URLs; identityConfig appends the OpenID discovery path to identity, which has no
 * trailing slash.
 */
package constants

object Url {

    const val host = "https://home-portal.example/"
    const val cloud = "https://cloud.platform.example/"
    const val tiles = "https://tiles2.platform.example/"
    /**
     * Signalling uses port 5467, with TLS as the other hosts.
     */
    const val signalling = "https://signal.platform.example:5467/"

    const val identity = "https://id.platform.example"

    const val realtimeAppNet = "https://rtm.platform.example"

    const val signallingSocket = "wss://signal.platform.example:5467/signal"
    const val messageSocket = "wss://rtm.platform.example/socket/websocket"

    const val identityConfig = "$identity/identity/.well-known/openid-configuration/"
}
