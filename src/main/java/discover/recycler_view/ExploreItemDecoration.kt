package discover.recycler_view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import net.talrolor.xmap.R

/**
 * Spacing for the vertical explore feed: half a space above and below each card, a whole space
 * above the first one and below the last one.
 */
class ExploreItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val space = context.resources.getDimensionPixelSize(R.dimen.space)
    private val halfSpace = context.resources.getDimensionPixelSize(R.dimen.space_half)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.top = if (position == 0) space else halfSpace
        outRect.bottom = if (position == last) space else halfSpace
    }
}
