/*
 * Holds an optional message and an optional error string, and writes both to an Android Parcel;
 * either may be null.
 */
package entities.data.cloud

import android.os.Parcel
import android.os.Parcelable

data class CloudMessageResult(
    val message: String?,
    val error: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        parcel.writeString(error)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CloudMessageResult> {
        /**
         * Reads the two strings in the order writeToParcel wrote them, so null values come back as
         * null.
         */
        override fun createFromParcel(parcel: Parcel): CloudMessageResult {
            return CloudMessageResult(
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CloudMessageResult?> {
            return arrayOfNulls(size)
        }
    }
}
