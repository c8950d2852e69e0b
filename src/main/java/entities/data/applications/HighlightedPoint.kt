/*
 * Holds one highlighted point with coordinates, type, title and count, and round-trips it through
 * an Android Parcel. writeToParcel writes the fields in declaration order. The Parcel constructor
 * reads them back in that same order, and CREATOR delegates to that constructor.
 */
package entities.data.applications

import android.os.Parcel
import android.os.Parcelable

/**
 * A point with its coordinates, type, title and count.
 */
data class HighlightedPoint(val appNetId: String,
                            val lat: Double,
                            val lon: Double,
                            val type: String?,
                            val subType: String?,
                            val title: String,
                            val count: Int) : Parcelable {

    /**
     * appNetId and title are read with !!, so a null string at either position throws
     * NullPointerException; type and subType may stay null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readInt()) {
    }

    /**
     * This order must match the reads in the Parcel constructor, since Parcel stores no field
     * names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appNetId)
        parcel.writeDouble(lat)
        parcel.writeDouble(lon)
        parcel.writeString(type)
        parcel.writeString(subType)
        parcel.writeString(title)
        parcel.writeInt(count)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HighlightedPoint> {
        override fun createFromParcel(parcel: Parcel): HighlightedPoint {
            return HighlightedPoint(parcel)
        }

        override fun newArray(size: Int): Array<HighlightedPoint?> {
            return arrayOfNulls(size)
        }
    }

}
