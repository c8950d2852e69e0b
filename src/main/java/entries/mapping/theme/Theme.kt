/*
 * Holds the styles parsed from a theme document and answers lookups over them. styleName maps the
 * parent of the "Theme.App" style to a StyleName. Each colour accessor delegates to getColor,
 * which finds a style by name and reads one entry from its colors map. Parceling writes a presence
 * flag, a count and then each Style. The Creator reads them back in the same order.
 */
package entries.mapping.theme

import android.os.Parcel
import android.os.Parcelable
import entries.enums.StyleName
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(strict = false)
data class Theme(
    @param:ElementList(inline = true, name = "styles") @get:ElementList(inline = true, name = "styles") val styles: List<Style>?
) : Parcelable {

    // The parent of the "Theme.App" style selects the app's style
    val styleName: StyleName
        get() {
            // find returns the first match only, so later styles with the same name are ignored.
            // For example, a parent of "Theme.Base.Light" gives LIGHT. A missing "Theme.App"
            // style, a null parent, or any unlisted parent all give DARK_LIGHT.
            return styles?.find {
                it.name == "Theme.App"
            }?.parent?.let {
                when (it) {
                    "Theme.Base" -> StyleName.DARK
                    "Theme.Base.Light" -> StyleName.LIGHT
                    else -> StyleName.DARK_LIGHT
                }
            } ?: StyleName.DARK_LIGHT
        }

    fun primaryColor(): String? {
        return getColor("Theme.App", "primaryColor")
    }

    fun appBarItemColor(): String? {
        return getColor("View.App.AppBar", "itemColor")
    }

    fun appBarTitleTextColor(): String? {
        return getColor("View.App.AppBar", "titleTextColor")
    }

    fun tabBarItemColor(): String? {
        return getColor("View.App.TabBar", "itemColor")
    }

    fun tabBarLabelColor(): String? {
        return getColor("View.App.TabBar", "accentColor")
    }

    /**
     * Returns null when styles is null, no style has that name, the style has no colors, or the
     * key is absent. As in styleName, the first style with a matching name wins.
     */
    private fun getColor(styleName: String, color: String): String? {
        return styles?.find {
            it.name == styleName
        }?.colors?.get(color)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        styles?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            // Each Style writes its own nested colors map inline after its name and parent.
            it.forEach { it.writeToParcel(parcel, 0) }
        } ?: parcel.writeInt(0)
    }

    class Creator : Parcelable.Creator<Theme> {
        override fun createFromParcel(parcel: Parcel): Theme {
            return Theme(
                styles = if (parcel.readInt() != 0) {
                    // pos is the count written after the flag and is decremented to zero, so
                    // exactly that many Styles are read, and a count of 0 gives an empty list.
                    var pos = parcel.readInt()
                    val styleList = ArrayList<Style>(pos)
                    while (pos != 0) {
                        styleList.add(Style.CREATOR.createFromParcel(parcel))
                        pos--
                    }
                    styleList
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<Theme?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Theme> = Creator()
    }
}
