/*
 * Rx error consumer that logs the id of the message whose delete failed, without the throwable's
 * details.
 */
package chat.fragments

import android.util.Log

import entities.data.message.Message

import io.reactivex.functions.Consumer

class DeleteMessageErrorConsumer(val message: Message): Consumer<Throwable> {
	override fun accept(t: Throwable?) {
		Log.i("MessageService", "Delete message error ${message.id}")
	}
}
