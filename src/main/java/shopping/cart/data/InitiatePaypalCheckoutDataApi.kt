/*
 * Wraps the checkout URL returned under the JSON key "PaypalCheckoutUrl" so it can be passed
 * inside an Android Parcel. The parcel holds just that one string, written by writeToParcel and
 * read back by the CREATOR.
 */
package shopping.cart.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class InitiatePaypalCheckoutDataApi(@SerializedName("PaypalCheckoutUrl") val paypalCheckoutUrl: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(paypalCheckoutUrl)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<InitiatePaypalCheckoutDataApi> = object : Parcelable.Creator<InitiatePaypalCheckoutDataApi> {
            override fun createFromParcel(parcel: Parcel): InitiatePaypalCheckoutDataApi {
                // Reads the single string that writeToParcel wrote.
                return InitiatePaypalCheckoutDataApi(parcel.readString())
            }

            override fun newArray(size: Int): Array<InitiatePaypalCheckoutDataApi?> {
                return arrayOfNulls(size)
            }
        }
    }
}
