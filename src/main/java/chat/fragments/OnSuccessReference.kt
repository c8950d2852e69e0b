/*
 * Success callback that passes the message list unchanged to the wrapped ChargeMessagesCallback.
 */
package chat.fragments

import entities.data.message.Message

class OnSuccessReference(private val onSuccess1: ChargeMessagesCallback) : (List<Message>) -> Unit {
	override fun invoke(messages: List<Message>) {
		onSuccess1(messages)
	}
}
