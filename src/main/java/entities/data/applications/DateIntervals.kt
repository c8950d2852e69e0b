/*
 * Parcelable pair of optional start and end strings. writeToParcel writes start and then end, and
 * createFromParcel reads them back in that same order, so null values survive the round trip.
 */
package entities.data.applications

import android.os.Parcel
import android.os.Parcelable

data class DateIntervals(val start: String?, val end: String?): Parcelable
{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(start)
        parcel.writeString(end)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<DateIntervals>
    {
        override fun createFromParcel(parcel: Parcel): DateIntervals
        {
            return DateIntervals(
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int) = arrayOfNulls<DateIntervals>(size)
    }
}
