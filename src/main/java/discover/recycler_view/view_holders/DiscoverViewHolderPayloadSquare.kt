/*
 * Event card that fills the month, day and time labels from the payload's event, then lets the
 * base bind fill the shared fields through its event branch.
 */
package discover.recycler_view.view_holders

import android.view.View
import com.google.android.material.textview.MaterialTextView
import discover.models.Discover
import discover.models.DiscoverPresenter
import java.util.Locale
import net.talrolor.xmap.R

class DiscoverViewHolderPayloadSquare(view: View) : DiscoverViewHolderPayload(view) {
    private val month = view.findViewById(R.id.month) as MaterialTextView
    private val day = view.findViewById(R.id.day) as MaterialTextView
    private val time = view.findViewById(mlib.R.id.time) as MaterialTextView

    override fun onBind(presenter: DiscoverPresenter, onSelected: (Discover?) -> Unit) {
        val payload = presenter.payload!!
        // Throws if the payload has no event, so this holder must only be bound to event items.
        val event = payload.event!!

        // Locale.ROOT keeps the uppercasing independent of the device language.
        if (event.startMonthWithoutTimeZone != null) month.text = event.startMonthWithoutTimeZone!!.toUpperCase(Locale.ROOT)
        if (event.startDayWithoutTimeZone != null) day.text = event.startDayWithoutTimeZone

        if (event.isAllDay) {
            // All-day events show a fixed label instead of a start time.
            time.text = itemView.context.getString(R.string.all_day)
        } else {
            time.text = event.startTimeWithoutTimeZone
        }

        super.onBind(presenter, onSelected)
    }
}
