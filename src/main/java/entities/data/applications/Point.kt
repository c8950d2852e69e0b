/*
 * Represents a typed map point that wraps an XPoint, with an optional event, an optional post and
 * an optional highlight value. It flattens itself into a Parcel for passing between Android
 * components, so the Parcel constructor and writeToParcel must keep the same field order.
 */
package entities.data.applications

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable

import entities.data.map.XPoint

data class Point(
    val type: String,
    val xpoint: XPoint,
    val evt: EventDetailsCorrect?,
    val post: PointPost?,
    var highlighted: Int? = null
) : Parcelable {

    /**
     * type and xpoint are read without a presence flag, so both must always have been written.
     * Each optional field is preceded by a 1 or 0 int, and only a 1 is followed by its data.
     */
    private constructor(source: Parcel) : this(
        source.readString()!!,
        XPoint.CREATOR.createFromParcel(source),
        if (0 != source.readInt()) EventDetailsCorrect.CREATOR.createFromParcel(source)
        else null,
        if (0 != source.readInt()) parcelableCreator<PointPost>().createFromParcel(source)
        else null,
        if (0 != source.readInt()) source.readInt()
        else null
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        xpoint.writeToParcel(parcel, 0)
        if (evt != null) {
            parcel.writeInt(1)
            evt.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (post != null) {
            parcel.writeInt(1)
            post.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (highlighted != null) {
            parcel.writeInt(1)
            parcel.writeInt(highlighted!!)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Point> = object : Parcelable.Creator<Point> {
            override fun createFromParcel(source: Parcel) = Point(source)
            override fun newArray(size: Int): Array<Point?> = arrayOfNulls(size)
        }
    }
}
