/*
 * Holds one chat message with its addressing, delivery status, ordering times and optional
 * forward, media and charge attachments, and turns it into an Android Parcel and back. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so the two must change
 * together. The status and each nullable nested object are preceded by an int flag, 1 when present
 * and 0 when absent, and only a 1 is followed by their data.
 */
package entities.data.message

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import entities.enums.Layout
import entities.enums.Status
import java.util.Calendar
import java.util.UUID

data class Message(

    @Expose
    var id: String = UUID.randomUUID().toString(),

    @Expose
    var text: String,

    @Expose
    var to: String,

    var from: String,

    var status: Status?,

    var timestamp: Long = Calendar.getInstance().timeInMillis,

    var sequence : Long = Calendar.getInstance().timeInMillis,

    var layout: Layout,

    var endOfChain: Boolean = false,

    @Expose
    var type: String? = null,

    @Expose
    val x_forward: ForwardInfo? = null,

    @Expose
    var media: Media? = null,

    @Expose
    @SerializedName("paid_session")
    var chargeInfo: ChargeInfo? = null

) : Parcelable {

    /**
     * The four leading strings and the layout name are read with !!, so a null there throws.
     * valueOf also throws when a status or layout name matches no enum constant.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() != 0) Status.valueOf(parcel.readString()!!) else null,
        parcel.readLong(),
        parcel.readLong(),
        Layout.valueOf(parcel.readString()!!),
        parcel.readInt() != 0,
        parcel.readString(),
        if (parcel.readInt() != 0) ForwardInfo.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) Media.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) ChargeInfo.CREATOR.createFromParcel(parcel) else null
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(text)
        parcel.writeString(to)
        parcel.writeString(from)
        if (status != null) {
            parcel.writeInt(1)
            parcel.writeString(status?.name)
        } else parcel.writeInt(0)

        parcel.writeLong(timestamp)
        parcel.writeLong(sequence)
        parcel.writeString(layout.name)
        parcel.writeInt(if (endOfChain) 1 else 0)
        parcel.writeString(type)
        if (x_forward != null) {
            parcel.writeInt(1)
            x_forward.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
        if (media != null) {
            parcel.writeInt(1)
            media?.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
        if (chargeInfo != null) {
            parcel.writeInt(1)
            chargeInfo?.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Message> {
            override fun createFromParcel(parcel: Parcel) = Message(parcel)

            override fun newArray(size: Int): Array<Message?> = arrayOfNulls(size)
        }
    }
}
