package chat.fragments.forward_message

import androidx.recyclerview.widget.DiffUtil
import entities.data.common.Forward

class ForwardDiff : DiffUtil.ItemCallback<Forward>() {
    /**
     * Rows are matched by the chat they forward to, and by whether that chat is private, since a
     * private chat and a group chat may share a name.
     */
    override fun areItemsTheSame(old: Forward, new: Forward) =
        old.forwardTo == new.forwardTo && old.isPrivateChat == new.isPrivateChat

    /**
     * Data-class equality decides whether a matched row is rebound.
     */
    override fun areContentsTheSame(old: Forward, new: Forward) = old == new
}
