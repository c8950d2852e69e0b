/*
 * Carries the short details of a point (id, title, tagline and business type) from JSON via Gson
 * and across Parcels. The Parcel constructor reads the four strings in the order writeToParcel
 * writes them, and only the tagline may be null.
 */
package zenrolor.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class XPointMinimDetails(var id:String,
                              @SerializedName("title", alternate = ["Title"])var title:String,
                              @SerializedName("Tagline")var tagLine:String?,
                              @SerializedName("businesstype")var businessType:String
):Parcelable{
    /**
     * The non-null fields are always written as real strings, so the !! reads succeed for parcels
     * made by writeToParcel. A parcel holding null in one of those slots would throw here, and
     * Gson also accepts a "Title" key for title.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!
    ) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(tagLine)
        parcel.writeString(businessType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<XPointMinimDetails> {
        override fun createFromParcel(parcel: Parcel): XPointMinimDetails {
            return XPointMinimDetails(parcel)
        }

        override fun newArray(size: Int): Array<XPointMinimDetails?> {
            return arrayOfNulls(size)
        }
    }

}
