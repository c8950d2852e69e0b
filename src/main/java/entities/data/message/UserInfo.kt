/*
 * Pairs a user name with an id and parcels them as two strings, name first. The Parcel constructor
 * reads them back in that order and throws if either one comes back null.
 */
package entities.data.message

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

data class UserInfo(

    @Expose
    val user_name: String,

    @Expose
    val id: String

) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(user_name)
        parcel.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(parcel: Parcel): UserInfo {
            return UserInfo(parcel)
        }

        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }
    }

}
