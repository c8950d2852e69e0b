/*
 * Carries a category's id, name and description between Android components by writing the three
 * strings to a Parcel and reading them back in the same order.
 */
package entities.data.reseller

import android.os.Parcel
import android.os.Parcelable

data class CategoryWrapperData(
    val id: String,
    val name: String,
    val description: String
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<CategoryWrapperData> {
        override fun createFromParcel(parcel: Parcel): CategoryWrapperData {
            // Reads id, name and description in write order; a null string in the parcel throws at
            // the `!!`.
            return CategoryWrapperData(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CategoryWrapperData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(description)
    }

}
