/*
 * Lists contacts, each showing a role label and a user name. Tapping the delete or edit icon
 * pushes a (position, flag) pair into actionSubject: false means delete and true means edit. The
 * subscriber then acts on the list by that index.
 */
package zenrolor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.subjects.PublishSubject
import net.talrolor.xmap.R
import zenrolor.enums.XPointRole
import zenrolor.view_holders.ContactVh

class ContactAdapter(
    private val dataSource: List<XPointContactPresenter>,
    private val actionSubject: PublishSubject<Pair<Int, Boolean>>
) : RecyclerView.Adapter<ContactVh>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactVh {
        return ContactVh(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_x_point_contact,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(holder: ContactVh, position: Int) {
        val item = dataSource[holder.adapterPosition]
        // A CUSTOM role shows the user-typed customRole, while every other role shows its
        // humanStr.
        holder.txtRole.text =
            if (item.role == XPointRole.CUSTOM)
                item.customRole
            else item.role.humanStr
        holder.txtUserName.text = item.userName

        holder.imgDeleteContact.setOnClickListener {
            // The position is read at tap time, so after earlier removals it still matches the
            // current row. For example, deleting the third row emits (2, false).
            actionSubject.onNext(Pair(holder.adapterPosition, false))
        }

        holder.imgEditContact.setOnClickListener {
            actionSubject.onNext(Pair(holder.adapterPosition, true))
        }
    }

}
