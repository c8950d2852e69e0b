/*
 * FriendInvitation holds one friend invitation and moves it through an Android Parcel.
 * writeToParcel writes the fields in a fixed order and the Parcel constructor reads them back in
 * that same order, so adding or reordering a field means changing both together. CREATOR is what
 * Android calls to rebuild instances and arrays.
 */
package entities.data.friends

import android.os.Parcel
import android.os.Parcelable

data class FriendInvitation(
        val code: String,
        val fromuserid: String,
        val touserid: String,
        val meta: String? = null,
        val type: Int? = null,
        val addedon: String? = null,
        val url: String? = null,
        val status: String? = null
) : Parcelable {

    /**
     * The first three strings are forced non-null with !!, so a parcel holding null there throws
     * NullPointerException. For type, a flag int is read first: flag 1 then 5 gives type 5, while
     * flag 0 gives null and reads no second int.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(fromuserid)
        parcel.writeString(touserid)
        parcel.writeString(meta)
        // Presence flag, followed by the value only when type is set
        if (type != null) {
            parcel.writeInt(1)
            parcel.writeInt(type)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(addedon)
        parcel.writeString(url)
        parcel.writeString(status)
    }

    /**
     * Returns 0 because only strings and ints are written, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FriendInvitation> {
        override fun createFromParcel(parcel: Parcel): FriendInvitation {
            return FriendInvitation(parcel)
        }

        override fun newArray(size: Int): Array<FriendInvitation?> {
            return arrayOfNulls(size)
        }
    }

}
