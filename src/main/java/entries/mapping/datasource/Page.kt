/*
 * Maps a page element from XML, including an optional web album of pictures, and carries it
 * between components as a Parcelable. Raw string attributes are stored as parsed and turned into
 * typed values only on read: showActionBar gives a visibility flag and animation gives four
 * transition resource ids. The parcel layout writes the scalar strings, then a flagged picture
 * list, then overlap, and the creator reads them back in that order.
 */
package entries.mapping.datasource

import android.os.Parcel
import android.os.Parcelable
import bundle.R
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(strict = false)
data class Page(
    @field:Attribute(name = "id") @param:Attribute(name = "id") val id: String?,
    @field:Attribute(name = "type", required = false) @param:Attribute(name = "type", required = false) val type: String?,
    @field:Attribute(name = "kind", required = false) @param:Attribute(name = "kind", required = false) val kind: String?,
    @field:Attribute(name = "transition", required = false) @param:Attribute(name = "transition", required = false) private val transition: String?,
    @field:Attribute(name = "shownavbar", required = false) @param:Attribute(name = "shownavbar", required = false) private val showNavigationBar: String?,
    @field:ElementList(name = "webalbum", required = false) @param:ElementList(name = "webalbum", required = false) val webPictureList: List<WebPicture>?,
    @field:Attribute(name = "overlap", required = false) @param:Attribute(name = "overlap", required = false) val overlap: String?
) : Parcelable {

    /**
     * The match is case-sensitive. A missing or empty shownavbar, or exactly "yes", shows the bar,
     * while "no", "YES" or anything else hides it.
     */
    val showActionBar: Boolean get() {
        return showNavigationBar.isNullOrEmpty() || showNavigationBar == "yes"
    }

    /**
     * Builds a new Animation on each read. A null transition returns null at once, and unknown or
     * differently cased names fall through to null.
     */
    val animation: Animation? get() {
        // The left and top pushes reuse the right and bottom resources with the forward and pop
        // pairs swapped, so each direction plays as the reverse of its opposite.
        return when (transition ?: return null) {
            "FADE" -> Animation(R.anim.fade_enter, R.anim.fade_exit, R.anim.fade_pop_enter, R.anim.fade_pop_exit)

            "FLIP_FROM_LEFT" -> Animation(R.anim.flip_enter, R.anim.flip_exit, R.anim.flip_pop_enter, R.anim.flip_pop_exit)

            "PUSH_FROM_LEFT" -> Animation(R.anim.left_right_pop_enter, R.anim.left_right_pop_exit, R.anim.left_right_enter, R.anim.left_right_exit)
            "PUSH_FROM_RIGHT" -> Animation(R.anim.left_right_enter, R.anim.left_right_exit, R.anim.left_right_pop_enter, R.anim.left_right_pop_exit)

            "PUSH_FROM_BOTTOM" -> Animation(R.anim.top_bottom_enter, R.anim.top_bottom_exit, R.anim.top_bottom_pop_enter, R.anim.top_bottom_pop_exit)
            "PUSH_FROM_TOP" -> Animation(R.anim.top_bottom_pop_enter, R.anim.top_bottom_pop_exit, R.anim.top_bottom_enter, R.anim.top_bottom_exit)

            "ZOOM_IN" -> Animation(R.anim.zoom_enter, R.anim.zoom_exit, R.anim.zoom_pop_enter, R.anim.zoom_pop_exit)

            else -> null
        }
    }

    /**
     * Holds four animation resource ids in the order enter, exit, popEnter, popExit. As an inner
     * class, each instance also keeps a reference to the Page that created it.
     */
    inner class Animation(
        val enter: Int,
        val exit: Int,
        val popEnter: Int,
        val popExit: Int
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * overlap is written after the picture list, so createFromParcel must read it only after it
     * has consumed the flag, the size and every WebPicture.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(id)
            writeString(type)
            writeString(kind)
            writeString(transition)
            writeString(showNavigationBar)
            // The same 1/0 presence flag as in NavigationList keeps a null album distinct from an
            // empty one.
            if (webPictureList != null) {
                writeInt(1)
                writeInt(webPictureList.size)
                webPictureList.forEach { item ->
                    item.writeToParcel(this, 0)
                }
            } else {
                writeInt(0)
            }
            writeString(overlap)
        }
    }

    companion object CREATOR : Parcelable.Creator<Page> {

        override fun createFromParcel(parcel: Parcel): Page {
            val id = parcel.readString()
            val type = parcel.readString()
            val kind = parcel.readString()
            val transition = parcel.readString()
            val showNavigationBar = parcel.readString()
            val webPictureList = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<WebPicture>(size).apply {
                    (0 until size).forEach { _ ->
                        add(WebPicture.createFromParcel(parcel))
                    }
                }
            } else null
            val overlap = parcel.readString()
            return Page(id, type, kind, transition, showNavigationBar, webPictureList, overlap)
        }

        override fun newArray(size: Int): Array<Page?> {
            return arrayOfNulls(size)
        }
    }
}
