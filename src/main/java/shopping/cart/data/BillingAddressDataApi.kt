/*
 * Holds one billing address as returned by the cart API. Gson fills it from the lowercase JSON
 * keys, and it is passed between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the fourteen fields in the same order, because a Parcel
 * carries no field names. The two Date fields travel as Serializable.
 */
package shopping.cart.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

data class BillingAddressDataApi(
    @SerializedName("id")
    val id: String,
    @SerializedName("userid")
    val userId: String,
    @SerializedName("firstname")
    val firstName: String,
    @SerializedName("lastname")
    val lastName: String,
    @SerializedName("street")
    val street: String,
    @SerializedName("street2")
    val street2: String?,
    @SerializedName("city")
    val city: String,
    @SerializedName("region")
    val region: String,
    @SerializedName("postalcode")
    val postalCode: String,
    @SerializedName("country")
    val country: String,
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("addedon")
    val addedOn: Date,
    @SerializedName("updatedon")
    val updatedOn: Date
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(userId)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(street)
        // street2, phone and email may be null, and writeString records the null so that
        // readString gives it back.
        parcel.writeString(street2)
        parcel.writeString(city)
        parcel.writeString(region)
        parcel.writeString(postalCode)
        parcel.writeString(country)
        parcel.writeString(phone)
        parcel.writeString(email)
        parcel.writeSerializable(addedOn)
        parcel.writeSerializable(updatedOn)
    }

    /**
     * Returns zero because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BillingAddressDataApi> {
        override fun createFromParcel(parcel: Parcel): BillingAddressDataApi {
            // Fields are read in write order. The !! on each non-null field throws
            // NullPointerException if a null was written, while the three nullable fields are read
            // as they are.
            return BillingAddressDataApi(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readSerializable() as Date,
                parcel.readSerializable() as Date,
            )
        }

        /**
         * Parcel uses this when reading arrays of this type, and every slot starts as null.
         */
        override fun newArray(size: Int): Array<BillingAddressDataApi?> {
            return arrayOfNulls(size)
        }
    }
}
