/*
 * Maps a navigation list element from XML through Simple XML annotations and also travels between
 * Android components as a Parcelable. writeToParcel and createFromParcel must keep the same field
 * order, and each nested item is written and read through Navigation's own parcel code.
 */
package entries.mapping.datasource

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(strict = false)
data class NavigationList (
    @field:Attribute(name = "type") @param:Attribute(name = "type") val type: String?,
    @field:Attribute(name = "contentOverlap", required = false) @param:Attribute(name = "contentOverlap", required = false) val contentOverlap: String?,
    @field:ElementList(name = "items", required = false) @param:ElementList(name = "items", required = false) val items: List<Navigation>?
) : Parcelable {

    /**
     * True only when contentOverlap is exactly "0". A missing attribute or any other value, such
     * as "1" or " 0", gives false.
     */
    val hideTabNames: Boolean get() {
        return contentOverlap == "0"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(contentOverlap)
        // A 1/0 flag comes before the list so that a null list is read back as null. An empty list
        // is written as flag 1 with size 0 and comes back as an empty list.
        if (items != null) {
            parcel.writeInt(1)
            parcel.writeInt(items.size)
            items.forEach { item ->
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<NavigationList> {

        override fun createFromParcel(parcel: Parcel): NavigationList {
            val type = parcel.readString()
            val contentOverlap = parcel.readString()
            // Reads must mirror writeToParcel: the flag, then the size, then that many Navigation
            // items, each consumed from the same parcel position.
            val items = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<Navigation>(size).apply {
                    (0 until size).forEach { _ ->
                        add(Navigation.CREATOR.createFromParcel(parcel))
                    }
                }
            } else null
            return NavigationList(type, contentOverlap, items)
        }

        override fun newArray(size: Int): Array<NavigationList?> {
            return arrayOfNulls(size)
        }
    }
}
