/*
 * Describes a map point with an id, coordinates, display text, business type fields, address, icon
 * URL, optional flags and an optional event. Gson fills it from JSON, and it is passed between
 * Android components as a Parcelable. writeToParcel first writes the ten plain values (eight
 * strings, two doubles). It then writes each nullable flag or event as a presence int, followed by
 * the value when present, and the Parcel constructor mirrors that exact order. A new field must be
 * written and read at the same position.
 */
package entities.data.map

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import entities.data.applications.EventDetailsCorrect

/**
 * Gson reads the annotated fields from the JSON keys given in SerializedName, and the other fields
 * from their Kotlin names.
 */
data class XPoint(
    val id: String,
    val lat: Double,
    val lon: Double,
    @SerializedName("Title")
    val title: String,
    @SerializedName("Tagline")
    var tagLine: String?,
    @SerializedName("businesstype")
    var businessType: String,
    @SerializedName("subtype")
    var subTypeFromServer: String?,
    val subType: String?,
    val address: String,
    val icon_url: String,
    @SerializedName("is_featured")
    var isHot: Boolean?,
    val isMeOnMap: Boolean? = null,
    var isNew: Boolean? = null,
    var evt: EventDetailsCorrect? = null

) : Parcelable {

    /**
     * Strings read with !! throw if null was written, while tagLine, subTypeFromServer and subType
     * are taken as read and may be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,//address
        parcel.readString()!!,//icon_url
        if (parcel.readInt() != 0)
            parcel.readInt() != 0
        else
            null,
        if (parcel.readInt() != 0)
            parcel.readInt() != 0
        else
            null,
        if (parcel.readInt() != 0)
            parcel.readInt() != 0
        else
            null,
        if (parcel.readInt() != 0)
            EventDetailsCorrect.CREATOR.createFromParcel(parcel)
        else
            null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeDouble(lat)
        parcel.writeDouble(lon)
        parcel.writeString(title)
        parcel.writeString(tagLine)
        parcel.writeString(businessType)
        parcel.writeString(subTypeFromServer)
        parcel.writeString(subType)
        parcel.writeString(address)
        parcel.writeString(icon_url)
        // For example, isHot = false writes 1 then 0, and null writes only 0. The reader therefore
        // checks the first int before reading a second.
        if (isHot != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isHot!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        // isMeOnMap is a val, so the null check smart-casts it and needs no !!, unlike the var
        // fields.
        if (isMeOnMap != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isMeOnMap) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (isNew != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isNew!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        // The event follows its presence marker and writes itself, and the constructor reads it
        // back with EventDetailsCorrect.CREATOR.
        if (evt != null) {
            parcel.writeInt(1)
            evt!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<XPoint> {
        override fun createFromParcel(parcel: Parcel): XPoint {
            return XPoint(parcel)
        }

        override fun newArray(size: Int): Array<XPoint?> {
            return arrayOfNulls(size)
        }
    }

}
