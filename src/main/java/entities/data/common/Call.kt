/*
 * Records one call and makes it parcelable: its length, whether this side started it, whether it
 * had video, when it happened, the username and an optional nested User. When no id or date is
 * given, a random UUID and the current time are used.
 */
package entities.data.common

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar
import java.util.UUID

data class Call(
    val id: String = UUID.randomUUID().toString(),
    val duration: Long,
    val isInitiator: Boolean,
    val isVideoCall: Boolean,
    val date: Long = Calendar.getInstance().timeInMillis,
    val username: String,
    var user: User?,
    ) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeLong(duration)
        // Each boolean is stored as an int, 1 for true and 0 for false; reading treats any nonzero
        // value as true.
        parcel.writeInt(if (isInitiator) 1 else 0)
        parcel.writeInt(if (isVideoCall) 1 else 0)
        parcel.writeLong(date)
        parcel.writeString(username)
        // A leading flag marks whether a user follows
        if (user != null) {
            parcel.writeInt(1)
            // The user's fields follow the flag in the same parcel, which is where
            // createFromParcel hands it to User.CREATOR.
            user!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Call> {
        override fun createFromParcel(parcel: Parcel): Call {
            // Arguments are read by position in the exact write order; !! on the id and username
            // makes a null there throw.
            return Call(
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readString()!!,
                if (parcel.readInt() != 0) User.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<Call?> {
            return arrayOfNulls(size)
        }
    }
}
