/*
 * Stores a site's URL, title and icon, each nullable, and makes it Parcelable. writeToParcel
 * writes the three strings in that order and the Parcel constructor reads them back in the same
 * order. XSites uses this creator to rebuild each item of its data list.
 */
package zenrolor.models

import android.os.Parcel
import android.os.Parcelable

data class XSiteData(val url:String?,
                     val title:String?,
                     val icon:String?):Parcelable{
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags:Int) {
        parcel.writeString(url)
        parcel.writeString(title)
        parcel.writeString(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<XSiteData> {
        override fun createFromParcel(parcel: Parcel): XSiteData {
            return XSiteData(parcel)
        }

        override fun newArray(size: Int): Array<XSiteData?> {
            return arrayOfNulls(size)
        }
    }
}
