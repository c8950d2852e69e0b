/*
 * Business suggestion near a location that Gson can deserialize and Android can pass between
 * components as a Parcel. The renamed JSON keys map to a hot-point rank and two hot-point URLs.
 * writeToParcel and createFromParcel must agree on the order of the eleven fields: strings, then
 * doubles, then strings, one int and more strings. createWithTitle builds a suggestion that
 * carries only a title, with every other field null or zero.
 */
package entities.data.applications

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BusinessSuggestion(
    val id: String?,
    val title: String?,
    val address: String?,
    val distance: Double,
    val lat: Double,
    val lon: Double,
    val businesstype: String?,
    val subtype: String?,
    @SerializedName("hotpointrank")
    val hotPointRank: Int,
    @SerializedName("hotpointclickurl")
    val hotPointClickUrl: String?,
    @SerializedName("hotpointimpressionurl")
    val hotPointImpressionUrl: String?
) : Parcelable {
    /**
     * This sequence is the parcel format, so adding or moving a field needs the same change in
     * createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(address)
        dest.writeDouble(distance)
        dest.writeDouble(lat)
        dest.writeDouble(lon)
        dest.writeString(businesstype)
        dest.writeString(subtype)
        dest.writeInt(hotPointRank)
        dest.writeString(hotPointClickUrl)
        dest.writeString(hotPointImpressionUrl)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<BusinessSuggestion>
    {
        override fun createFromParcel(parcel: Parcel): BusinessSuggestion
        {
            // Reads in the exact write order: three strings, three doubles, two strings, one int
            // and two strings.
            return BusinessSuggestion(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Splitting on single spaces and rejoining with one space gives back the same title, so
         * "Corner Cafe" stays "Corner Cafe"; distance, coordinates and rank are set to zero.
         */
        fun createWithTitle(title: String): BusinessSuggestion
        {
            val split = title.split(" ")
            return BusinessSuggestion(
                null,
                split.joinToString(" "),
                null,
                0.0,
                0.0,
                0.0,
                null,
                null,
                0,
                null,
                null
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<BusinessSuggestion>(size)
    }
}
