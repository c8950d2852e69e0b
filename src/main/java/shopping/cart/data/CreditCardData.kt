/*
 * Mutable form data for a new credit card, with Gson names for the request body and Parcelable
 * support so it can be passed between the entry screens. All fourteen fields are non-null strings.
 * They are written to the parcel one after another, and CREATOR reads them back in the same order.
 */
package shopping.cart.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A new card as the user enters it: NewCreditCardActivity fills the card and the name,
 * BillingAddressActivity the billing address, and Gson sends it as "CreditCard".
 */
data class CreditCardData(@SerializedName("cardname") var cardName: String,
                          @SerializedName("cardnumber") var cardNumber: String,
                          @SerializedName("cardexpmonth") var cardExpMonth: String,
                          @SerializedName("cardexpyear") var cardExpYear: String,
                          @SerializedName("cvv") var cvv: String,
                          @SerializedName("firstname") var firstName: String,
                          @SerializedName("lastname") var lastName: String,
                          @SerializedName("address") var address: String,
                          @SerializedName("city") var city: String,
                          @SerializedName("state") var state: String,
                          @SerializedName("zip") var zip: String,
                          @SerializedName("countrycode") var countryCode: String,
                          @SerializedName("email") var email: String,
                          @SerializedName("phone") var phone: String) : Parcelable {

    /**
     * Field order here is the parcel format: createFromParcel reads in exactly this sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Every field is a non-null String, so a parcel written here never holds null, and each !!
        // in createFromParcel holds for it.
        parcel.writeString(cardName)
        parcel.writeString(cardNumber)
        parcel.writeString(cardExpMonth)
        parcel.writeString(cardExpYear)
        parcel.writeString(cvv)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(address)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeString(zip)
        parcel.writeString(countryCode)
        parcel.writeString(email)
        parcel.writeString(phone)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * empty() uses blank strings rather than null so the non-null types hold, and each screen
     * overwrites only its own fields through the var properties.
     */
    companion object {
        /**
         * A card with every field blank, to be filled step by step.
         */
        fun empty() = CreditCardData("", "", "", "", "", "", "", "", "", "", "", "", "", "")

        @JvmField val CREATOR: Parcelable.Creator<CreditCardData> = object : Parcelable.Creator<CreditCardData> {
            override fun createFromParcel(parcel: Parcel): CreditCardData {
                // The fourteen reads follow the write order exactly; a parcel with a null string
                // fails at its !!, and a reordered one silently swaps fields.
                return CreditCardData(parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!)
            }

            // Slots start as null; the platform fills them when unparcelling an array.
            override fun newArray(size: Int): Array<CreditCardData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
