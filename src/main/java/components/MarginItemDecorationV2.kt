package components

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A null side is never written, leaving that edge at whatever value outRect held on entry.
 */
class MarginItemDecorationV2(private val topSpace: Int? = null, private val bottomSpace: Int? = null,
    private val leftSpace: Int? = null, private val rightSpace: Int? = null) : RecyclerView.ItemDecoration() {

    /**
     * The same offsets apply to every item, first and last included.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        topSpace?.let {
            outRect.top = topSpace
        }
        bottomSpace?.let {
            outRect.bottom = bottomSpace
        }
        leftSpace?.let {
            outRect.left = leftSpace
        }
        rightSpace?.let {
            outRect.right = rightSpace
        }
    }
}
