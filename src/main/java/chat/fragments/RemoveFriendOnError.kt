/*
 * Reports a failed friend removal in the chat: unknown-host errors show the no-network message,
 * others pass the Throwable itself, and the stack trace is always printed.
 */
package chat.fragments

import java.net.UnknownHostException

import net.talrolor.xmap.R

internal class RemoveFriendOnError(
    private val fragment: PrivateChatBaseFragment
) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        if (p1 is UnknownHostException) {
            fragment.showMessageChat(R.string.no_network_connection)
        } else {
            fragment.showMessageChat(p1)
        }

        p1.printStackTrace()
    }
}
