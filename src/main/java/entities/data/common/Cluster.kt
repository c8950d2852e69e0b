/*
 * Describes a cluster that Gson can build from JSON and that can be written to a Parcel. Its first
 * three fields are required and the last three may be null.
 */
package entities.data.common

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Gson maps the JSON keys appnetid, class, icon_url and subclass onto these differently named
 * properties; name and address match by name.
 */
data class Cluster(
    @SerializedName("appnetid") val applicationId: String,
    val name: String,
    @SerializedName("class") val businessType: String,
    @SerializedName("icon_url") val iconUrl: String?,
    var address: String?,
    @SerializedName("subclass") var subType: String?
) : Parcelable {

    /**
     * This write order fixes the read order, so changing one side alone shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(applicationId)
        parcel.writeString(name)
        parcel.writeString(businessType)
        parcel.writeString(iconUrl)
        parcel.writeString(address)
        parcel.writeString(subType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Cluster> {
        override fun createFromParcel(parcel: Parcel): Cluster {
            // Only the three required strings use !!, so a null there throws instead of building a
            // Cluster.
            return Cluster(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Cluster?> {
            return arrayOfNulls(size)
        }
    }
}
