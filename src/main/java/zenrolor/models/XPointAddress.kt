/*
 * A postal address made Parcelable, with five nullable string fields that default to empty
 * strings. writeToParcel and the private Parcel constructor must keep the same field order:
 * street, city, state, postalcode, country. Any field set to null is written and read back as
 * null.
 */
package zenrolor.models

import android.os.Parcel
import android.os.Parcelable

data class XPointAddress(
    var street: String? = "",
    var city: String? = "",
    var state: String? = "",
    var postalcode: String? = "",
    var country: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(street)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeString(postalcode)
        parcel.writeString(country)
    }

    /**
     * Zero flags mean no file descriptors among the parcelled contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<XPointAddress> {
        override fun createFromParcel(parcel: Parcel): XPointAddress {
            return XPointAddress(parcel)
        }

        override fun newArray(size: Int): Array<XPointAddress?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XPointAddress> = Creator()
    }

    /**
     * Each readString fills the field written at the same position, so adding a field means
     * changing both methods together.
     */
    private constructor(parcel: Parcel): this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
}
