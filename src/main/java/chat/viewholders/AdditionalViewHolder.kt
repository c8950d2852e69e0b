/*
 * Binds a text row in the chat. The row is tinted green for one fixed message id and gray for
 * every other message. A gray row whose text starts with a paid-session stop notice also publishes
 * a "stopped" event to the optional charge subject.
 */
package chat.viewholders

import android.view.View
import androidx.core.content.ContextCompat
import chat.MessageHolder
import com.google.android.material.textview.MaterialTextView
import entities.data.message.Message
import io.reactivex.subjects.PublishSubject
import mlib.R

class AdditionalViewHolder(view: View, private val startCharge: PublishSubject<Pair<Message, String>>?) :
    ViewHolderBase(view) {
    val text: MaterialTextView? = view.findViewById(R.id.text)
    override fun bindTo(messageHolder: MessageHolder) {
        text?.text = messageHolder.message?.text
        // Only this exact id takes the green branch. Any other id, and a null message, falls
        // through to the gray branch.
        if (messageHolder.message?.id == "bae89401-e6f2-4ce9-9613-5a5cda2870f4") {
            itemView.setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    net.talrolor.xmap.R.color.holo_green_light
                )
            )
        } else {
            // The prefix match ignores case. The event fires on every bind of such a row, so the
            // same message can be published more than once.
            if (messageHolder.message?.text?.startsWith(
                    "Stopped paid chat session",
                    true
                ) == true
            )
                startCharge?.onNext(Pair(messageHolder.message!!, "stopped"))
            // The background is set in both branches, so a recycled row never keeps the color of
            // the message it showed before.
            itemView.setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    net.talrolor.xmap.R.color.gray5
                )
            )
        }
    }
}
