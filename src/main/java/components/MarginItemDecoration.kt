package components

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import net.talrolor.xmap.R

/**
 * Spacing for a vertical list: the first item gets topSpace above it, and every item gets
 * otherSpace at its sides and below, so rows stand otherSpace apart.
 */
class MarginItemDecoration(private val topSpace: Int, private val otherSpace: Int) : RecyclerView.ItemDecoration() {

    /**
     * The small top and default other margins that the lists of this app use.
     */
    constructor(context: Context) : this(
        context.resources.getDimension(R.dimen.margin_small).toInt(),
        context.resources.getDimension(R.dimen.margin_default).toInt()
    )

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0) outRect.top = topSpace
        outRect.left = otherSpace
        outRect.right = otherSpace
        outRect.bottom = otherSpace
    }
}
