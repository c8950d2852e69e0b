/*
 * Lets a message of sid, action, type and initiator travel inside an Android Parcel. writeToParcel
 * writes the four strings in declaration order, and Creator reads them back in that same order.
 * Any field added, removed or reordered must therefore change both methods together.
 */
package entities.data.signal

import android.os.Parcel
import android.os.Parcelable

data class PushMessage(
        val sid: String,
        val action: String?,
        val type: String?,
        val initiator: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PushMessage> = Creator()
    }

    class Creator : Parcelable.Creator<PushMessage> {
        override fun createFromParcel(parcel: Parcel): PushMessage {
            // sid and initiator are asserted non-null on read, so a parcel holding null for either
            // throws a NullPointerException; action and type stay nullable.
            return PushMessage(
                    sid = parcel.readString()!!,
                    action = parcel.readString(),
                    type = parcel.readString(),
                    initiator = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PushMessage?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sid)
        parcel.writeString(action)
        parcel.writeString(type)
        parcel.writeString(initiator)
    }
}
