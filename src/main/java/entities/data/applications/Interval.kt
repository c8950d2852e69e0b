package entities.data.applications

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Data class which contain the constraints between two dates which represent the applications interval.
 */
data class Interval(
    @SerializedName("from")
    var from: Date?,
    @SerializedName("to")
    var to: Date?,
    @SerializedName("is_unknown")
    val isUnknown: Boolean,
    @SerializedName("status")
    val status: String
) : Parcelable {

    /*
     * This variable is used to indicate whether this interval occurs today.
     */
    var today = false

    /**
     * Return the name of the day of the start date.
     *
     * @return the name of the day.
     */
    val rowLeft: String
        get() = day

    /**
     * Return from:hours - to:hours
     *
     * @return from:hours - to:hours, or "24 hours" if the interval spans at least one day.
     */
    val rowRight: String
        get() {
            val millisecondsInDay: Long = 1000 * 60 * 60 * 24
            // Both bounds must be set here, or the !! throws. Integer division truncates, so a
            // span of 23h59m gives 0 days and shows as times. A span of 24h or more gives "24
            // hours".
            val difDays = (to!!.time - from!!.time) / millisecondsInDay
            if (difDays > 0) {
                return "24 hours"
            }
            val timeFrom = if (from != null) {
                SimpleDateFormat("HH:mm", Locale.ENGLISH).format(from!!.time)
            } else {
                ""
            }
            val timeTo = if (to != null) {
                SimpleDateFormat("HH:mm", Locale.ENGLISH).format(to!!.time)
            } else {
                ""
            }
            // For example, 09:00 to 17:30 on the same day gives "09:00 - 17:30".
            return "$timeFrom - $timeTo"
        }

    /**
     * Return the name of the day.
     *
     * @return The name of the day, e.g. Monday, Tuesday, Wednesday ....
     */
    val day: String
        get() = if (from != null) {
            // Gives the English day name, such as "Monday", in the device's default time zone.
            SimpleDateFormat("EEEE", Locale.ENGLISH).format(from!!.time)
        } else {
            ""
        }

    /**
     * Fields are read in writeToParcel order, and status must be non-null. today is not written,
     * so an unparcelled copy always starts with it false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readSerializable() as Date?,
        parcel.readSerializable() as Date?,
        parcel.readInt() != 0,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(from)
        parcel.writeSerializable(to)
        parcel.writeInt(if (isUnknown) 1 else 0)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Interval> {
        override fun createFromParcel(parcel: Parcel): Interval {
            return Interval(parcel)
        }

        override fun newArray(size: Int): Array<Interval?> {
            return arrayOfNulls(size)
        }
    }
}
