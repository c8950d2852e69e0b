/*
 * Holds one file entry of the manifest, built from its relative-path and last-modified attributes.
 * It is parceled as two strings in field order, and the Creator reads them back in that same
 * order.
 */
package entries.mapping.sync

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Neither attribute sets required = false, so a file element missing either one fails to parse.
 */
@Root(name = "file", strict = false)
data class Sync(
    @param:Attribute(name = "relative-path") @get:Attribute(name = "relative-path") val path: String,
    @param:Attribute(name = "last-modified") @get:Attribute(name = "last-modified") val date: String
) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(date)
    }

    class Creator : Parcelable.Creator<Sync> {
        override fun createFromParcel(parcel: Parcel): Sync {
            // Both fields are non-null, so a null string read here throws at the !! instead of
            // producing an invalid Sync.
            return Sync(
                path = parcel.readString()!!,
                date = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Sync?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Sync> = Creator()
    }
}
