/*
 * Models a place's opening hours, read from JSON through Gson field names and passed between
 * Android components as a Parcelable. The interval list drives the logic. isSevenDays decides
 * whether a single interval covers the whole week, and getHours then either expands that interval
 * into seven daily entries or returns the list unchanged. getCurrentState builds a colored status
 * line for today. Both getHours and getCurrentState set the today flag on matching Interval
 * entries, so calling them changes shared state.
 */
package entities.data.applications

import android.content.Context
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import net.talrolor.xmap.R

class OpenHours(
    @field:SerializedName("is_open") val isOpen: Boolean,
    @field:SerializedName("is_week_stable") val isWeekStable: Boolean,
    @field:SerializedName("open_intervals") var openIntervals: MutableList<Interval>?
) : Parcelable {

    /**
     * Reads in the order writeToParcel writes: two booleans as 0/1 ints, then a presence flag, and
     * only when that flag is nonzero a count and that many Interval records; a zero flag restores
     * the list as null, not empty.
     */
    private constructor(source: Parcel) : this(
        0 != source.readInt(),
        0 != source.readInt(),
        if (0 != source.readInt()) {
            ArrayList<Interval>().apply { repeat(source.readInt()) { add(Interval.CREATOR.createFromParcel(source)) } }
        } else {
            null
        }
    )

    val getHours: MutableList<Interval>
        get() {
            return if (this.isSevenDays()) {
                val weekHours = mutableListOf<Interval>()
                if (this.isWeekStable) {
                    val mondaysHours = openIntervals!!.first()
                    (1..7).forEach { x ->
                        weekHours.add(
                            mondaysHours.copy().apply {
                                // Each copy moves Monday's start by x - 1 days and ends one day
                                // after its own new start, so Monday's end time is dropped; with
                                // Monday starting at 09:00, x = 3 gives Wednesday 09:00 to
                                // Thursday 09:00.
                                from = after(from!!, x - 1)
                                to = after(from!!, 1)
                            }
                        )
                    }
                }

                val today = Calendar.getInstance().time
                // An entry is flagged only when its day text equals the English full weekday name,
                // such as "Tuesday", whatever the device locale.
                val todayDay = SimpleDateFormat("EEEE", Locale.ENGLISH).format(today.time)
                weekHours.forEach { d ->
                    if (todayDay == d.day) {
                        d.today = true
                    }
                }
                weekHours
            } else {
                openIntervals!!
            }
        }

    fun getCurrentState(context: Context): SpannableStringBuilder {
        if (isSevenDays()) {
            val ssb = SpannableStringBuilder()
            val currentState = "Open now: "
            // The getColor overload that takes a theme exists only from API 23, so older devices
            // use the deprecated one-argument form; the same split repeats for each color below.
            val greenColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.resources.getColor(R.color.holo_green_dark, null)
            } else {
                @Suppress("DEPRECATION")
                context.resources.getColor(R.color.holo_green_dark)
            }
            val currentStateColor = SpannableString(currentState).apply {
                setSpan(ForegroundColorSpan(greenColor), 0, currentState.length, 0)
            }
            ssb.append(currentStateColor)
            ssb.append("24 hours")
            return ssb
        }

        val now = Calendar.getInstance()
        val today = now.time
        val todayDay = SimpleDateFormat("EEEE", Locale.ENGLISH).format(today.time)
        val todayHours = mutableListOf<Interval>()
        openIntervals?.forEach { d ->
            if (todayDay == d.day) {
                d.today = true
                todayHours.add(d)
            }
        }

        var stateColor: Int
        var fromDate: Date? = null
        var toDate: Date? = null
        // Collapses today's intervals into one span: 09:00-13:00 and 14:00-18:00 give 09:00 to
        // 18:00, so a midday break is not shown; the Date comparison operators mean earlier and
        // later.
        todayHours.forEach { hour ->
            if (fromDate == null) {
                fromDate = hour.from
            } else if (fromDate!! > hour.from) {
                fromDate = hour.from
            }

            if (toDate == null) {
                toDate = hour.to
            } else if (toDate!! < hour.to) {
                toDate = hour.to
            }
        }

        val fromDateString = if (fromDate != null) {
            SimpleDateFormat("HH:mm", Locale.ENGLISH).format(fromDate!!.time)
        } else {
            ""
        }
        val toDateString = if (toDate != null) {
            SimpleDateFormat("HH:mm", Locale.ENGLISH).format(toDate!!.time)
        } else {
            ""
        }

        var currentState: String
        val ssb = SpannableStringBuilder()
        SpannableString("Text1")
        var hours = ""
        // isOpen takes priority over the intervals: when it is true the line reads "Open now: "
        // plus the span, which is " - " if today has no intervals.
        if (isOpen) {
            currentState = "Open now:"
            stateColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.resources.getColor(R.color.holo_green_dark, null)
            } else {
                @Suppress("DEPRECATION")
                context.resources.getColor(R.color.holo_green_dark)
            }
            currentState += " "
            hours = "$fromDateString - $toDateString"
        } else if (fromDate != null && toDate != null) {
            stateColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.resources.getColor(R.color.gray1, null)
            } else {
                @Suppress("DEPRECATION")
                context.resources.getColor(R.color.gray1)
            }
            currentState = "Opens at: "
            hours = "$fromDateString - $toDateString"
        } else {
            stateColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.resources.getColor(R.color.gray1, null)
            } else {
                @Suppress("DEPRECATION")
                context.resources.getColor(R.color.gray1)
            }
            currentState = "Closed today."
        }
        val currentStateColor = SpannableString(currentState).apply {
            setSpan(ForegroundColorSpan(stateColor), 0, currentState.length, 0)
        }
        ssb.append(currentStateColor)
        ssb.append(hours)
        return ssb
    }

    // A single interval spanning more than six days means the place is always open.
    private fun isSevenDays(): Boolean {
        // Throws if openIntervals is null; any count other than exactly one interval means the
        // place is not always open.
        if (openIntervals!!.size != 1) {
            return false
        }

        val intervalLen = openIntervals!!.first()
        // The millisecond difference is divided by one day and truncated: an interval of exactly 7
        // days gives 7 and counts, while 6 days 23 hours gives 6 and does not.
        val days = (intervalLen.to!!.time - intervalLen.from!!.time) / (1000 * 60 * 60 * 24)
        return 6 < days
    }

    /**
     * Shifts a date by whole calendar days in the default time zone; Calendar.add carries across
     * month and year ends, so December 31 plus one day is January 1.
     */
    private fun after(date: Date, daysAfter: Int): Date {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.add(Calendar.DAY_OF_YEAR, daysAfter)
        return cal.time
    }

    override fun describeContents() = 0

    /**
     * A null list is written as a lone 0 so it reads back as null, and each Interval is written
     * inline after the size.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isOpen) 1 else 0)
        parcel.writeInt(if (isWeekStable) 1 else 0)
        if (openIntervals != null) {
            parcel.writeInt(1)
            parcel.writeInt(openIntervals!!.size)
            for (current in openIntervals!!) {
                current.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OpenHours> = object : Parcelable.Creator<OpenHours> {
            override fun createFromParcel(source: Parcel) = OpenHours(source)
            override fun newArray(size: Int): Array<OpenHours?> = arrayOfNulls(size)
        }
    }
}
