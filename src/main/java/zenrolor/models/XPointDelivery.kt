/*
 * A latitude and longitude pair made Parcelable, written and read back as two doubles in the order
 * lat, lon.
 */
package zenrolor.models

import android.os.Parcel
import android.os.Parcelable

data class XPointDelivery(
    val lat: Double,
    val lon: Double
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(lat)
        parcel.writeDouble(lon)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<XPointDelivery> {
        override fun createFromParcel(parcel: Parcel): XPointDelivery {
            return XPointDelivery(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, which the platform then fills.
         */
        override fun newArray(size: Int): Array<XPointDelivery?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<XPointDelivery> = Creator()
    }

    /**
     * Both fields are doubles, so swapping these reads would silently swap lat and lon instead of
     * failing.
     */
    private constructor(parcel: Parcel): this(parcel.readDouble(), parcel.readDouble())
}
