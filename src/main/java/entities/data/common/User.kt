/*
 * Holds a user account as a data class that Gson maps from JSON, renaming fields through
 * @SerializedName, and that Android can pass between components as a Parcelable. writeToParcel
 * writes the fields in a fixed order and Creator.createFromParcel reads them back in that same
 * order, so the two must always change together. The optional user plan is nested in the same
 * parcel behind an int flag. A new User gets a random UUID string as its id.
 */
package entities.data.common

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * The Data Object for a user account
 */

data class User(
    var id: String = UUID.randomUUID().toString(),
    var email: String? = "",
    var username: String = "",
    var description: String? = "",
    @SerializedName("firstname")
    var firstName: String? = "",
    @SerializedName("updatedon")
    var updatedOn: String? = "",
    @SerializedName("lastname")
    var lastName: String? = "",
    @SerializedName("avatarurl")
    var logoUrl: String? = "",
    @SerializedName("hash_usercontacts")
    var contactsHash: String? = null,
    @SerializedName("meonmap_callchat_priceperminute")
    var price: Double = 0.00,
    @SerializedName("availablebalance")
    var availablebalance: Double = 0.00,
    @SerializedName("xpoints_owned")
    var xPointsOwned: Int = 0,
    @SerializedName("xpoints_consulted")
    var xPointsConsulted: Int = 0,
    @SerializedName("user_plan")
    @Expose
    var userPlan: UserPlan? = null
) : Parcelable {

    /**
     * A null part is left out and an empty one leaves a stray space, e.g. "Ann" and "" give
     * "Ann ".
     */
    fun getFullName(): String {
        return listOfNotNull(firstName, lastName).joinToString(" ")
    }



    /**
     * The sequence of writes here is the parcel layout: adding, dropping or reordering one without
     * the matching read in Creator shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(email)
        parcel.writeString(username)
        parcel.writeString(description)
        parcel.writeString(firstName)
        parcel.writeString(updatedOn)
        parcel.writeString(lastName)
        parcel.writeString(logoUrl)
        parcel.writeString(contactsHash)
        parcel.writeDouble(price)
        parcel.writeDouble(availablebalance)
        parcel.writeInt(xPointsOwned)
        parcel.writeInt(xPointsConsulted)
        // A leading 1/0 marks whether a user plan follows
        if (userPlan != null) {
            parcel.writeInt(1)
            // The plan writes itself inline after the flag, so UserPlan.CREATOR must read back
            // exactly what this writes.
            userPlan!!.writeToParcel(parcel, 0)
        }  else {
            parcel.writeInt(0)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<User> = Creator()
    }

    class Creator : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            // id and username use !! because writeToParcel always writes them from non-null
            // properties, so a parcel from that method cannot yield null there.
            return User(
                id = parcel.readString()!!,
                email = parcel.readString(),
                username = parcel.readString()!!,
                description = parcel.readString(),
                firstName = parcel.readString(),
                updatedOn = parcel.readString(),
                lastName = parcel.readString(),
                logoUrl = parcel.readString(),
                contactsHash = parcel.readString(),
                price = parcel.readDouble(),
                availablebalance = parcel.readDouble(),
                xPointsOwned = parcel.readInt(),
                xPointsConsulted = parcel.readInt(),
                userPlan = if (parcel.readInt() != 0) UserPlan.CREATOR.createFromParcel(parcel) else null
            )
        }

        /**
         * Returns an array of nulls of the given size for the platform to fill.
         */
        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }



}
