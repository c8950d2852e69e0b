/*
 * Binds a text message by showing its text and forwarding long presses on the text view to the
 * shared long-click subject, together with the pressed view.
 */
package chat.viewholders

import android.view.View

import chat.MessageHolder

import com.google.android.material.textview.MaterialTextView

import entities.data.message.Message

import io.reactivex.subjects.PublishSubject

import kotlin.Pair

import mlib.R

class TextViewHolder(
      view: View,
      isPrivateChat: Boolean,
      private val longClickSubject: PublishSubject<Pair<Message, View>>
) : ViewHolderMainBase(view, isPrivateChat, longClickSubject) {

    private val txtView: MaterialTextView = view.findViewById(R.id.text)

    override fun bindTo(messageHolder: MessageHolder) {
        super.bindTo(messageHolder)
        val message = messageHolder.message!!
        txtView.text = message.text
        txtView.setOnLongClickListener {
            longClickSubject.onNext(messageHolder.message to it)
            // Returning false leaves the long press unconsumed, so the view's own long-press
            // handling still runs.
            false
        }
    }

}
