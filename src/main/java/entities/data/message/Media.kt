/*
 * Holds a media type, its content list and local sending state, and can be passed through Android
 * parcels. Each nullable field except localPath is written after an int flag, 1 when present and 0
 * when null. The Parcel constructor reads those flags and values back in the same order.
 */
package entities.data.message

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import entities.enums.StageMediaUploading

data class Media(@Expose val type: String = "",
                 @Expose var content: List<Content>? = listOf(),
                 var stage: StageMediaUploading? = null,
                 var localPath: String? = null,
                 var sendingProgress: Int? = null): Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt().takeIf { it != 0 }?.let {
                val size = parcel.readInt()
                ArrayList<Content>(size).apply {
                    repeat(size) { add(Content.CREATOR.createFromParcel(parcel) as Content) }
                }
            },
            parcel.readInt().takeIf { it != 0 }?.let { StageMediaUploading.valueOf(parcel.readString()!!) },
            parcel.readString(),
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        content?.let { list->
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            list.forEach {
                it.writeToParcel(parcel, 0)
            }
        }?: run {
            parcel.writeInt(0)
        }
        stage?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        }?: run {
            parcel.writeInt(0)
        }
        // localPath needs no flag because writeString already records a null value.
        parcel.writeString(localPath)
        sendingProgress?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        }?: run {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Media> {
        override fun createFromParcel(parcel: Parcel): Media {
            return Media(parcel)
        }

        override fun newArray(size: Int): Array<Media?> {
            return arrayOfNulls(size)
        }
    }
}
