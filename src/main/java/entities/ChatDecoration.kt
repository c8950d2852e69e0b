package entities

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import net.talrolor.xmap.R

/**
 * Space between chat messages. The list is laid out reversed, so the newest message (position 0)
 * sits at the bottom and gets the space below it as well.
 */
class ChatDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val space = context.resources.getDimensionPixelSize(R.dimen.message_margin)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = space
        if (parent.getChildAdapterPosition(view) == 0) outRect.bottom = space
    }
}
