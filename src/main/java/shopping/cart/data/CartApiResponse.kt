/*
 * Carries the plain outcome of a cart call: a success flag, an optional error message and a
 * numeric error code, parcelled in that order.
 */
package shopping.cart.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CartApiResponse(
    @SerializedName("Success")
    val success: Boolean,
    @SerializedName("ErrorMessage")
    val errorMessage: String?,
    @SerializedName("ErrorCode")
    val errorCode: Int
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<CartApiResponse> {
        override fun createFromParcel(parcel: Parcel): CartApiResponse {
            return CartApiResponse(
                parcel.readInt() != 0, parcel.readString(), parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<CartApiResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (success) 1 else 0)
        parcel.writeString(errorMessage)
        parcel.writeInt(errorCode)
    }

    override fun describeContents(): Int {
        return 0
    }
}
