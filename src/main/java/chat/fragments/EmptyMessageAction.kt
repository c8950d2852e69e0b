/*
 * Phoenix message callback that ignores the message it receives.
 */
package chat.fragments

import org.phoenixframework.Message

object EmptyMessageAction: ((Message) -> Unit) {
	override fun invoke(message: Message) {}
}
