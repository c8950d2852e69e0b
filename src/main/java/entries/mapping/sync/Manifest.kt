/*
 * Maps an XML root element, through Simple XML annotations, into a manifest with two optional
 * attributes and an optional inline list of file entries. It can also be passed between Android
 * components as a Parcelable. writeToParcel writes both strings, then a presence flag, a count and
 * each Sync in turn. The Creator reads that same sequence back, so any change to one side must be
 * made to the other.
 */
package entries.mapping.sync

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "xml", strict = false)
data class Manifest(
    @param:Attribute(name = "bundleUrl", required = false) @get:Attribute(name = "bundleUrl", required = false) val bundleUrl: String?,
    @param:Attribute(name = "must-exit", required = false) @get:Attribute(name = "must-exit", required = false) val mustExit: String?,
    @param:ElementList(name = "files", inline = true, required = false) @get:ElementList(name = "files", inline = true, required = false) val syncList: List<Sync>?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bundleUrl)
        parcel.writeString(mustExit)
        // A 0/1 flag comes before the list so that null stays distinct from empty: a null list
        // writes only 0, and an empty list writes 1 then 0.
        syncList?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            // Each Sync writes its strings inline with no per-item size, so the reader must call
            // Sync.CREATOR exactly once per counted item.
            it.forEach { it.writeToParcel(parcel, 0) }
        } ?: parcel.writeInt(0)
    }

    class Creator : Parcelable.Creator<Manifest> {
        override fun createFromParcel(parcel: Parcel): Manifest {
            return Manifest(
                bundleUrl = parcel.readString(),
                mustExit = parcel.readString(),
                syncList = if (parcel.readInt() != 0) {
                    val pos = parcel.readInt()
                    val removeProductsForSaleList = ArrayList<Sync>(pos)
                    // Runs pos times (e.g. pos 3 gives count 3, 2, 1), so a count of 0 gives an
                    // empty, non-null list.
                    for (count in pos downTo 1) {
                        removeProductsForSaleList.add(Sync.CREATOR.createFromParcel(parcel))
                    }
                    removeProductsForSaleList
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<Manifest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Manifest> = Creator()
    }

}
