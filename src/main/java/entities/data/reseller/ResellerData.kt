/*
 * Bundles reseller plans, service categories and optional business categories, with fields mapped
 * from JSON keys by Gson annotations and passed through a Parcel. Writing emits each list as a
 * count followed by its items through their own writeToParcel, then a presence flag for the
 * business categories. Reading consumes exactly that sequence, so the two methods must change
 * together.
 */
package entities.data.reseller

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ResellerData(
    @SerializedName("plans")
    val plans: List<ResellerPlanData>,
    @SerializedName("all_service_categories")
    val allServiceCategories: List<CategoryWrapperData>,
    @SerializedName("business_categories")
    val businessCategories: ResellerCategoriesData?
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ResellerData> {
        override fun createFromParcel(parcel: Parcel): ResellerData {
            val plansCount = parcel.readInt()
            val plans = ArrayList<ResellerPlanData>(plansCount)
            // With a count of 0 the range 1..0 is empty and the list stays empty; with a count of
            // 2, two plans are read back to back from the same parcel position.
            for (i in 1..plansCount) {
                plans.add(ResellerPlanData.createFromParcel(parcel))
            }
            val allServiceCategoriesCount = parcel.readInt()
            val allServiceCategories = ArrayList<CategoryWrapperData>(allServiceCategoriesCount)
            for (i in 1..allServiceCategoriesCount) {
                allServiceCategories.add(CategoryWrapperData.createFromParcel(parcel))
            }
            // A leading 0/1 flag marks whether business categories follow
            val categories: ResellerCategoriesData? = if (parcel.readInt() != 0) {
                ResellerCategoriesData.createFromParcel(parcel)
            } else {
                null
            }
            return ResellerData(plans, allServiceCategories, categories)
        }

        override fun newArray(size: Int): Array<ResellerData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(plans.size)
        plans.forEach { it.writeToParcel(dest, 0) }
        dest.writeInt(allServiceCategories.size)
        allServiceCategories.forEach { it.writeToParcel(dest, 0) }
        // Writes 1 followed by the categories, or only 0 when they are null, matching the flag
        // check on read.
        if (businessCategories != null) {
            dest.writeInt(1)
            businessCategories.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

}
