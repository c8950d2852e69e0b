/*
 * Holds the details of a chat target so they can be passed in a Parcel. Fields are written in
 * declaration order, and createFromParcel must read them back in that same order. The boolean is
 * stored as 1 or 0, and any non-zero value reads back as true.
 */
package chat

import android.os.Parcel
import android.os.Parcelable

data class TargetInformation(
    val targetName: String?,
    val isPrivateChat: Boolean,
    val displayName: String,
    val logoUrl: String?,
    val actionToSend: String
) : Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(targetName)
        parcel.writeInt(if (isPrivateChat) 1 else 0)
        parcel.writeString(displayName)
        parcel.writeString(logoUrl)
        parcel.writeString(actionToSend)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TargetInformation> {
        override fun createFromParcel(parcel: Parcel): TargetInformation {
            return TargetInformation(
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<TargetInformation?> {
            return arrayOfNulls(size)
        }
    }
}
