/*
 * Binds a list of EventPresenter items into event rows in a RecyclerView. Each row shows a
 * Glide-loaded cover image, the title, the location and a status label joined to a formatted date.
 * If the location is null, the row shows "Location: " followed by a red "Deleted". Tapping a row
 * pushes the bound presenter into the caller's PublishSubject. The DiffUtil callback matches rows
 * by event id and rebinds a row when its presenters are not equal.
 */
package events

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import entities.enums.EnumStatusEvents
import events.model.EventPresenter
import extensions.getResIdIconByXPointType
import io.reactivex.subjects.PublishSubject
import net.talrolor.xmap.R

class Adapter(context: Context, private val selectEventSubject: PublishSubject<EventPresenter>) :
    ListAdapter<EventPresenter, ViewHolder>(DIFF_CALLBACK) {

    /**
     * The pattern is picked once, from the given context, when the adapter is built, so a later
     * change to the system 24-hour setting only shows up in a new adapter; for a 2:30 PM time,
     * HH:mm gives 14:30 and hh:mm a gives 02:30 PM.
     */
    private val hourFormat = if (DateFormat.is24HourFormat(context)) {
        "MMM dd, yyyy, HH:mm"
    } else {
        "MMM dd, yyyy, hh:mm a"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the row view to the parent itself;
        // attaching it here would add it twice.
        val view = layoutInflater.inflate(R.layout.layout_event, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        getItem(position)?.let { eventPresenter ->
            val event = eventPresenter.event

            val context = holder.itemView.context
            // The fallback icon depends on the event's businessType and type, with icon_event as
            // the default when no mapping applies.
            val eventIconResId: Int =
                context.getResIdIconByXPointType(event.businessType, event.type, R.drawable.icon_event)
            // No separate fallback drawable is set, so this error drawable also stands in when
            // coverUrl is null, not only when the load fails.
            val requestOptions =
                RequestOptions()
                    .error(ContextCompat.getDrawable(context, eventIconResId))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            // Loading into the holder's ImageView through Glide replaces any earlier request on
            // that view, so a recycled row does not show an older event's cover.
            Glide.with(holder.itemView)
                .load(event.coverUrl)
                .apply(requestOptions)
                .into(holder.logo)

            holder.title.text = event.title

            val date = DateFormat.format(hourFormat, eventPresenter.date)

            holder.location.text = if (eventPresenter.location == null) {
                val span = SpannableString("Deleted")
                // The span runs from 0 to span.length, so only the word "Deleted" turns red and
                // the "Location: " prefix keeps the normal text color.
                span.setSpan(ForegroundColorSpan(Color.RED), 0, span.length, 0)

                val result = SpannableStringBuilder("Location: ")
                result.append(span)
                result
            } else {
                context.getString(R.string.event_location, eventPresenter.location)
            }

            // UPCOMING and FUTURE share one label; any other status gives an empty label, so the
            // date line then starts with ": ".
            val status = when (eventPresenter.status) {
                EnumStatusEvents.UPCOMING, EnumStatusEvents.FUTURE -> context.getString(R.string.upcoming)
                EnumStatusEvents.CURRENT -> context.getString(R.string.current)
                EnumStatusEvents.PAST -> context.getString(R.string.past)
                else -> ""
            }
            holder.date.text = "$status: $date"

            // The listener is replaced on every bind, so a recycled view sends the presenter of
            // its current item, not the item it showed before.
            holder.itemView.setOnClickListener {
                selectEventSubject.onNext(eventPresenter)
            }
        }
    }

    companion object {

        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<EventPresenter>() {

            // Rows are identified only by event id, so an edited event counts as the same row and
            // is rebound in place rather than removed and re-inserted.
            override fun areItemsTheSame(oldItem: EventPresenter, newItem: EventPresenter): Boolean {
                return oldItem.event.id == newItem.event.id
            }

            override fun areContentsTheSame(oldItem: EventPresenter, newItem: EventPresenter): Boolean {
                // Content equality is EventPresenter's own equals, so any field that equals
                // compares causes a rebind when it changes.
                return oldItem == newItem
            }

        }
    }
}
