/*
 * Holds one point's location and descriptive details, filled from JSON by Gson and passed between
 * Android components as a Parcelable. Gson matches fields by their SerializedName keys. The Parcel
 * constructor and writeToParcel form one matched pair: the constructor reads fields in exactly the
 * order writeToParcel writes them. The nullable highlighted value travels as a flag followed by an
 * optional int.
 */
package map.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The alternate names let Gson fill type from either "class" or "businesstype", and name from
 * either "name" or "title".
 */
data class XPointTileInfo(var lat: Double, var lon: Double,  
                          @SerializedName("subclass")
                          val subType: String? = null,
                          val address: String? = null,
                          val email: String? = null,
                          @SerializedName(value = "class", alternate = ["businesstype"])
                          var type: String = "",
                          @SerializedName(value = "name", alternate = ["title"])
                          val name: String = "",
                          val description: String? = null,
                          val appnetid: String = "",
                          val phone: String? = null,
                          @SerializedName("opening_hours")
                          val openingHours: String? = null,
                          val website: String? = null,
                          val facebook: String? = null,
                          @SerializedName("xsite")
                          val xSite: String?,
                          @SerializedName("events_json")
                          val eventsStr: String?,
                          val highlighted:Int?) : Parcelable {
    /**
     * The !! on type, name and appnetid holds only because writeToParcel writes those three from
     * non-null properties.
     */
    constructor(parcel: Parcel) : this(
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            // presence flag followed by the value
            if (parcel.readInt() != 0) parcel.readInt() else null){}

    /**
     * Fifteen fields are written in declaration order. Reordering any of them without matching the
     * constructor shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(lat)
        parcel.writeDouble(lon)
        parcel.writeString(subType)
        parcel.writeString(address)
        parcel.writeString(email)
        parcel.writeString(type)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(appnetid)
        parcel.writeString(phone)
        parcel.writeString(openingHours)
        parcel.writeString(website)
        parcel.writeString(facebook)
        parcel.writeString(xSite)
        parcel.writeString(eventsStr)
        // Parcel has no nullable int, so a flag comes first. For example, highlighted=5 writes 1
        // then 5, while null writes only 0.
        if (highlighted != null) {
            parcel.writeInt(1)
            parcel.writeInt(highlighted)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Zero reports that no special content, such as file descriptors, is written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by its CREATOR name to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<XPointTileInfo> {
        override fun createFromParcel(parcel: Parcel): XPointTileInfo {
            return XPointTileInfo(parcel)
        }

        /**
         * This lets the framework allocate typed arrays when unparceling. Every entry starts as
         * null.
         */
        override fun newArray(size: Int): Array<XPointTileInfo?> {
            return arrayOfNulls(size)
        }
    }


}
