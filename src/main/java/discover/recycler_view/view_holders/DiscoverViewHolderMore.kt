/*
 * Load-more cell: each bind resets its label, and a tap shows the loading text and calls
 * onSelected with null.
 */
package discover.recycler_view.view_holders

import android.view.View
import com.google.android.material.textview.MaterialTextView
import discover.models.Discover
import discover.models.DiscoverPresenter
import net.talrolor.xmap.R

class DiscoverViewHolderMore(view: View) : DiscoverViewHolder(view) {
    private val loadMore: MaterialTextView = view.findViewById(R.id.load_more)

    override fun onBind(presenter: DiscoverPresenter, onSelected: (Discover?) -> Unit) {
        loadMore.setText(R.string.load_more)

        itemView.setOnClickListener {
            // Detaching the listener first makes repeat taps do nothing until the next bind
            // restores it.
            itemView.setOnClickListener(null)
            loadMore.setText(R.string.loading_three_dots)
            onSelected(null)
        }
    }
}
