/*
 * Maps an element's optional screenorientation and autohideactionbar attributes as raw strings,
 * without parsing their values, and parcels them as two nullable strings.
 */
package entries.mapping.datasource

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(strict = false)
data class Layout(

    @field:Attribute(name = "screenorientation", required = false) @param:Attribute(name = "screenorientation", required = false)
    val orientation: String?,

    @field:Attribute(name = "autohideactionbar", required = false) @param:Attribute(name = "autohideactionbar", required = false)
    val autoHideActionBar: String?

) : Parcelable {

    /**
     * Zero flags no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeString(orientation)
        parcel.writeString(autoHideActionBar)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Layout> = object : Parcelable.Creator<Layout> {
            override fun createFromParcel(parcel: Parcel): Layout {
                // Arguments follow the write order, orientation first; both are strings, so
                // swapping the reads would exchange the values without any error.
                return Layout(parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<Layout?> {
                return arrayOfNulls(size)
            }
        }
    }
}
