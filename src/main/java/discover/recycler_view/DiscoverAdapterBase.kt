/*
 * Renders DiscoverPresenter items as three kinds of cell and leaves the layouts and the rectangle
 * holder to subclasses. ListAdapter diffs submitted lists with DiscoverDiffUtil. getItemViewType
 * picks a kind from each presenter, and onCreateViewHolder inflates the matching subclass layout.
 * onBindViewHolder then passes the presenter and the shared onSelected callback to the holder.
 */
package discover.recycler_view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import discover.models.Discover
import discover.models.DiscoverPresenter
import discover.recycler_view.view_holders.DiscoverViewHolder
import discover.recycler_view.view_holders.DiscoverViewHolderMore
import discover.recycler_view.view_holders.DiscoverViewHolderPayload
import discover.recycler_view.view_holders.DiscoverViewHolderPayloadSquare

abstract class DiscoverAdapterBase(
    private val onSelected: (Discover?) -> Unit
) : ListAdapter<DiscoverPresenter, DiscoverViewHolder>(DiscoverDiffUtil()) {
    companion object {
        private const val TYPE_MORE = 0
        private const val TYPE_PAYLOAD_RECTANGLE = 1
        private const val TYPE_PAYLOAD_SQUARE = 2
    }

    /**
     * Order matters: a null payload wins over the quality flag, so a presenter with no payload and
     * lowQualityImage true is still a more cell. The flag is compared to true, so a null flag
     * gives a rectangle.
     */
    override fun getItemViewType(position: Int): Int {
        val presenter = getItem(position)

        return when {
            presenter.payload == null -> TYPE_MORE
            presenter.lowQualityImage == true -> TYPE_PAYLOAD_SQUARE
            else -> TYPE_PAYLOAD_RECTANGLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoverViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when(viewType) {
            TYPE_MORE -> {
                val view = inflater.inflate(more(), parent, false)
                DiscoverViewHolderMore(view)
            }

            TYPE_PAYLOAD_RECTANGLE -> {
                val view = inflater.inflate(rectangle(), parent, false)
                rectangleViewHolder(view)
            }

            else -> {
                val view = inflater.inflate(square(), parent, false)
                DiscoverViewHolderPayloadSquare(view)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: DiscoverViewHolder, position: Int) {
        val presenter = getItem(position)
        viewHolder.onBind(presenter, onSelected)
    }

    protected abstract fun more(): Int
    protected abstract fun rectangleViewHolder(view: View): DiscoverViewHolderPayload
    protected abstract fun rectangle(): Int
    protected abstract fun square(): Int
}
