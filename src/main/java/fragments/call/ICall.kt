/*
 * Reports the reject, accept (with or without video) and message actions for a call.
 */
package fragments.call

interface ICall {
    fun onReject()
    fun onAccept(acceptedByVideo: Boolean)
    fun onMessage()
}
