/*
 * Stores an immutable record of a visited URL, its time and optional business details, and makes
 * it Parcelable. The constructor reads the fields in the same order that writeToParcel writes
 * them.
 */
package entities.data.common

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar

data class RecentXSite(
    val url: String,
    val date: Long = Calendar.getInstance().timeInMillis,
    val businessTitle: String? = null,
    val businessId: String? = null,
    val businessLogoUrl: String? = null,
    val businessType: String? = null
) : Parcelable {
    /**
     * The url is read with !!, so a parcel whose first string is null throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeLong(date)
        // The four optional strings may be null; Parcel writes and restores null strings as null.
        parcel.writeString(businessTitle)
        parcel.writeString(businessId)
        parcel.writeString(businessLogoUrl)
        parcel.writeString(businessType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RecentXSite> {
        override fun createFromParcel(parcel: Parcel): RecentXSite = RecentXSite(parcel)
        override fun newArray(size: Int): Array<RecentXSite?> = arrayOfNulls(size)
    }
}
