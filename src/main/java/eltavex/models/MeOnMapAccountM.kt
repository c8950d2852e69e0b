/*
 * Holds the MeOnMap account settings that Gson fills from JSON by the serialized names, and passes
 * them between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must
 * handle the eleven fields in the same order and with the same types. Adding, removing or
 * reordering a field therefore means changing both methods together.
 */
package eltavex.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Праметры аккаунта MeOnMap
 */
data class MeOnMapAccountM(
    @SerializedName("firstname")  val firstName: String?,
    @SerializedName("lastname")  val lastName: String?,
    @SerializedName("meonmap_xpointid")  val meonmapXpointId: String?,
    @SerializedName("meonmap_enabled")  val meonmapEnabled: Boolean,
    @SerializedName("meonmap_status")  val meonmapStatus: Int,
    @SerializedName("meonmap_area_center_lat")  val meonmapAreaCenterLat: Double,
    @SerializedName("meonmap_area_center_lon")  val meonmapAreaCenterLon: Double,
    @SerializedName("meonmap_area_radiusmeters")  val meonmapAreaRadiusmeters: Int,
    @SerializedName("avatarurl")  val avatarURL: String?,
    @SerializedName("coverurl") val coverUrl: String?,
    @SerializedName("meonmap_callchat_priceperminute") var price: Double = 0.0, //Цена за минуту переговоров
) : Parcelable {

    /**
     * Joins the two name parts with a space and treats a null part as empty, so two nulls give a
     * single space.
     */
    val name get() = (firstName ?: "") + " " + (lastName ?: "")

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(meonmapXpointId)
        // The flag is written as 1 or 0, and createFromParcel reads any nonzero int back as true.
        parcel.writeInt(if (meonmapEnabled) 1 else 0)
        parcel.writeInt(meonmapStatus)
        parcel.writeDouble(meonmapAreaCenterLat)
        parcel.writeDouble(meonmapAreaCenterLon)
        parcel.writeInt(meonmapAreaRadiusmeters)
        parcel.writeString(avatarURL)
        parcel.writeString(coverUrl)
        parcel.writeDouble(price)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MeOnMapAccountM> {
            // Reads the values back in exactly the order writeToParcel wrote them, because a
            // mismatch would shift every later value onto the wrong field.
            override fun createFromParcel(source: Parcel): MeOnMapAccountM {
                return MeOnMapAccountM(
                    firstName = source.readString(),
                    lastName = source.readString(),
                    meonmapXpointId = source.readString(),
                    meonmapEnabled = source.readInt() != 0,
                    meonmapStatus = source.readInt(),
                    meonmapAreaCenterLat = source.readDouble(),
                    meonmapAreaCenterLon = source.readDouble(),
                    meonmapAreaRadiusmeters = source.readInt(),
                    avatarURL = source.readString(),
                    coverUrl = source.readString(),
                    price = source.readDouble(),
                )
            }

            override fun newArray(size: Int): Array<MeOnMapAccountM?> {
                return arrayOfNulls(size)
            }
        }
    }
}
