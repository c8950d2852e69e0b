/*
 * Records a forward's channel, recipient and sender as required strings, plus optional
 * MetadataForward, all Gson-exposed and Parcelable. writeToParcel emits the three strings, then an
 * int flag, and the nested fields only when metadata is present. The Parcel constructor reads that
 * same sequence and passes the nested fields to MetadataForward.CREATOR.
 */
package entities.data.message

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

data class ForwardInfo(
    @Expose
    val channel: String,
    @Expose
    val to: String,
    @Expose
    val from: String,
    @Expose
    val metadata: MetadataForward? = null
) : Parcelable {
    /**
     * A null string read from the parcel throws at the non-null assertion, so all three strings
     * must be present.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() != 0)
            MetadataForward.CREATOR.createFromParcel(parcel)
        else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(channel)
        parcel.writeString(to)
        parcel.writeString(from)
        if (metadata != null) {
            parcel.writeInt(1)
            metadata.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ForwardInfo> {
        override fun createFromParcel(parcel: Parcel): ForwardInfo {
            return ForwardInfo(parcel)
        }

        override fun newArray(size: Int): Array<ForwardInfo?> {
            return arrayOfNulls(size)
        }
    }
}
