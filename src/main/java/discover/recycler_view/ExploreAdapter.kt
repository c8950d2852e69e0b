/*
 * Builds the same three kinds of cell as DiscoverAdapter, but with its alternate layouts and
 * ExploreViewHolder for rectangle cells. Square cells still use the base's square holder.
 */
package discover.recycler_view

import android.view.View
import discover.models.Discover
import discover.recycler_view.view_holders.DiscoverViewHolderPayload
import discover.recycler_view.view_holders.ExploreViewHolder
import net.talrolor.xmap.R

class ExploreAdapter(
    onSelected: (Discover?) -> Unit
) : DiscoverAdapterBase(onSelected) {
    /**
     * Called only for payload presenters that are not flagged as low quality.
     */
    override fun rectangleViewHolder(view: View): DiscoverViewHolderPayload {
        return ExploreViewHolder(view)
    }

    override fun more(): Int {
        return R.layout.layout_discover_item_more1
    }

    override fun rectangle(): Int {
        return R.layout.layout_discover_item_payload_rectangle1
    }

    override fun square(): Int {
        return R.layout.layout_discover_item_payload_square1
    }
}
