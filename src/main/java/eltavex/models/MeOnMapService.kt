/*
 * Carries a typed, named service and its optional selection flag between Android components as a
 * Parcelable.
 */
package eltavex.models

import android.os.Parcel
import android.os.Parcelable

data class MeOnMapService(
    val type: String,
    val name: String,
    var selected: Boolean?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(name)
        // A presence marker goes first so that null and false stay distinct: null writes just 0,
        // true writes 1 then 1, and false writes 1 then 0.
        parcel.writeInt(if (selected != null) 1 else 0)
        selected?.let { parcel.writeInt(if (it) 1 else 0) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MeOnMapService> {
            // The second int is read only when the marker is nonzero, which mirrors writeToParcel.
            override fun createFromParcel(source: Parcel): MeOnMapService {
                return MeOnMapService(
                    type = source.readString()!!,
                    name = source.readString()!!,
                    selected = if (source.readInt() != 0) source.readInt() != 0 else null,
                )
            }

            override fun newArray(size: Int): Array<MeOnMapService?> {
                return arrayOfNulls(size)
            }
        }
    }
}
