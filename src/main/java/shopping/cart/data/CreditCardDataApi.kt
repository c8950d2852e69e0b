/*
 * Holds one stored card record as parsed by Gson from JSON keys such as "last4" and "ccnumhash",
 * and lets it travel inside Android Parcels. writeToParcel and the CREATOR's createFromParcel must
 * handle the fields in the same order, because a Parcel carries no field names. The optional
 * billing address is nested: a 1 or 0 marker comes before it, and its own writeToParcel and
 * CREATOR handle its contents.
 */
package shopping.cart.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Only id and userId are non-null in Kotlin; every other field may be missing from the JSON and is
 * nullable. cvv is the only var.
 */
data class CreditCardDataApi(@SerializedName("id") val id: String,
                             @SerializedName("userid") val userId: String,
                             @SerializedName("addressid") val addressId: String?,
                             @SerializedName("type") val type: String?,
                             @SerializedName("last4") val last4: String?,
                             @SerializedName("expmo") val expMo: String?,
                             @SerializedName("expyr") val expYr: String?,
                             @SerializedName("ccnumhash") val ccHash: String?,
                             @SerializedName("cvv") var cvv: String?,
                             @SerializedName("addedon") val addedOn: Date?,
                             @SerializedName("updatedon") val updatedOn: Date?,
                             @SerializedName("address") val address: BillingAddressDataApi?) : Parcelable {

     override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
         parcel.writeString(userId)
         parcel.writeString(addressId)
         parcel.writeString(type)
         parcel.writeString(last4)
         parcel.writeString(expMo)
         parcel.writeString(expYr)
         parcel.writeString(ccHash)
         parcel.writeString(cvv)
         // Dates are written as Serializable objects, and the reader casts them back with as
         // Date?, so a null date comes back as null.
         parcel.writeSerializable(addedOn)
         parcel.writeSerializable(updatedOn)

        // Write a flag representing if the content is null or not
        if (address != null) {
            // The marker tells the reader whether address fields follow; with 0, nothing more is
            // written for this object.
            parcel.writeInt(1)
            address.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int = 0

     companion object {
        @JvmField val CREATOR: Parcelable.Creator<CreditCardDataApi> = object : Parcelable.Creator<CreditCardDataApi> {
            override fun createFromParcel(parcel: Parcel): CreditCardDataApi {
                // Arguments are read in the exact order writeToParcel wrote them: nine strings,
                // two dates, then the address marker.
                return CreditCardDataApi(parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readSerializable() as Date?,
                        parcel.readSerializable() as Date?,
                        // Read a flag representing if the content is null or not
                        if (parcel.readInt() != 0) {
                            BillingAddressDataApi.CREATOR.createFromParcel(parcel)
                        } else {
                            null
                        }
                        )
            }

            override fun newArray(size: Int): Array<CreditCardDataApi?> {
                return arrayOfNulls(size)
            }
        }
    }
}
