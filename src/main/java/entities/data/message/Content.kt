/*
 * Describes a media item's width, height, codec, duration and URL, plus an optional nested
 * MetadataContent, all Gson-exposed and mutable. Parceling puts a leading int flag before every
 * nullable number and before the nested object, while the two strings are written directly. The
 * Parcel constructor reads the same sequence back. videoSize turns the float dimensions into an
 * android.util.Size.
 */
package entities.data.message

import android.os.Parcel
import android.os.Parcelable
import android.util.Size

import com.google.gson.annotations.Expose

data class Content(
    @Expose
    var width: Float? = 0f,
    @Expose
    var height: Float? = 0f,
    @Expose
    var codec: String? = "",
    @Expose
    var duration: Long? = 0L,
    @Expose
    var url: String? = "",
    @Expose
    var metadata: MetadataContent? = null
) : Parcelable {
    /**
     * Field order here must match writeToParcel, and a zero flag restores null rather than the 0f
     * or 0L default.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0)
            parcel.readFloat()
        else null,
        if (parcel.readInt() != 0)
            parcel.readFloat()
        else null,
        parcel.readString(),
        if (parcel.readInt() != 0)
            parcel.readLong()
        else null,
        parcel.readString(),
        if (parcel.readInt() != 0)
            MetadataContent.CREATOR.createFromParcel(parcel)
        else null
    ) {
    }

    /**
     * toInt truncates both floats toward zero, so a width of 1280.9 and a height of 720.4 give
     * Size(1280, 720); a null in either field yields null.
     */
    fun videoSize(): Size? {
        if (width != null && height != null) {
            return Size(width!!.toInt(), height!!.toInt())
        } else {
            return null
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (width != null) {
            parcel.writeInt(1)
            parcel.writeFloat(width!!)
        } else {
            parcel.writeInt(0)
        }
        if (height != null) {
            parcel.writeInt(1)
            parcel.writeFloat(height!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(codec)
        if (duration != null) {
            parcel.writeInt(1)
            parcel.writeLong(duration!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(url)
        // The nested object writes its own fields right after the flag, and the constructor hands
        // them to MetadataContent.CREATOR to read back.
        if (metadata != null) {
            parcel.writeInt(1)
            metadata!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Content> {
        override fun createFromParcel(parcel: Parcel): Content {
            return Content(parcel)
        }

        override fun newArray(size: Int): Array<Content?> {
            return arrayOfNulls(size)
        }
    }
}
