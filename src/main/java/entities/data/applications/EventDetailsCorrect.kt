/*
 * Holds one event or place record whose JSON keys are mapped by Gson's SerializedName annotations,
 * with some keys accepting an alternate spelling. startDate and endDate are parsed on demand into
 * an all-day flag and start time, day and month strings. Each derived value is cached in a field
 * marked IgnoredOnParcel, so a copy rebuilt from a Parcel recomputes it. The class implements
 * Parcelable by hand: writeToParcel and CREATOR.createFromParcel must handle the same fields in
 * the same order, with an int presence flag before every nullable nested object or list.
 */
package entities.data.applications

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.IgnoredOnParcel
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Constructor parameter order is also the read order in createFromParcel, so adding, removing or
 * reordering a property means changing writeToParcel and the CREATOR together.
 */
data class EventDetailsCorrect(
    val ratingbreakdown: RatingBreakdown?,
    val id: String,
    @SerializedName("parentid") val parentId: String?,
    val lat: Double,
    val lon: Double,
    @SerializedName("businesstype") val businessType: String?,
    val type: String?,
    val subtype: String?,
    val admission: String?,
    @SerializedName(value = "title", alternate = ["Title"]) val title: String,
    @SerializedName(
        value = "description",
        alternate = ["Description"]
    ) val description: String,
    @SerializedName(value = "website_link", alternate = ["website"]) val webLink: String?,
    @SerializedName("opening_hours") val openingHours: String?,
    @SerializedName("open_intervals_local") val localIntervals: ArrayList<DateIntervals?>?,
    @SerializedName("open_intervals_utc") val utcIntervals: ArrayList<DateIntervals?>?,
    @SerializedName("start_date") val startDate: String,
    @SerializedName("end_date") val endDate: String,
    @SerializedName("nextstart") val nextStart: String?,
    @SerializedName("nextstop") val nextStop: String?,
    @SerializedName("cover_url") val coverUrl: String?,
    @SerializedName("icon_url") val iconUrl: String?,
    @SerializedName("icon_192x192_url") val iconUrlSize192: String?,
    @SerializedName("icon_48x48_url") val iconUrlSize48: String?,
    @SerializedName("ownerid") val ownerId: String?,
    @SerializedName("userid") val userId: String?,
    val owner: OwnerInfo?,
    @SerializedName("username") val userName: String?,
    val keywords: String?,
    @SerializedName("cover_issmallsquare") val lowQualityImage: Boolean
) : Parcelable {

    // Cache for isAllDay, where null means not yet computed; it is not parceled and starts empty
    // on every new instance.
    @IgnoredOnParcel
    private var allDay: Boolean? = null
    // Subtracts the parsed start time from the parsed end time in milliseconds and returns true
    // only for 86,340,000 to 86,400,000 inclusive. For example, 00:00:00 to 23:59:00 on the same
    // day gives 86,340,000 and is true, 00:00:00 to 00:00:00 the next day gives 86,400,000 and is
    // true, and 00:00:00 to 23:58:00 gives 86,280,000 and is false.
    val isAllDay: Boolean
        get() {
            if (allDay != null) return allDay!!
            return try {
                var ret = false
                // An unparseable date returns false straight from inside the try without setting
                // allDay, so parsing is retried on every later access.
                val startCalendar = getCalendar(startDate) ?: return false
                val endCalendar = getCalendar(endDate) ?: return false
                val allJavaTime = endCalendar.timeInMillis - startCalendar.timeInMillis
                // A span of one day, give or take a minute, counts as all-day
                if (allJavaTime >= (86400000 - 60000) && allJavaTime <= 86400000) {
                    ret = true
                }
                allDay = ret
                ret
            } catch (e: Exception) {
                allDay = false
                false
            }
        }

    // Parses text such as 2000-01-01T10:30:00 with a new SimpleDateFormat on each call, in the JVM
    // default time zone. DateFormat.parse does not need to consume the whole string, so trailing
    // text after the seconds is ignored. A failed parse prints the stack trace and returns null,
    // and every caller treats null as no result.
    private fun getCalendar(dateStr: String): Calendar? {
        return try {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT)
            val date = format.parse(dateStr)
            val calendar = Calendar.getInstance()
            // Calendar.getInstance also uses the default time zone, so the wall-clock time written
            // in the string comes back unchanged when the getters below format it.
            calendar.timeInMillis = date!!.time
            calendar
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @IgnoredOnParcel
    private var cachedStartTimeWithoutTimeZone: String? = null
    // Formats only the time of day in the platform's SHORT style for Locale.ROOT. It returns null
    // without caching when startDate cannot be parsed.
    val startTimeWithoutTimeZone: String? get() {
        if (cachedStartTimeWithoutTimeZone != null) return cachedStartTimeWithoutTimeZone
        val calendar = getCalendar(startDate) ?: return null

        val timeFormatter = SimpleDateFormat.getTimeInstance(DateFormat.SHORT, Locale.ROOT)
        val todayEventTimeStr = timeFormatter.format(calendar.timeInMillis)

        cachedStartTimeWithoutTimeZone = todayEventTimeStr

        return todayEventTimeStr
    }

    @IgnoredOnParcel
    private var cachedStartDayWithoutTimeZone: String? = null
    // Two-digit day of month of startDate, for example "05" for the fifth. An unparseable date
    // returns null and is retried on the next access.
    val startDayWithoutTimeZone: String? get() {
        if (cachedStartDayWithoutTimeZone != null) return cachedStartDayWithoutTimeZone
        val calendar = getCalendar(startDate) ?: return null
        val dayFormat = SimpleDateFormat("dd", Locale.ROOT)
        val day = dayFormat.format(calendar.time)
        cachedStartDayWithoutTimeZone = day

        return cachedStartDayWithoutTimeZone
    }

    @IgnoredOnParcel
    private var cachedStartMonthWithoutTimeZone: String? = null
    // Abbreviated month text of startDate from the "MMM" pattern under Locale.ROOT. Like the day
    // getter, it caches only a successful result.
    val startMonthWithoutTimeZone: String? get() {
        if (cachedStartMonthWithoutTimeZone != null) return cachedStartMonthWithoutTimeZone
        val calendar = getCalendar(startDate) ?: return null
        val hourFormat = SimpleDateFormat("MMM", Locale.ROOT)
        val month = hourFormat.format(calendar.time)
        cachedStartMonthWithoutTimeZone = month

        return month
    }

    // Zero means the parceled content holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Writes every constructor property in declaration order. Nullable nested objects and lists
    // are preceded by 1 when present and 0 when null, which createFromParcel tests with readInt()
    // != 0. The cached display fields are not written.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // ratingbreakdown
        if (ratingbreakdown == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Flags of 0 are passed to nested writes, so the parent's flags are not forwarded.
            ratingbreakdown.writeToParcel(parcel, 0)
        }

        // id
        parcel.writeString(id)
        // parentId
        parcel.writeString(parentId)
        // lat
        parcel.writeDouble(lat)
        // lon
        parcel.writeDouble(lon)
        // businessType
        parcel.writeString(businessType)
        // type
        parcel.writeString(type)
        // subtype
        parcel.writeString(subtype)
        // admission
        parcel.writeString(admission)
        // title
        parcel.writeString(title)
        // description
        parcel.writeString(description)
        // webLink
        parcel.writeString(webLink)
        // openingHours
        parcel.writeString(openingHours)

        // localIntervals
        if (localIntervals == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // A present list is written as its presence flag, its size, then a presence flag and
            // body per element. For example, a list holding one interval followed by null writes
            // 1, 2, 1, the interval, 0.
            parcel.writeInt(localIntervals.count())
            localIntervals.forEach { item ->
                if (item == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    item.writeToParcel(parcel, 0)
                }
            }
        }

        // utcIntervals
        if (utcIntervals == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(utcIntervals.count())
            utcIntervals.forEach { item ->
                if (item == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    item.writeToParcel(parcel, 0)
                }
            }
        }
        // startDate
        parcel.writeString(startDate)
        // endDate
        parcel.writeString(endDate)
        // nextStart
        parcel.writeString(nextStart)
        // nextStop
        parcel.writeString(nextStop)
        // coverUrl
        parcel.writeString(coverUrl)
        // iconUrl
        parcel.writeString(iconUrl)
        // iconUrlSize192
        parcel.writeString(iconUrlSize192)
        // iconUrlSize48
        parcel.writeString(iconUrlSize48)
        // ownerId
        parcel.writeString(ownerId)
        // userId
        parcel.writeString(userId)

        // owner
        if (owner == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            owner.writeToParcel(parcel, 0)
        }
        // userName
        parcel.writeString(userName)
        // keywords
        parcel.writeString(keywords)
        // lowQualityImage
        parcel.writeInt(if (lowQualityImage) 1 else 0)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, the form in which Android looks up a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventDetailsCorrect> {
            override fun createFromParcel(parcel: Parcel): EventDetailsCorrect {
                // Reads arguments positionally in exactly the order writeToParcel wrote them. A
                // mismatch shifts every later read and produces wrong values or a failure.
                return EventDetailsCorrect(
                    if (parcel.readInt() != 0) {
                        // RatingBreakdown's creator is obtained through kotlinx.parcelize's
                        // parcelableCreator, while DateIntervals and OwnerInfo use their CREATOR
                        // fields directly. Either way it must read exactly what that type's
                        // writeToParcel wrote.
                        parcelableCreator<RatingBreakdown>().createFromParcel(parcel)
                    } else {
                        null
                    },
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) {
                        val count = parcel.readInt()
                        // The stored count is used as the initial capacity. Null elements are kept
                        // in place, so positions match the original list.
                        val arrayList = ArrayList<DateIntervals?>(count)
                        for (i in 0 until count) {
                            if (parcel.readInt() != 0) {
                                arrayList.add(DateIntervals.CREATOR.createFromParcel(parcel))
                            } else {
                                arrayList.add(null)
                            }
                        }
                        arrayList
                    } else {
                        null
                    },
                    if (parcel.readInt() != 0) {
                        val count = parcel.readInt()
                        val arrayList = ArrayList<DateIntervals?>(count)
                        for (i in 0 until count) {
                            if (parcel.readInt() != 0) {
                                arrayList.add(DateIntervals.CREATOR.createFromParcel(parcel))
                            } else {
                                arrayList.add(null)
                            }
                        }
                        arrayList
                    } else {
                        null
                    },
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) {
                        OwnerInfo.CREATOR.createFromParcel(parcel)
                    } else {
                        null
                    },
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0
                )
            }

            // Returns an array of the requested size with every slot null, as Parcelable.Creator
            // requires.
            override fun newArray(size: Int): Array<EventDetailsCorrect?> {
                return arrayOfNulls(size)
            }
        }
    }
}
