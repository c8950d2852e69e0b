/*
 * Moves a page of event results and its paging counters into and out of an Android Parcel.
 * writeToParcel writes each nullable field as a presence flag, 1 or 0, and writes the value after
 * it only when the flag is 1. createFromParcel in the companion reads the same fixed order back:
 * list, pagesize, pagenumber, totalcnt, totalpages, hasmoreitems. The two methods must change
 * together, since a reordered or missing flag shifts every later read. Each list item is written
 * and read by EventDetailsCorrect itself.
 */
package entities.data.applications

import android.os.Parcel
import android.os.Parcelable

/**
 * Event list model and methods.
 */
data class EventListDetails(
    val pageData: List<EventDetailsCorrect>?,
    val pagesize: Int?,
    val pagenumber: Int?,
    val totalcnt: Int?,
    val totalpages: Int?,
    val hasmoreitems: Boolean?
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<EventListDetails> {

        override fun createFromParcel(`in`: Parcel): EventListDetails {

            var nullableEventDetailsList: ArrayList<EventDetailsCorrect>? = null

            // A leading non-zero flag marks a present list, followed by its size and items
            if (`in`.readInt() != 0) {
                // (1..sizeList) runs sizeList times, so a size of 0 gives an empty range and an
                // empty, non-null list.
                val sizeList = `in`.readInt()
                nullableEventDetailsList =
                    ArrayList<EventDetailsCorrect>(sizeList).apply {
                        (1..sizeList)
                            .forEach { add(EventDetailsCorrect.CREATOR.createFromParcel(`in`)) }
                    }
            }

            // Each counter takes one int for a null and two for a value: a null pagesize writes
            // just 0, so this read returns null without consuming a second int.
            val nullablePagesize: Int? = if (`in`.readInt() != 0) {
                `in`.readInt()
            } else {
                null
            }
            val nullablePageNumber: Int? = if (`in`.readInt() != 0) {
                `in`.readInt()
            } else {
                null
            }
            val nullableTotalCount: Int? = if (`in`.readInt() != 0) {
                `in`.readInt()
            } else {
                null
            }
            val nullableTotalPages: Int? = if (`in`.readInt() != 0) {
                `in`.readInt()
            } else {
                null
            }

            // The Boolean also uses two ints when present: false is written as 1 then 0, and reads
            // back as false.
            val nullableHasMoreItems: Boolean? = if (`in`.readInt() != 0) {
                `in`.readInt() != 0
            } else {
                null
            }

            return EventListDetails(
                nullableEventDetailsList,
                nullablePagesize,
                nullablePageNumber,
                nullableTotalCount,
                nullableTotalPages,
                nullableHasMoreItems
            )
        }

        /**
         * Creator contract: returns an array of the requested length with every slot null.
         */
        override fun newArray(size: Int): Array<EventListDetails?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        if (pageData != null) {
            parcel.writeInt(1)
            parcel.writeInt(pageData.size)
            // Each item is written with flags 0, the value from describeContents(), not with the
            // flags this method received.
            pageData.forEach { it.writeToParcel(parcel, describeContents()) }
        } else  {
            parcel.writeInt(0)
        }

        // A count of 10 is written as 1 then 10, and createFromParcel reads the 1 as the flag
        // before taking 10.
        if (pagesize != null) {
            parcel.writeInt(1)
            parcel.writeInt(pagesize)
        } else {
            parcel.writeInt(0)
        }

        if (pagenumber != null) {
            parcel.writeInt(1)
            parcel.writeInt(pagenumber)
        } else {
            parcel.writeInt(0)
        }

        if (totalcnt != null) {
            parcel.writeInt(1)
            parcel.writeInt(totalcnt)
        } else {
            parcel.writeInt(0)
        }

        if (totalpages != null) {
            parcel.writeInt(1)
            parcel.writeInt(totalpages)
        } else {
            parcel.writeInt(0)
        }

        if (hasmoreitems != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (hasmoreitems) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }
}
