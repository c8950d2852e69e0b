/*
 * Shows XHolder items as rows of layout_point and reports taps through the PublishSubject given by
 * the caller. ListAdapter compares each new list with the old one using Diff and updates only the
 * rows that changed. Binding a row loads the icon with Glide, colours the title, shows or hides
 * the secondary text, and sets a click listener.
 */
package points

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.bumptech.glide.Glide
import entities.data.applications.XHolder
import io.reactivex.subjects.PublishSubject
import net.talrolor.xmap.R

class XPointsAdapter(private val selectXPointSubject: PublishSubject<XHolder>) :
    ListAdapter<XHolder, ViewHolder>(Diff()) {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater
                .from(viewGroup.context)
                .inflate(R.layout.layout_point, viewGroup, false)
        )

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        getItem(position)?.let { xHolder ->
            Glide.with(viewHolder.itemView).load(xHolder.iconId).into(viewHolder.logo)
            viewHolder.primary.text = xHolder.title
            viewHolder.primary.setTextColor(
                ContextCompat.getColor(
                    viewHolder.itemView.context,
                    if (xHolder.xPoint.isHot == true) R.color.purple
                    else android.R.color.black
                )
            )
            // Visibility is set in both branches because a recycled row keeps the state of the
            // item it showed before.
            if (xHolder.text.isNullOrEmpty()) {
                viewHolder.secondary.visibility = View.GONE
            } else {
                viewHolder.secondary.text = xHolder.text
                viewHolder.secondary.visibility = View.VISIBLE
            }
            // The listener is replaced on every bind, so a recycled row emits the item it
            // currently shows rather than an earlier one.
            viewHolder.itemView.setOnClickListener { selectXPointSubject.onNext(xHolder) }
        }
    }

    private class Diff : DiffUtil.ItemCallback<XHolder>() {
        /**
         * Rows are matched by xPoint.id, so a point whose other fields change is updated in place
         * rather than removed and inserted again.
         */
        override fun areItemsTheSame(old: XHolder, new: XHolder): Boolean =
            old.xPoint.id == new.xPoint.id

        /**
         * Contents are compared with equals, and a row is redrawn whenever this returns false.
         */
        override fun areContentsTheSame(old: XHolder, new: XHolder): Boolean = old == new
    }
}
