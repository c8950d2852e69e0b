/*
 * Lets DiffUtil match rows by contact id and rebind a row only when its presenter is no longer
 * equal.
 */
package fragments.tabs.contacts

import androidx.recyclerview.widget.DiffUtil
import entities.vm.ContactPresenter

class Diff : DiffUtil.ItemCallback<ContactPresenter>() {
    override fun areItemsTheSame(old: ContactPresenter, new: ContactPresenter) =
        old.contact.id == new.contact.id

    override fun areContentsTheSame(old: ContactPresenter, new: ContactPresenter) = old == new
}
