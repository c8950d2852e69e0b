/*
 * Holds metadata that Gson fills, with the SerializedName annotations mapping snake_case JSON keys
 * onto the fields, and makes it Parcelable. writeToParcel writes the three strings and then the
 * domain list, and the Parcel constructor reads them back in that same order, so the two must
 * change together.
 */
package zenrolor.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class XPointMeta(@SerializedName("opening_hours")val openingHours: String?,
                      @SerializedName("app_developer")var appDeveloper:String?,
                      @SerializedName("app_developer_url")var appDeveloperUrl:String?,
                      var domains: List<String>?
): Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(openingHours)
        parcel.writeString(appDeveloper)
        parcel.writeString(appDeveloperUrl)
        // writeStringList keeps a null list as null, and createStringArrayList returns null for it
        // when reading, so a missing domain list survives the round trip.
        parcel.writeStringList(domains)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<XPointMeta> {
        override fun createFromParcel(parcel: Parcel): XPointMeta {
            return XPointMeta(parcel)
        }

        override fun newArray(size: Int): Array<XPointMeta?> {
            return arrayOfNulls(size)
        }
    }

}
