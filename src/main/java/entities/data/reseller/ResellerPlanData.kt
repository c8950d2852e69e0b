/*
 * Describes one reseller plan, with fields mapped from JSON keys by Gson annotations, and flattens
 * it into a Parcel as a fixed sequence of strings, doubles and ints. createFromParcel reads that
 * sequence by position, so its argument order must match the write order field for field.
 */
package entities.data.reseller

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import subscriptions.PlanIdentifier

data class ResellerPlanData(
    @SerializedName("Id")
    val id: PlanIdentifier,
    @SerializedName("Name")
    val name: String,
    @SerializedName("Amount")
    val amount: Double,
    @SerializedName("ReactivationFee")
    val reactivationFee: Double,
    @SerializedName("IsActive")
    val isActive: Boolean,
    @SerializedName("IsMonthlyPayment")
    val isMonthlyPayment: Boolean,
    @SerializedName("MaxCreateXpointsAsConsultant")
    val maxCreateXPointsAsConsultant: Int,
    @SerializedName("MaxCreateXpoints")
    val maxCreateXPoints: Int,
    @SerializedName("NumberOfReviewsRequired")
    val numberOfReviewsRequired: Int,
    @SerializedName("NumberOfRefereesRequired")
    val numberOfRefereesRequired: Int
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ResellerPlanData> {
        override fun createFromParcel(parcel: Parcel): ResellerPlanData {
            return ResellerPlanData(
                PlanIdentifier.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ResellerPlanData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id.name)
        dest.writeString(name)
        dest.writeDouble(amount)
        dest.writeDouble(reactivationFee)
        dest.writeInt(if (isActive) 1 else 0)
        dest.writeInt(if (isMonthlyPayment) 1 else 0)
        // The four counts follow in constructor order, so reading them by position restores each
        // one to its own field; swapping two of these writes would silently swap their values.
        dest.writeInt(maxCreateXPointsAsConsultant)
        dest.writeInt(maxCreateXPoints)
        dest.writeInt(numberOfReviewsRequired)
        dest.writeInt(numberOfRefereesRequired)
    }
}
