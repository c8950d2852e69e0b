/*
 * Key and value strings plus an Int resourceId, made Parcelable so the platform can carry them
 * between components. The platform writes a TypePresenter with writeToParcel and rebuilds it
 * through CREATOR, which calls the private Parcel constructor; both must keep the order key,
 * value, resourceId.
 */
package zenrolor.models

import android.os.Parcel
import android.os.Parcelable

data class TypePresenter(
    val key: String,
    val value: String,
    val resourceId: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(value)
        parcel.writeInt(resourceId)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<TypePresenter> {
        override fun createFromParcel(parcel: Parcel): TypePresenter {
            return TypePresenter(parcel)
        }

        override fun newArray(size: Int): Array<TypePresenter?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TypePresenter> = Creator()
    }

    /**
     * The casts throw if readString returns null, so a parcel must always hold two non-null
     * strings before the Int.
     */
    private constructor(parcel: Parcel): this(parcel.readString() as String, parcel.readString() as String, parcel.readInt())

}
