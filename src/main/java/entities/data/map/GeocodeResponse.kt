/*
 * Carries a type string and a list of CustomFeature values so Android can pass them through a
 * Parcel. writeToParcel writes the type, then the list size, then each feature, and the Parcel
 * constructor reads them back in that same order. Both sides must change together, or every later
 * value is read from the wrong position.
 */
package entities.data.map

import android.os.Parcel
import android.os.Parcelable

data class GeocodeResponse(
        val type: String,
        val features: List<CustomFeature>
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            // size-prefixed list of features
            List(parcel.readInt()) { CustomFeature.CREATOR.createFromParcel(parcel) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeInt(features.size)
        for (feature in features) {
            // Each feature is written with flags 0, whatever flags this call received.
            feature.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GeocodeResponse> =
                object : Parcelable.Creator<GeocodeResponse> {
                    override fun createFromParcel(parcel: Parcel): GeocodeResponse {
                        return GeocodeResponse(parcel)
                    }

                    override fun newArray(size: Int): Array<GeocodeResponse?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
