/*
 * Has the same outcome fields as CartApiResponse plus an optional Data payload of any Parcelable
 * type, which is parcelled after the three outcome fields.
 */
package shopping.cart.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CartDataApiResponse<T : Parcelable>(
    @SerializedName("Success")
    val success: Boolean,
    @SerializedName("ErrorMessage")
    val errorMessage: String?,
    @SerializedName("ErrorCode")
    val errorCode: Int,
    @SerializedName("Data")
    val data: T?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (success) 1 else 0)
        parcel.writeString(errorMessage)
        parcel.writeInt(errorCode)
        // writeParcelable records the payload's class name before its fields, so null data is
        // written as a marker and read back as null.
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion cannot be generic, so it recreates the payload as a plain Parcelable, using
     * this class's class loader to find its Creator.
     */
    companion object CREATOR : Parcelable.Creator<CartDataApiResponse<Parcelable>> {
        override fun createFromParcel(parcel: Parcel): CartDataApiResponse<Parcelable> {
            return CartDataApiResponse(
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt(),
                parcel.readParcelable(CartDataApiResponse::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<CartDataApiResponse<Parcelable>?> {
            return arrayOfNulls(size)
        }
    }
}
