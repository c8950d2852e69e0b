/*
 * Binds a date divider row by showing the holder's divider text in the optional text view, without
 * reading any message.
 */
package chat.viewholders

import android.view.View
import chat.MessageHolder
import com.google.android.material.textview.MaterialTextView
import mlib.R

class DivideDateViewHolder(view: View) : ViewHolderBase(view) {
    val text: MaterialTextView? = view.findViewById(R.id.text)
    override fun bindTo(messageHolder: MessageHolder) {
        text?.text = messageHolder.divider
    }
}
