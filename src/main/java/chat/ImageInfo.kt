/*
 * Carries one alignment flag that can be passed in a Parcel, written as 1 or 0 and read back with
 * any non-zero value meaning true.
 */
package chat

import android.os.Parcel
import android.os.Parcelable

data class ImageInfo(var alignment: Boolean) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (alignment) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageInfo> {
        override fun createFromParcel(parcel: Parcel): ImageInfo {
            return ImageInfo(parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<ImageInfo?> {
            return arrayOfNulls(size)
        }
    }
}
