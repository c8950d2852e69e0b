/*
 * Tells ListAdapter how to compare chat rows: messages match by id, dividers by label, and a
 * message never matches a divider; contents match by data-class equality.
 */
package chat

import androidx.recyclerview.widget.DiffUtil

class Diff : DiffUtil.ItemCallback<MessageHolder>() {
    override fun areItemsTheSame(old: MessageHolder, holder: MessageHolder): Boolean {
        return if (old.message != null && holder.message != null) {
            old.message.id == holder.message.id
        } else if (old.message == null && holder.message == null){
            old.divider == holder.divider
        } else false
    }

    override fun areContentsTheSame(old: MessageHolder, holder: MessageHolder): Boolean {
        return old == holder
    }
}
