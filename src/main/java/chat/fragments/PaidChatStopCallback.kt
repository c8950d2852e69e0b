/*
 * Forwards the paid chat stop result, a message or an error, to the fragment's
 * paidChatStopCallback.
 */
package chat.fragments

import org.phoenixframework.Message

class PaidChatStopCallback(private val fragment: PrivateChatBaseFragment) : ((Message?, Throwable?) -> Unit) {
	override fun invoke(message: Message?, error: Throwable?) {
		fragment.paidChatStopCallback(message, error)
	}
}
