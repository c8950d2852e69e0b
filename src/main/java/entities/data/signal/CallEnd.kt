/*
 * Groups five required strings, including sid, into one immutable value.
 */
package entities.data.signal

data class CallEnd(
    val type: String,
    val accessToken: String,
    val bundleId: String,
    val receiver: String,
    val sid: String
)
