/*
 * Holds a user's subscription plan, filled by Gson from the JSON keys given in each
 * @SerializedName, and lets it travel between Android components as a Parcelable. Every
 * constructor parameter has a default, so a plan can be built with only some fields set.
 * writeToParcel writes the fields in one fixed order and CREATOR.createFromParcel reads them back
 * in the same order. Parcel values carry no names, so any field added, removed or moved must
 * change in both places together. The two enum fields travel as their constant names.
 */
package entities.data.common

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import subscriptions.PlanIdentifier
import subscriptions.PlanStatus

data class UserPlan(
        @SerializedName("PlanId")
        val identifier: PlanIdentifier = PlanIdentifier.STARTER,
        @SerializedName("PaymentMethod")
        val paymentMethod: String? = null,
        @SerializedName("CreateDate")
        val createDate: String? = null,
        @SerializedName("CancellationDate")
        val cancellationDate: String? = null,
        @SerializedName("LastPaymentDate")
        val lastPaymentDate: String? = null,
        @SerializedName("NextDueDate")
        val nextDueDate: String? = null,
        @SerializedName("PlanAmount")
        val planAmount: Double = 0.0,
        @SerializedName("CurrentReviewsForPayPeriod")
        val currentReviewsForPayPeriod: Int = 0,
        @SerializedName("CurrentRefereesForPayPeriod")
        val currentRefereesForPayPeriod: Int = 0,
        @SerializedName("NumberOfReviewsRequired")
        val numberOfReviewsRequired: Int = 0,
        @SerializedName("NumberOfRefereesRequired")
        val numberOfRefereesRequired: Int = 0,
        @SerializedName("MaxCreateXpointsAsConsultant")
        val maxCreateXPointsAsConsultant: Int = 0,
        @SerializedName("MaxCreateXpointsAsOwner")
        val maxCreateXPointsAsOwner: Int = 0,
        @SerializedName("Status")
        val status: PlanStatus = PlanStatus.NONE,

): Parcelable {

        /**
         * Returns 0 because none of the fields is a file descriptor.
         */
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Enums are written by name, and identifier and status are non-null, so a non-null
                // string always goes here; the reader's !! depends on that.
                parcel.writeString(identifier.name)
                // The nullable strings may be written as null, and readString gives null back for
                // them.
                parcel.writeString(paymentMethod)
                parcel.writeString(createDate)
                parcel.writeString(cancellationDate)
                parcel.writeString(lastPaymentDate)
                parcel.writeString(nextDueDate)
                parcel.writeDouble(planAmount)
                parcel.writeInt(currentReviewsForPayPeriod)
                parcel.writeInt(currentRefereesForPayPeriod)
                parcel.writeInt(numberOfReviewsRequired)
                parcel.writeInt(numberOfRefereesRequired)
                parcel.writeInt(maxCreateXPointsAsConsultant)
                parcel.writeInt(maxCreateXPointsAsOwner)
                parcel.writeString(status.name)
        }

        companion object CREATOR : Parcelable.Creator<UserPlan> {
                override fun createFromParcel(parcel: Parcel): UserPlan {
                        // Arguments are read in exactly the write order; PlanIdentifier.valueOf
                        // and PlanStatus.valueOf throw IllegalArgumentException if the stored name
                        // matches no constant.
                        return UserPlan(
                                identifier = PlanIdentifier.valueOf(parcel.readString()!!),
                                paymentMethod = parcel.readString(),
                                createDate = parcel.readString(),
                                cancellationDate = parcel.readString(),
                                lastPaymentDate = parcel.readString(),
                                nextDueDate = parcel.readString(),
                                planAmount = parcel.readDouble(),
                                currentReviewsForPayPeriod = parcel.readInt(),
                                currentRefereesForPayPeriod = parcel.readInt(),
                                numberOfReviewsRequired = parcel.readInt(),
                                numberOfRefereesRequired = parcel.readInt(),
                                maxCreateXPointsAsConsultant = parcel.readInt(),
                                maxCreateXPointsAsOwner = parcel.readInt(),
                                status = PlanStatus.valueOf(parcel.readString()!!))
                }

                /**
                 * Gives an empty array of the requested size, as the Parcelable.Creator contract
                 * asks, for parcels that hold arrays of plans.
                 */
                override fun newArray(size: Int): Array<UserPlan?> {
                        return arrayOfNulls(size)
                }
        }
}
