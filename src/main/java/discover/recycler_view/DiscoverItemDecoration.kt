package discover.recycler_view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import net.talrolor.xmap.R

/**
 * Spacing for the horizontal discover feed: half a space on each side of a card, a whole space
 * before the first one and after the last one.
 */
class DiscoverItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val space = context.resources.getDimensionPixelSize(R.dimen.space)
    private val halfSpace = context.resources.getDimensionPixelSize(R.dimen.space_half)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.left = if (position == 0) space else halfSpace
        outRect.right = if (position == last) space else halfSpace
    }
}
