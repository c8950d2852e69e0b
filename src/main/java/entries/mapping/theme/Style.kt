/*
 * Maps a style element into its name, an optional parent, and a map from each item's name
 * attribute to that item's value. The map is inline, so item elements sit directly under style.
 * Parceling writes name and parent, then a presence flag, a count and key/value string pairs. The
 * Creator reads them back in exactly that order.
 */
package entries.mapping.theme

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementMap
import org.simpleframework.xml.Root

/**
 * Unlike the other roots here, strict is left at its default, so Simple XML is stricter about
 * unexpected content inside a style.
 */
@Root(name = "style")
data class Style(
    @param:Attribute(name = "name") @get:Attribute(name = "name") val name: String?,
    @param:Attribute(name = "parent", required = false) @get:Attribute(name = "parent", required = false) val parent: String?,
    @param:ElementMap(
        name = "",
        attribute = true,
        inline = true,
        required = false,
        key = "name",
        entry = "item"
    ) @get:ElementMap(
        name = "",
        attribute = true,
        inline = true,
        required = false,
        key = "name",
        entry = "item"
    ) val colors: Map<String, String?>?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(parent)
        colors?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            // Pairs are written in map iteration order. The reader fills a LinkedHashMap, so that
            // order survives a round trip.
            it.entries.forEach { pair ->
                parcel.writeString(pair.key)
                // A value may be null. writeString and readString carry null through, which
                // matches the String? value type.
                parcel.writeString(pair.value)
            }
        } ?: parcel.writeInt(0)
    }

    class Creator : Parcelable.Creator<Style> {
        override fun createFromParcel(parcel: Parcel): Style {
            return Style(
                name = parcel.readString(),
                parent = parcel.readString(),
                colors = if (parcel.readInt() != 0) {
                    val pos = parcel.readInt()
                    val removeProductsForSaleList = LinkedHashMap<String, String?>(pos)
                    for (count in pos downTo 1) {
                        // Keys come from a map, so they arrive unique. A null key would throw at
                        // the !! on the key read.
                        removeProductsForSaleList.put(
                            key = parcel.readString()!!,
                            value = parcel.readString()
                        )
                    }
                    removeProductsForSaleList
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<Style?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Style> = Creator()
    }
}
