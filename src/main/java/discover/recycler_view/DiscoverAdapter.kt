/*
 * Supplies the layouts and rectangle holder that DiscoverAdapterBase inflates for each view type.
 * Square cells still use the base's fixed square holder, so only their layout changes here.
 */
package discover.recycler_view

import android.view.View
import discover.models.Discover
import discover.recycler_view.view_holders.DiscoverViewHolderPayload
import discover.recycler_view.view_holders.DiscoverViewHolderPayloadRectangle
import net.talrolor.xmap.R

class DiscoverAdapter(
    onSelected: (Discover?) -> Unit
) : DiscoverAdapterBase(onSelected) {
    /**
     * Used only for items whose presenter has a payload that is not flagged as low quality.
     */
    override fun rectangleViewHolder(view: View): DiscoverViewHolderPayload {
        return DiscoverViewHolderPayloadRectangle(view)
    }

    override fun more(): Int {
        return R.layout.layout_discover_item_more
    }

    override fun rectangle(): Int {
        return R.layout.layout_discover_item_payload_rectangle
    }

    override fun square(): Int {
        return R.layout.layout_discover_item_payload_square
    }
}
