/*
 * Wraps one optional parameter string and parcels it as a single string entry, so a null param
 * goes into the Parcel as null and comes back as null.
 */
package entities.data.message

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

data class MetadataContent(

    @Expose
    val param: String? = null

) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(param)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Because the companion object is named CREATOR, it is the static CREATOR field Android uses
     * to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<MetadataContent> {
        override fun createFromParcel(parcel: Parcel): MetadataContent {
            return MetadataContent(parcel)
        }

        override fun newArray(size: Int): Array<MetadataContent?> {
            return arrayOfNulls(size)
        }
    }
}
