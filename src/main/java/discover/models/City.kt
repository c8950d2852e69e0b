/*
 * Holds one city from JSON, with Gson mapping city_forurl to cityForUrl, and flattens it into a
 * Parcel so CREATOR can rebuild it.
 */
package discover.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class City(
    val id: String,
    val city: String,
    val country: String,
    @SerializedName("city_forurl") val cityForUrl: String,
    val lat: Double,
    val lon: Double
) : Parcelable {
    /**
     * Writes four strings, then lat and lon; createFromParcel must read them in this same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(city)
        parcel.writeString(country)
        parcel.writeString(cityForUrl)
        parcel.writeDouble(lat)
        parcel.writeDouble(lon)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<City> {
        override fun createFromParcel(parcel: Parcel): City {
            // Reads the fields in the order they were written; each !! throws if a null string is
            // read.
            return City(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<City?> {
            return arrayOfNulls(size)
        }
    }



}
