/*
 * Holds a user's contact and profile fields, all nullable, read from JSON through Gson names and
 * passed through a Parcel as five strings in a fixed order.
 */
package entities.data.applications

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OwnerInfo(
    @field:SerializedName("email") var email: String?,
    @field:SerializedName("username") var userName: String?,
    @field:SerializedName("firstname") var firstName: String?,
    @field:SerializedName("lastname") var lastName: String?,
    @field:SerializedName("avatarurl") var avatarUrl: String?
) : Parcelable {

    /**
     * Reads the five strings in the order writeToParcel writes them; Parcel.readString returns
     * null for a written null, so absent fields survive the round trip.
     */
    private constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(userName)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(avatarUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OwnerInfo> = object : Parcelable.Creator<OwnerInfo> {
            override fun createFromParcel(source: Parcel) = OwnerInfo(source)
            override fun newArray(size: Int): Array<OwnerInfo?> = arrayOfNulls(size)
        }
    }
}
