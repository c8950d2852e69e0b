/*
 * Rx result consumer that logs the delete result together with the message's id and its charge
 * action and status.
 */
package chat.fragments

import android.util.Log

import entities.data.message.Message

import io.reactivex.functions.Consumer

class DeleteMessageResultConsumer(val message: Message): Consumer<Int> {
	override fun accept(t: Int?) {
		Log.i("MessageService", "Delete message result=$t ${message.id} ${message.chargeInfo?.action} ${message.chargeInfo?.status}")
	}
}
