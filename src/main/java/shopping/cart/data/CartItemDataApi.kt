/*
 * Data model of one cart line as the cart API returns it, with JSON names mapped by Gson, and
 * passable between components as a Parcelable. It writes seven values to a parcel and CREATOR
 * rebuilds the object from them.
 */
package shopping.cart.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One line of the shopping cart. The cart screen shows the first positive price in the order
 * one-time total, monthly, one-time, one-time fee.
 */
data class CartItemDataApi(@SerializedName("id") val id: String,
                           @SerializedName("name") val name: String?,
                           @SerializedName("description") val description: String?,
                           @SerializedName("onetimetotalprice") val oneTimeTotalPrice: Double,
                           @SerializedName("monthlyprice") val monthlyPrice: Double,
                           @SerializedName("onetimeprice") val oneTimePrice: Double,
                           @SerializedName("onetimefeeprice") val oneTimeFeePrice: Double) : Parcelable {

    /**
     * Field order here is the parcel format: createFromParcel reads in exactly this sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // id is non-null, so createFromParcel asserts it with !!, while name and description may
        // be written and read back as null.
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeDouble(oneTimeTotalPrice)
        parcel.writeDouble(monthlyPrice)
        parcel.writeDouble(oneTimePrice)
        parcel.writeDouble(oneTimeFeePrice)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CartItemDataApi> = object : Parcelable.Creator<CartItemDataApi> {
            override fun createFromParcel(parcel: Parcel): CartItemDataApi {
                // The reads mirror writeToParcel one to one; a mismatch would shift every later
                // value into the wrong field.
                return CartItemDataApi(parcel.readString()!!,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readDouble(),
                        parcel.readDouble(),
                        parcel.readDouble(),
                        parcel.readDouble())
            }

            // Slots start as null; the platform fills them when unparcelling an array.
            override fun newArray(size: Int): Array<CartItemDataApi?> {
                return arrayOfNulls(size)
            }
        }
    }
}
