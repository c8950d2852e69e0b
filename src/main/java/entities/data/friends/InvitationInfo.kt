/*
 * InvitationInfo pairs the sender User, which Gson fills from the "from" key, with the addedon and
 * fromuserid strings. It parcels them as the User's own record followed by the two strings.
 */
package entities.data.friends

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import entities.data.common.User

data class InvitationInfo(
        @SerializedName("from")
        val sender: User,
        val addedon: String?,
        val fromuserid: String?
) : Parcelable {
    /**
     * The sender is read first through User.CREATOR to match the order in writeToParcel. Either
     * string may come back null.
     */
    constructor(parcel: Parcel) : this(
            User.CREATOR.createFromParcel(parcel),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Written with flags 0, in the same position the constructor reads it from.
        sender.writeToParcel(parcel, 0)
        parcel.writeString(addedon)
        parcel.writeString(fromuserid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InvitationInfo> {
        override fun createFromParcel(parcel: Parcel): InvitationInfo {
            return InvitationInfo(parcel)
        }

        override fun newArray(size: Int): Array<InvitationInfo?> {
            return arrayOfNulls(size)
        }
    }

}
