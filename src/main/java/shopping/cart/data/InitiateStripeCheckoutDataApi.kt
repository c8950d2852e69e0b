/*
 * Wraps the checkout URL returned under the JSON key "StripeCheckoutUrl" so it can be passed
 * inside an Android Parcel. The parcel holds just that one string, written by writeToParcel and
 * read back by the CREATOR.
 */
package shopping.cart.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class InitiateStripeCheckoutDataApi(@SerializedName("StripeCheckoutUrl") val stripeCheckoutUrl: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(stripeCheckoutUrl)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<InitiateStripeCheckoutDataApi> = object : Parcelable.Creator<InitiateStripeCheckoutDataApi> {
            override fun createFromParcel(parcel: Parcel): InitiateStripeCheckoutDataApi {
                // Reads the single string that writeToParcel wrote.
                return InitiateStripeCheckoutDataApi(parcel.readString())
            }

            override fun newArray(size: Int): Array<InitiateStripeCheckoutDataApi?> {
                return arrayOfNulls(size)
            }
        }
    }
}
