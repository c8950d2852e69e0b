/*
 * Packs a flag for all categories together with a list of category strings into a Parcel, writing
 * the flag first as an int and then the list, and rebuilds the object by reading both back in that
 * order.
 */
package entities.data.reseller

import android.os.Parcel
import android.os.Parcelable

data class ResellerCategoriesData(
    val all: Boolean,
    val list: List<String>
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ResellerCategoriesData> {

        override fun createFromParcel(source: Parcel): ResellerCategoriesData {

            // Any nonzero int reads as true, so a stored 1 becomes true and 0 becomes false.
            val all = source.readInt() != 0
            val list = source.createStringArrayList()!!
            return ResellerCategoriesData(all, list)
        }

        override fun newArray(size: Int): Array<ResellerCategoriesData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (all) 1 else 0)
        dest.writeStringList(list)
    }

}
