/*
 * Phoenix error callback that ignores both the message and the error.
 */
package chat.fragments

import org.phoenixframework.Message

object DestroyStopErrorAction: ((Message, Throwable) -> Unit) {
	override fun invoke(message: Message, error: Throwable) {}
}
