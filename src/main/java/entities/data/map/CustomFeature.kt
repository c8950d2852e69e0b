package entities.data.map

import android.os.Parcel
import android.os.Parcelable

/**
 * One feature of a GeocodeResponse: its type, its point and its address properties.
 */
data class CustomFeature(
        val type: String,
        val geometry: CustomGeometry,
        val properties: CustomProperty
) : Parcelable {

    /**
     * Reads must follow writeToParcel's order: type, geometry, then the properties. A null type
     * throws here.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            CustomGeometry.CREATOR.createFromParcel(parcel),
            CustomProperty.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        geometry.writeToParcel(parcel, 0)
        properties.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomFeature> =
                object : Parcelable.Creator<CustomFeature> {
                    override fun createFromParcel(parcel: Parcel): CustomFeature {
                        return CustomFeature(parcel)
                    }

                    override fun newArray(size: Int): Array<CustomFeature?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
