/*
 * Maps a root element named xml into an optional layout, a navigation list and inline page
 * elements; because strict is false, unknown content is ignored. The result is also Parcelable:
 * writeToParcel emits an int presence flag before each part, plus a count before the pages, and
 * CREATOR reads the same sequence back, so both sides must change together.
 */
package entries.mapping.datasource

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "xml", strict = false)
data class DataSource(

    @field:Element(name = "layout", required = false) @param:Element(name = "layout", required = false)
    val layout: Layout?,

    @field:Element(name = "navigation") @param:Element(name = "navigation")
    val navigationList: NavigationList?,

    @field:ElementList(name = "pageList", inline = true, required = false) @param:ElementList(name = "pageList", inline = true, required = false)
    var pageList: List<Page>?

) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Flag 1 means the nested object follows; createFromParcel reads the flag before deciding
        // whether to call the matching CREATOR.
        if (layout != null) {
            parcel.writeInt(1)
            layout.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (navigationList != null) {
            parcel.writeInt(1)
            navigationList.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (pageList != null) {
            parcel.writeInt(1)
            // With two pages the stream holds 1, 2, then two Page records. A null list writes only
            // 0 and reads back as null, while an empty list writes 1, 0 and reads back as an empty
            // list.
            parcel.writeInt(pageList!!.size)
            for (i in pageList!!) {
                i.writeToParcel(parcel, 0)
            }
        } else
            parcel.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataSource> = object : Parcelable.Creator<DataSource> {

            override fun createFromParcel(parcel: Parcel): DataSource {
                val layout = if (parcel.readInt() != 0) Layout.CREATOR.createFromParcel(parcel) else null
                val navigation = if (parcel.readInt() != 0) NavigationList.CREATOR.createFromParcel(parcel) else null
                var tempPageList: ArrayList<Page>? = null
                if (parcel.readInt() != 0) {
                    tempPageList = ArrayList()
                    var size = parcel.readInt()
                    while (size != 0) {
                        tempPageList.add(Page.CREATOR.createFromParcel(parcel))
                        size--
                    }
                }
                return DataSource(layout, navigation, tempPageList)
            }

            override fun newArray(size: Int): Array<DataSource?> {
                return arrayOfNulls(size)
            }
        }
    }
}
