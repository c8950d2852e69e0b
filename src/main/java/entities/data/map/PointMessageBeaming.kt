/*
 * Holds an id with a latitude and longitude and moves them through a Parcel. The Parcel
 * constructor reads id, lat and lon in the order writeToParcel writes them, so reordering either
 * side would shift every field.
 */
package entities.data.map

import android.os.Parcel
import android.os.Parcelable

data class PointMessageBeaming(
    val id: String,
    val lat: Double,
    val lon: Double
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readDouble()!!,
        parcel.readDouble()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeDouble(lat)
        parcel.writeDouble(lon)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Because the companion is named CREATOR, Kotlin exposes it as the static CREATOR field that
     * the Parcelable contract looks up.
     */
    companion object CREATOR : Parcelable.Creator<PointMessageBeaming> {
        override fun createFromParcel(parcel: Parcel): PointMessageBeaming {
            return PointMessageBeaming(parcel)
        }

        override fun newArray(size: Int): Array<PointMessageBeaming?> {
            return arrayOfNulls(size)
        }
    }

}
