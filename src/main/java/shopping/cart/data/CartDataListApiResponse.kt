package shopping.cart.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Like CartDataApiResponse, but the "Data" key holds a list of items.
 */
data class CartDataListApiResponse<T : Parcelable>(
    @SerializedName("Success")
    val success: Boolean,
    @SerializedName("ErrorMessage")
    val errorMessage: String?,
    @SerializedName("ErrorCode")
    val errorCode: Int,
    @SerializedName("Data")
    val data: List<T>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (success) 1 else 0)
        parcel.writeString(errorMessage)
        parcel.writeInt(errorCode)
        // writeList records each item's class name, so the concrete type is restored on read.
        parcel.writeList(data)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * T is erased at runtime, so this creator can only produce CartDataListApiResponse<Parcelable>.
     */
    companion object CREATOR : Parcelable.Creator<CartDataListApiResponse<Parcelable>> {
        override fun createFromParcel(parcel: Parcel): CartDataListApiResponse<Parcelable> {
            val success = parcel.readInt() != 0
            val errorMessage = parcel.readString()
            val errorCode = parcel.readInt()
            @Suppress("UNCHECKED_CAST")
            val data = parcel.readArrayList(CartDataListApiResponse::class.java.classLoader) as List<Parcelable>?
            return CartDataListApiResponse(success, errorMessage, errorCode, data)
        }

        override fun newArray(size: Int): Array<CartDataListApiResponse<Parcelable>?> {
            return arrayOfNulls(size)
        }
    }
}
