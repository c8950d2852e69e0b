/*
 * Carries an event name, a timestamp and a Payload through Android parcels. The Parcel constructor
 * must read the fields in exactly the order that writeToParcel writes them.
 */
package entities.data.message

import android.os.Parcel
import android.os.Parcelable

data class IQStatus(val event: String,val timestamp: Long, val payload: Payload): Parcelable {
    /**
     * Reads the event, then the timestamp, then the payload, in the same order they were written;
     * any other order would misread each field that follows.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        Payload.CREATOR.createFromParcel(parcel) as Payload
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(event)
        parcel.writeLong(timestamp)
        // The payload is written inline, so Payload.CREATOR reads it back from the same position.
        payload.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<IQStatus> {
        override fun createFromParcel(parcel: Parcel): IQStatus {
            return IQStatus(parcel)
        }

        override fun newArray(size: Int): Array<IQStatus?> {
            return arrayOfNulls(size)
        }
    }
}
