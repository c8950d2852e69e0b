/*
 * FriendRequests wraps a list of invitations that Gson fills from the "pageData" key. It parcels
 * the list as a count followed by each invitation's own record.
 */
package entities.data.friends

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FriendRequests(
        @SerializedName("pageData")
        val requestList: List<FriendInvitation>
) : Parcelable {
    /**
     * Reads the count, then calls FriendInvitation's creator that many times in order. A count of
     * 2 reads two invitation records.
     */
    constructor(parcel: Parcel) : this(
            List(parcel.readInt()) { FriendInvitation.CREATOR.createFromParcel(parcel) }) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The size goes first so the reader knows how many records follow.
        parcel.writeInt(requestList.size)
        for (invitation in requestList) {
            invitation.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FriendRequests> {
        override fun createFromParcel(parcel: Parcel): FriendRequests {
            return FriendRequests(parcel)
        }

        override fun newArray(size: Int): Array<FriendRequests?> {
            return arrayOfNulls(size)
        }
    }
}
