package components

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A null side is never written, leaving that edge at whatever value outRect held on entry.
 * Callers also name the sides marginBottom, xS (start, left), xE and marginEnd (end, right);
 * padding stands for every side not given otherwise.
 */
class MarginItemDecorationV2(topSpace: Int? = null, bottomSpace: Int? = null,
    leftSpace: Int? = null, rightSpace: Int? = null, padding: Int? = null, marginBottom: Int? = bottomSpace,
    xS: Int? = leftSpace, xE: Int? = rightSpace, marginEnd: Int? = xE) : RecyclerView.ItemDecoration() {

    private val topSpace = topSpace ?: padding
    private val bottomSpace = marginBottom ?: padding
    private val leftSpace = xS ?: padding
    private val rightSpace = marginEnd ?: padding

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
