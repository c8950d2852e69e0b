/*
 * Holds optional BusinessInfo and UserInfo objects and parcels each one as an int flag, 1 or 0,
 * followed by that object's own fields only when it is present.
 */
package entities.data.message

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

data class MetadataForward(

    @Expose
    val business_info: BusinessInfo? = null,

    @Expose
    val user_info: UserInfo? = null

) : Parcelable {

    /**
     * Flags are read in the order writeToParcel writes them, business first, so reading must keep
     * that order too. A parcel with both objects absent holds just two zero ints.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) BusinessInfo.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) UserInfo.CREATOR.createFromParcel(parcel) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (business_info != null) {
            parcel.writeInt(1)
            business_info.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)

        if (user_info != null) {
            parcel.writeInt(1)
            user_info.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<MetadataForward> {
        override fun createFromParcel(parcel: Parcel): MetadataForward {
            return MetadataForward(parcel)
        }

        override fun newArray(size: Int): Array<MetadataForward?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0
}
