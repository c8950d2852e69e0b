/*
 * Handles the list of pending charge messages for the fragment's chat partner. An empty list asks
 * MessageService to stop the paid chat session. Otherwise it asks the service to cancel each
 * pending request or startCharge, deletes every listed message from local storage, and resets the
 * fragment's charge state and price view.
 */
package chat.fragments

import android.content.Intent
import android.view.View

import entities.data.message.Message

import services.MessageService

import utils.DBManager
import utils.Preference
import utils.RxHelper

class ChargeMessagesCallback(private val fragment: PrivateChatBaseFragment, private val view: View) : (List<Message>) -> Unit {
	override fun invoke(messages: List<Message>) {
		if (messages.isEmpty()) {
			MessageService.paidChatStopCallback = PaidChatStopCallback(fragment)

			val intent = Intent(view.context, MessageService::class.java)
			intent.action = "chargeStop"
			intent.putExtra("from", Preference.getUsername(view.context)?.lowercase() ?: "")
			intent.putExtra("to", fragment.chatWith?.lowercase())
			intent.putExtra("session_id", fragment.sessionId)
			view.context.startService(intent)
			return
		}

		// If chatWith is null, nothing is deleted and the UI is not reset.
		fragment.chatWith?.lowercase()?.let {
			val dao = DBManager.Message.getInstance(view.context, it, false).messageDao

			/**
			 * Remove local pending messages regardless
			 * Send charge cancel request
			 */
			messages.forEach { message ->
				if (message.chargeInfo?.action == "startCharge" || message.chargeInfo?.action == "request") {
					// Example: one request message and one plain message give one chargeCancel
					// intent and two deletes.
					val intent = Intent(view.context, MessageService::class.java)
					intent.action = "chargeCancel"
					intent.putExtra("from", Preference.getUsername(view.context)?.lowercase() ?: "")
					intent.putExtra("to", fragment.chatWith?.lowercase())
					intent.putExtra("session_id", message.chargeInfo?.sessionId)
					view.context.startService(intent)
				}

				fragment.disposables.add(dao.asyncDelete(message).compose(RxHelper().singleTransformer())
				.subscribe(IgnoreIntegerResultConsumer, IgnoreErrorConsumer))
			}

			// This runs as soon as the deletes are queued, not after they finish.
			fragment.sessionId = null
			fragment.price?.setText("")
			fragment.chargePriceLayout?.visibility = View.GONE

			fragment.changeChargeColor(true)
		}
	}
}
