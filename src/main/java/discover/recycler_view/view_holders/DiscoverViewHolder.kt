/*
 * Common base for every Discover cell, so DiscoverAdapterBase can bind any kind through one onBind
 * call.
 */
package discover.recycler_view.view_holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import discover.models.Discover
import discover.models.DiscoverPresenter

abstract class DiscoverViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun onBind(presenter: DiscoverPresenter, onSelected: (Discover?) -> Unit)
}
