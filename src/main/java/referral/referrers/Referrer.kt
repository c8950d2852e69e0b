/*
 * Holds one referrer record, filled by Gson from the JSON keys named in the annotations, and makes
 * it Parcelable so it can be passed between Android components; the three strings are written and
 * read back in the same order.
 */
package referral.referrers

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Referrer(
    val username: String,
    @SerializedName("avatarurl") val logoUrl: String,
    @SerializedName("refererid") val relatedUsername: String
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(username)
        parcel.writeString(logoUrl)
        parcel.writeString(relatedUsername)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR = object: Parcelable.Creator<Referrer> {
            override fun createFromParcel(parcel: Parcel): Referrer {
                // Reads the strings in the same order writeToParcel wrote them, and the non-null
                // assertions throw if any of them reads back as null.
                return Referrer(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
            }
            override fun newArray(size: Int): Array<Referrer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
