/*
 * Moves nine nullable strings through a Parcel so a geocoding feature's properties can travel
 * inside a parcelled response or a saved state. writeToParcel writes the fields in one fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order,
 * so a field added on one side must go in at the same position on the other.
 */
package entities.data.map

import android.os.Parcel
import android.os.Parcelable

/**
 * Properties of one reverse-geocoding feature, under the geocoder's own names.
 */
data class CustomProperty(
        val id: String?,
        val name: String?,
        val postalcode: String?,
        val street: String?,
        val label: String?,
        val region: String?,
        val locality: String?,
        val country: String?,
        val country_a: String?
) : Parcelable {

    /**
     * Reads in writeToParcel's order; every field may be null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    /**
     * All nine fields are strings, so swapping two of these lines raises no error but puts values
     * into the wrong fields on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(postalcode)
        parcel.writeString(street)
        parcel.writeString(label)
        parcel.writeString(region)
        parcel.writeString(locality)
        parcel.writeString(country)
        parcel.writeString(country_a)
    }

    /**
     * Returns 0 because every field is a plain string and none is a file descriptor.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomProperty> =
                object : Parcelable.Creator<CustomProperty> {
                    override fun createFromParcel(parcel: Parcel): CustomProperty {
                        return CustomProperty(parcel)
                    }

                    // Returns an empty array of nulls for the caller to fill.
                    override fun newArray(size: Int): Array<CustomProperty?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
