/*
 * Describes a charge between an initiator and a receiver, with its per-minute price, session id
 * and status. All fields are nullable and Gson-exposed, and two are mapped to different JSON key
 * names. Strings are parceled directly, but each nullable number is written after a presence flag.
 * The Parcel constructor must read every value in exactly the order writeToParcel wrote it.
 */
package entities.data.message

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ChargeInfo(
    @Expose
    var action: String? = null,
    @Expose
    val initiator: String? = null,
    @Expose
    @SerializedName("priceperminute")
    val pricePerMinute: Double? = null,
    @Expose
    val receiver: String? = null,
    @Expose
    @SerializedName("session_id")
    var sessionId: String? = null,
    @Expose
    val status: Int? = null
) : Parcelable {
    /**
     * Each nullable number is preceded by an int flag: nonzero means the value follows, and zero
     * means null with nothing following.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0)
            parcel.readDouble()
        else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0)
            parcel.readInt()
        else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(action)
        parcel.writeString(initiator)
        // For a pricePerMinute of 0.5 this writes 1 and then 0.5; for null it writes only 0, which
        // keeps later reads aligned.
        if (pricePerMinute != null) {
            parcel.writeInt(1)
            parcel.writeDouble(pricePerMinute)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(receiver)
        parcel.writeString(sessionId)
        if (status != null) {
            parcel.writeInt(1)
            parcel.writeInt(status)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChargeInfo> {
        override fun createFromParcel(parcel: Parcel): ChargeInfo {
            return ChargeInfo(parcel)
        }

        override fun newArray(size: Int): Array<ChargeInfo?> {
            return arrayOfNulls(size)
        }
    }
}
