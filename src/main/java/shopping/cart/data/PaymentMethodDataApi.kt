/*
 * Describes one saved payment method of a user, parsed by Gson, with an optional nested card, and
 * makes it Parcelable. Fields are written to the Parcel in declaration order and rebuilt in that
 * same order by the CREATOR. The nested card is guarded by a 1 or 0 marker and handed to
 * CreditCardDataApi, which handles its own address marker in turn, so one call writes or reads the
 * whole chain.
 */
package shopping.cart.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

data class PaymentMethodDataApi(@SerializedName("id") val id: String,
                                @SerializedName("userid") val userId: String,
                                @SerializedName("direction") val direction: Int,
                                @SerializedName("method") val method: Int,
                                @SerializedName("addedon") val addedOn: Date?,
                                @SerializedName("updatedon") val updatedOn: Date?,
                                @SerializedName("isDefault") val isDefault: Boolean,
                                @SerializedName("cc") val cc: CreditCardDataApi?) : Parcelable {

     override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
         parcel.writeString(userId)
         // direction and method are plain ints that this class does not interpret; they are copied
         // as they are.
         parcel.writeInt(direction)
         parcel.writeInt(method)
         parcel.writeSerializable(addedOn)
         parcel.writeSerializable(updatedOn)
         // The boolean is stored as an int, 1 for true and 0 for false; the reader treats any
         // nonzero value as true.
         parcel.writeInt(if (isDefault) 1 else 0)

        // Write a flag representing if the content is null or not
        if (cc != null) {
            parcel.writeInt(1)
            cc.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int = 0

     companion object {
        @JvmField val CREATOR: Parcelable.Creator<PaymentMethodDataApi> = object : Parcelable.Creator<PaymentMethodDataApi> {
            override fun createFromParcel(parcel: Parcel): PaymentMethodDataApi {
                return PaymentMethodDataApi(parcel.readString(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readSerializable() as Date?,
                        parcel.readSerializable() as Date?,
                        parcel.readInt() != 0,
                        // Read a flag representing if the content is null or not
                        if (parcel.readInt() != 0) {
                            // Reads the card fields, including its nested address, from the Parcel
                            // position right after the marker.
                            CreditCardDataApi.CREATOR.createFromParcel(parcel)
                        } else {
                            null
                        }
                        )
            }

            override fun newArray(size: Int): Array<PaymentMethodDataApi?> {
                return arrayOfNulls(size)
            }
        }
    }
}
