/*
 * Rectangle card that also shows the xPoint rating on a rating bar, set after the base bind. A
 * missing payload, xPoint or rating counts as 0.
 */
package discover.recycler_view.view_holders

import android.view.View
import androidx.appcompat.widget.AppCompatRatingBar
import discover.models.Discover
import discover.models.DiscoverPresenter
import net.talrolor.xmap.R

class ExploreViewHolder(view: View) : DiscoverViewHolderPayloadRectangle(view) {
    private val ratingBar = view.findViewById(R.id.rating) as AppCompatRatingBar

    override fun onBind(presenter: DiscoverPresenter, onSelected: (Discover?) -> Unit) {
        super.onBind(presenter, onSelected)
        val payload = presenter.payload

        val rating = payload?.xPoint?.ratingPercentage ?: 0F
        // Percentage to a 0..5 star value rounded to one decimal
        val intRating = if (rating == 0F) 0F else Math.round(rating * 5 / 10F) / 10F
        ratingBar.setRating(intRating)
    }
}
