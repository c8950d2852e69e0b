/*
 * Wraps a single nullable image URL so it can pass through an Android Parcel. writeToParcel writes
 * that one string, the Parcel constructor reads it back, and CREATOR builds instances from a
 * parcel.
 */
package zenrolor.models

import android.os.Parcel
import android.os.Parcelable

data class XPointImage(val url: String?): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<XPointImage> {
        override fun createFromParcel(parcel: Parcel): XPointImage {
            return XPointImage(parcel)
        }

        override fun newArray(size: Int): Array<XPointImage?> {
            return arrayOfNulls(size)
        }
    }

}
