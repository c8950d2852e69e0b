/*
 * Shows paid-chat prompts in the message list and turns the user's answers into events. On bind,
 * the message's charge action picks one of two layouts: a request with accept and reject buttons,
 * or a sent request with a cancel button. Any other action hides the row. Each click publishes the
 * message with an action name to the optional charge subject. Reject and cancel also start the
 * message service with that action plus the message, sender, recipient and session id. Accept only
 * publishes.
 */
package chat.viewholders

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import chat.MessageHolder
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import entities.data.message.Message
import io.reactivex.subjects.PublishSubject
import net.talrolor.xmap.R
import services.MessageService

class ChargeViewHolder(
    view: View,
    private val startCharge: PublishSubject<Pair<Message, String>>?
) : ViewHolderBase(view) {
    private val caption: MaterialTextView = view.findViewById(R.id.caption)
    private val positive: MaterialButton = view.findViewById(R.id.positive)
    private val negative: MaterialButton = view.findViewById(R.id.negative)

    override fun bindTo(messageHolder: MessageHolder) {
        // Everything starts hidden, so a recycled holder shows nothing when the message or its
        // charge info is null and the method returns early.
        itemView.visibility = View.GONE
        caption.visibility = View.GONE
        positive.visibility = View.GONE
        negative.visibility = View.GONE
        val message = messageHolder.message ?: return
        val chargeInfo = message.chargeInfo ?: return
        println("MessageService ${chargeInfo.action}")
        when (chargeInfo.action) {
            "request" -> {
                // Uses the sender text before the first slash, lowercased, so "Shop/desk" gives
                // "shop". With no slash, the whole sender is used.
                val companyName = message.from.substringBefore("/").lowercase()
                // The first dollar sign is printed literally before the price, giving text such as
                // "shop wants to charge $2 per minute".
                caption.text =
                    "$companyName wants to charge $${chargeInfo.pricePerMinute} per minute"
                positive.setText(R.string.accept)
                itemView.visibility = View.VISIBLE
                caption.visibility = View.VISIBLE
                positive.visibility = View.VISIBLE
                negative.visibility = View.VISIBLE
                positive.setOnClickListener { chargeAccept(it) }
                negative.setOnClickListener { chargeReject(it) }
            }
            "startCharge" -> {
                caption.text = "You have requested the paid session"
                positive.setText(android.R.string.cancel)
                itemView.visibility = View.VISIBLE
                caption.visibility = View.VISIBLE
                positive.visibility = View.VISIBLE
                negative.visibility = View.GONE
                positive.setOnClickListener { chargeCancel(it) }
                // Clearing the negative listener keeps a recycled row from firing reject for a
                // message it no longer shows.
                negative.setOnClickListener(null)
            }
            else -> {
                itemView.visibility = View.GONE
                caption.visibility = View.GONE
                positive.visibility = View.GONE
                negative.visibility = View.GONE
                positive.setOnClickListener(null)
                negative.setOnClickListener(null)
            }
        }
        // An event with an empty action is published after every bind that reaches this point,
        // hidden rows included.
        startCharge?.onNext(Pair(message, ""))
    }

    /**
     * Accept publishes the holder's current message only. Unlike reject and cancel, it does not
     * start the message service.
     */
    private fun chargeAccept(view: View) {
        messageHolder?.message?.let {
            startCharge?.onNext(Pair(it, "chargeAccept"))
        }
    }
    private fun chargeReject(view: View) {
        onClick(view.context, "chargeReject")
        messageHolder?.message?.let {
            startCharge?.onNext(Pair(it, "chargeReject"))
        }
    }
    private fun chargeCancel(view: View) {
        onClick(view.context, "chargeCancel")
        messageHolder?.message?.let {
            startCharge?.onNext(Pair(it, "chargeCancel"))
        }
    }

    /**
     * Passes the action to the message service as the intent action. Nothing is sent when the
     * holder has no message.
     */
    private fun onClick(context: Context, action: String) {
        messageHolder?.message?.let {
            val intent = Intent(context, MessageService::class.java)
            intent.action = action
            // The cast needs the message to be Parcelable. The session id extra is null when the
            // message has no charge info.
            intent.putExtra("message", it as Parcelable)
            intent.putExtra("from", it.from)
            intent.putExtra("to", it.to)
            intent.putExtra("session_id", it.chargeInfo?.sessionId)
            context.startService(intent)
        }
    }
}
