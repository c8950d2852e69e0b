/*
 * Parcels the point of one geocoding feature so that CustomFeature can carry it: writeToParcel
 * writes the type, the coordinate count, then each double, and the Parcel constructor reads them
 * back in that same order.
 */
package entities.data.map

import android.os.Parcel
import android.os.Parcelable

/**
 * The point of one geocoding feature, in GeoJSON order: coordinates are longitude, then latitude.
 */
data class CustomGeometry(
        val type: String,
        val coordinates: List<Double>
) : Parcelable {

    /**
     * Index 0 is longitude, so an empty coordinates list throws here; latitude needs at least two
     * entries.
     */
    val longitude: Double get() = coordinates[0]

    val latitude: Double get() = coordinates[1]

    /**
     * A null type throws here.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            List(parcel.readInt()) { parcel.readDouble() }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        // The count comes first so the reader knows how many doubles to take; for [lon, lat] it is
        // 2.
        parcel.writeInt(coordinates.size)
        coordinates.forEach { parcel.writeDouble(it) }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomGeometry> =
                object : Parcelable.Creator<CustomGeometry> {
                    override fun createFromParcel(parcel: Parcel): CustomGeometry {
                        return CustomGeometry(parcel)
                    }

                    override fun newArray(size: Int): Array<CustomGeometry?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
