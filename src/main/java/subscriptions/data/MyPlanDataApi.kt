/*
 * Carries the user's current plan and four lists of plan identifiers (to activate, reactivate,
 * upgrade and downgrade), read from JSON by the serialized names and passed between Android
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel must stay in step: both
 * handle the user plan first, then the four lists in the same order. Missing JSON fields fall back
 * to a null plan and empty lists.
 */
package subscriptions.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import entities.data.common.UserPlan

import subscriptions.PlanIdentifier

data class MyPlanDataApi(

    @SerializedName(value = "UserPlan")
    val userPlan: UserPlan? = null,

    @SerializedName(value = "PlansToActivate")
    val plansToActivate: List<PlanIdentifier> = emptyList(),

    @SerializedName(value = "PlansToReactivate")
    val plansToReactivate: List<PlanIdentifier> = emptyList(),

    @SerializedName(value = "PlansToUpgrade")
    val plansToUpgrade: List<PlanIdentifier> = emptyList(),

    @SerializedName(value = "PlansToDowngrade")
    val plansToDowngrade: List<PlanIdentifier> = emptyList(),

) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The single int before the user plan tells the reader whether plan data follows: 1 means it
     * does and 0 means it is absent.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (userPlan != null) {
            dest.writeInt(1)
            userPlan.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // Each list is written as its size followed by one name string per identifier, so a list
        // of two identifiers becomes the int 2 and then two strings. Reordering these four blocks
        // would make the reader assign names to the wrong list.
        dest.writeInt(plansToActivate.size)
        plansToActivate.forEach { dest.writeString(it.name) }
        dest.writeInt(plansToReactivate.size)
        plansToReactivate.forEach { dest.writeString(it.name) }
        dest.writeInt(plansToUpgrade.size)
        plansToUpgrade.forEach { dest.writeString(it.name) }
        dest.writeInt(plansToDowngrade.size)
        plansToDowngrade.forEach { dest.writeString(it.name) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MyPlanDataApi> {
            override fun createFromParcel(parcel: Parcel): MyPlanDataApi {
                // A nonzero flag matches the 1 written for a present plan, so only then is the
                // plan's own parcel data consumed.
                val userPlan = if (parcel.readInt() != 0) UserPlan.CREATOR.createFromParcel(parcel) else null
                // The count read first decides how many name strings are read and turned back into
                // identifiers with valueOf, so a count of 0 yields an empty list.
                val plansToActivate = buildList { repeat(parcel.readInt()) { add(PlanIdentifier.valueOf(parcel.readString()!!)) } }
                val plansToReactivate = buildList { repeat(parcel.readInt()) { add(PlanIdentifier.valueOf(parcel.readString()!!)) } }
                val plansToUpgrade = buildList { repeat(parcel.readInt()) { add(PlanIdentifier.valueOf(parcel.readString()!!)) } }
                val plansToDowngrade = buildList { repeat(parcel.readInt()) { add(PlanIdentifier.valueOf(parcel.readString()!!)) } }
                return MyPlanDataApi(userPlan, plansToActivate, plansToReactivate, plansToUpgrade, plansToDowngrade)
            }

            override fun newArray(size: Int): Array<MyPlanDataApi?> = arrayOfNulls(size)
        }
    }
}
