/*
 * Summarises one chat entry (partner, timestamp, unread count, privacy flag, display name, logo
 * and an optional message) and lets Android pass it between components as a Parcelable. The Parcel
 * constructor reads fields back in exactly the order writeToParcel writes them, so any field
 * change must update both together.
 */
package entities.data.common

import android.os.Parcel
import android.os.Parcelable
import entities.data.message.Message
import java.util.Calendar

data class RecentMessage(
    val chatWith: String,
    var date: Long = Calendar.getInstance().timeInMillis,
    var unreadMessagesCount: Int = 0,
    var isPrivateChat: Boolean = false,
    var displayName: String? = null,
    var logoUrl: String? = null,
    var message: Message?
): Parcelable {

    /**
     * The !! relies on chatWith never being written as null, which its non-null type guarantees.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) Message.CREATOR.createFromParcel(parcel) else null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(chatWith)
        parcel.writeLong(date)
        parcel.writeInt(unreadMessagesCount)
        parcel.writeInt(if (isPrivateChat) 1 else 0)
        parcel.writeString(displayName)
        parcel.writeString(logoUrl)
        // A presence flag precedes the optional message
        message?.let {
            parcel.writeInt(1)
            // The nested message is written inline, so Message's own CREATOR must consume exactly
            // what it writes.
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int = 0

    /**
     * Android looks up this companion by the name CREATOR when rebuilding instances.
     */
    companion object CREATOR : Parcelable.Creator<RecentMessage> {
        override fun createFromParcel(parcel: Parcel): RecentMessage = RecentMessage(parcel)

        override fun newArray(size: Int): Array<RecentMessage?> = arrayOfNulls(size)
    }

}
