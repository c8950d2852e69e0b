/*
 * Holds an id, a sender, an optional map of string statuses and an optional single status. In a
 * Parcel the map is written as a presence flag, then its size, then alternating key and value
 * strings.
 */
package entities.data.message

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedHashMap

data class Payload(

    val id: String,
    val from: String,
    val statuses: Map<String, String>?,
    val status: String?,

    ) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        kotlin.run {
            if (parcel.readInt() != 0) {
                val size = parcel.readInt();
                // The LinkedHashMap keeps the entries in the order they were written, and the size
                // only sets its initial capacity.
                val map = LinkedHashMap<String, String>(size)
                for(index in 0 until size) {
                    // A null key or value read from the parcel throws here, so every map entry
                    // must be a non-null string. For two entries the parcel holds 1, 2, k1, v1,
                    // k2, v2.
                    map[parcel.readString()!!] = parcel.readString()!!
                }
                map
            } else {
                null
            }
        },
        parcel.readString()
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(from)
        if (statuses != null) {
            parcel.writeInt(1)
            parcel.writeInt(statuses.size);
            statuses.entries.forEach { entry ->
                parcel.writeString(entry.key)
                parcel.writeString(entry.value)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(status)
    }

    companion object CREATOR : Parcelable.Creator<Payload> {
        override fun createFromParcel(parcel: Parcel): Payload {
            return Payload(parcel)
        }

        override fun newArray(size: Int): Array<Payload?> {
            return arrayOfNulls(size)
        }
    }

}
