/*
 * Maps an element with seven string attributes for an item's icons, text and colors, in normal and
 * selected forms. text is the only attribute not marked optional, and all values stay raw strings
 * with no color or icon parsing here. Parceling writes the seven strings in declaration order, and
 * CREATOR reads them back by position.
 */
package entries.mapping.datasource

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(strict = false)
data class Navigation(

    @field:Attribute(name = "icon", required = false) @param:Attribute(name = "icon", required = false)
    val icon: String?,

    @field:Attribute(name = "selectedIcon", required = false) @param:Attribute(name = "selectedIcon", required = false)
    val selectedIcon: String?,

    @field:Attribute(name = "text") @param:Attribute(name = "text")
    val text: String?,

    @field:Attribute(name = "textColor", required = false) @param:Attribute(name = "textColor", required = false)
    val textColor: String?,

    @field:Attribute(name = "selectedTextColor", required = false) @param:Attribute(name = "selectedTextColor", required = false)
    val selectedTextColor: String?,

    @field:Attribute(name = "backgroundColor", required = false) @param:Attribute(name = "backgroundColor", required = false)
    val backgroundColor: String?,

    @field:Attribute(name = "selectedBackgroundColor", required = false) @param:Attribute(name = "selectedBackgroundColor", required = false)
    val selectedBackgroundColor: String?

) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is the wire format: adding or reordering a field means changing
     * createFromParcel to match, or values land in the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(icon)
        parcel.writeString(selectedIcon)
        parcel.writeString(text)
        parcel.writeString(textColor)
        parcel.writeString(selectedTextColor)
        parcel.writeString(backgroundColor)
        parcel.writeString(selectedBackgroundColor)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Navigation> = object : Parcelable.Creator<Navigation> {
            override fun createFromParcel(parcel: Parcel): Navigation {
                // Each readString fills the next constructor parameter, so the third string read,
                // which was written from text, becomes text again; nulls round-trip as null.
                return Navigation(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            // Returns a typed array of nulls for the Parcelable framework to fill.
            override fun newArray(size: Int): Array<Navigation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
