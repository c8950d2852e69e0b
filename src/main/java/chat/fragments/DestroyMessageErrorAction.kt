/*
 * Phoenix error callback that ignores both the message and the error.
 */
package chat.fragments

import org.phoenixframework.Message

object DestroyMessageErrorAction: ((Message, Throwable) -> Unit) {
	override fun invoke(response: Message, error: Throwable) {}
}
