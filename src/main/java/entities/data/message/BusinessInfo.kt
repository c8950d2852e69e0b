/*
 * Holds a business's name, id and type as Gson-exposed fields and lets Android parcel them.
 * writeToParcel writes the three strings in declaration order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package entities.data.message

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

data class BusinessInfo(
    @Expose
    val name: String,
    @Expose
    val id: String,
    @Expose
    val business_type: String
) : Parcelable {
    /**
     * The reads must mirror writeToParcel's order exactly, and a null string read from the parcel
     * throws at the non-null assertion.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(id)
        parcel.writeString(business_type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BusinessInfo> {
        override fun createFromParcel(parcel: Parcel): BusinessInfo {
            return BusinessInfo(parcel)
        }

        override fun newArray(size: Int): Array<BusinessInfo?> {
            return arrayOfNulls(size)
        }
    }
}
