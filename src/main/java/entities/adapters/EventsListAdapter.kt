/*
 * Binds event records into rows with a title, a type label, a date line, an icon and a cover
 * image, and emits the tapped event through a PublishSubject. Each bind asks Utils for the event's
 * start and end dates and its status. It uses them to format the date line and pick text colors,
 * and when either date is missing the row falls back to defaults. Cover images load through Glide,
 * with the event icon shown if loading fails.
 */
package entities.adapters

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.textview.MaterialTextView
import entities.data.applications.EventDetailsCorrect
import entities.enums.EnumStatusEvents
import extensions.getResIdIconByXPointType
import io.reactivex.subjects.PublishSubject
import net.talrolor.xmap.R
import utils.Utils

/**
 * The list supplies both the item count and the event bound at each position.
 */
class EventsListAdapter(
    private val clickItemSubject: PublishSubject<EventDetailsCorrect>,
    private var receivedRequests: List<EventDetailsCorrect>
) : RecyclerView.Adapter<EventsListAdapter.ViewHolder>() {

    /**
     * Finds the row's child views once per holder, so binding does not search the view tree each
     * time.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val businessLogo:  AppCompatImageView = view.findViewById(R.id.business_logo)
        val businessName             : MaterialTextView = view.findViewById(R.id.txt_view_title)
        val eventHoursLine       : MaterialTextView = view.findViewById(R.id.opening_hours_line)
        val eventType       : MaterialTextView = view.findViewById(R.id.event_type)
        val eventIcon        : AppCompatImageView = view.findViewById(R.id.event_icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventsListAdapter.ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_zenrolor, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: EventsListAdapter.ViewHolder, position: Int) {
        // Custom events show their subtype; empty labels fall back to "Other"
        val typeAndSubType: (type: String?, subType: String?) -> String = { type, subType ->
            val s = if (type?.contains("custom", true) == true) subType ?: "" else type  ?: ""
            s.ifEmpty {
                "Other"
            }
        }
        val context = viewHolder.itemView.context
        val xPointEvent = receivedRequests[position  ]
        viewHolder.businessName.text = xPointEvent.title
        // Example: type "CUSTOM" with subtype "Yoga" gives "Yoga", since the match ignores case
        // and accepts "custom" anywhere in the type. A null type gives "Other".
        viewHolder.eventType.text = typeAndSubType(xPointEvent.type, xPointEvent.subtype)

        // The hours line, icon and status colors are set from the dates only when both start and
        // end dates are present; otherwise they are reset.
        val (sDate: String?, eDate: String?) = Utils.getStartEndEvent(xPointEvent)
        if (sDate != null && eDate != null) {
            // All-day events show only the start date formatted with "MMM dd, yyyy, ", followed by
            // the localized all-day string, so no time appears.
            val openHours = if(xPointEvent.isAllDay) {
                val allDayText =  context.getString(R.string.all_day)

                Utils.Date.getTimeFromDateStr(sDate, "MMM dd, yyyy, ") + allDayText

            } else{
                // The time part follows the device's 12- or 24-hour setting. Only the start date
                // is displayed; the end date is used just for the status below.
                val format = if (DateFormat.is24HourFormat(context)) "HH:mm" else "hh:mm a"
                val pattern = "MMM dd, yyyy, $format"
                Utils.Date.getTimeFromDateStr(sDate, pattern)
            }
            viewHolder.eventHoursLine.text = StringBuilder(openHours)


            // The icon is looked up from the business type and the event type, with icon_event
            // passed as the default.
            viewHolder.eventIcon.setImageResource(
                getResIdIconByXPointType(
                    context = context,
                    xPointType = xPointEvent.businessType,
                    eventType = xPointEvent.type,
                    default = R.drawable.icon_event

                )
            )
            // Future and upcoming events get a red date line and current ones green, with title
            // and type set to black. Past rows are all gray, which is why the other cases must
            // reset title and type on recycled views.
            when (Utils.getEventStatus(startDate = sDate, endDate = eDate)) {
                EnumStatusEvents.FUTURE, EnumStatusEvents.UPCOMING -> {
                    viewHolder.eventHoursLine.setTextColor(
                        context.resources.getColor(
                            R.color.red1
                        )
                    )
                    viewHolder.businessName.setTextColor(context.resources.getColor(R.color.black))
                    viewHolder.eventType.setTextColor(context.resources.getColor(R.color.black))
                }

                EnumStatusEvents.CURRENT -> {
                    viewHolder.eventHoursLine.setTextColor(
                        context.resources.getColor(
                            R.color.green3
                        )
                    )
                    viewHolder.businessName.setTextColor(context.resources.getColor(R.color.black))
                    viewHolder.eventType.setTextColor(context.resources.getColor(R.color.black))
                }

                EnumStatusEvents.PAST -> {
                    viewHolder.eventHoursLine.setTextColor(context.resources.getColor(R.color.gray2))
                    viewHolder.businessName.setTextColor(context.resources.getColor(R.color.gray2))
                    viewHolder.eventType.setTextColor(context.resources.getColor(R.color.gray2))
                }

                // UNDEFINED changes no colors, so the views keep whatever colors they already had.
                EnumStatusEvents.UNDEFINED -> {}
            }
        } else {
            // Without both dates the line is cleared and the default icon is used. Title and type
            // go back to black, while the date line's color is left as it was.
            viewHolder.eventHoursLine.text = ""
            viewHolder.eventIcon.setImageResource(R.drawable.icon_event)
            viewHolder.businessName.setTextColor(context.resources.getColor(R.color.black))
            viewHolder.eventType.setTextColor(context.resources.getColor(R.color.black))
        }


        // The listener is replaced on each bind, so a tap always emits the event currently shown
        // in this row.
        viewHolder.itemView.setOnClickListener {
            clickItemSubject.onNext(xPointEvent)
        }

        // Glide is bound to the item view's lifecycle, and loading into the same ImageView
        // replaces any earlier request for a recycled row. DiskCacheStrategy.ALL caches both the
        // source image and the decoded result.
        Glide.with(viewHolder.itemView)
            .load(xPointEvent.coverUrl)
            .apply(RequestOptions()
                .centerCrop()
                .error(ContextCompat.getDrawable(context, R.drawable.icon_event))
                .diskCacheStrategy(DiskCacheStrategy.ALL))
            .centerCrop()
            .into(viewHolder.businessLogo)
    }

    override fun getItemCount(): Int = receivedRequests.size
}
