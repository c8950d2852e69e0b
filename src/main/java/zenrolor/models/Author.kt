/*
 * Holds an author's id, names, username and avatar URL, and implements Parcelable so it can travel
 * in a Bundle or Intent.
 */
package zenrolor.models

import android.os.Parcel
import android.os.Parcelable

data class Author (
    val id: String?,
    val firstname: String?,
    val lastname: String?,
    val username: String,
    val avatarurl: String?
):Parcelable {
    override fun describeContents() = 0

    /**
     * Writes the five fields in constructor order; createFromParcel reads them back in that same
     * order, so adding or reordering a field means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(firstname)
        parcel.writeString(lastname)
        parcel.writeString(username)
        parcel.writeString(avatarurl)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Author> =
            object : Parcelable.Creator<Author> {
                // fields are read in the order written by writeToParcel
                override fun createFromParcel(source: Parcel): Author = Author(source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString()!!,
                    source.readString()
                )
                override fun newArray(size: Int): Array<Author?> = arrayOfNulls(size)
            }
    }
}
