/*
 * Holds one web album picture, read from the title, file and caption child elements and passed
 * between components as a Parcelable.
 */
package entries.mapping.datasource

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Element

data class WebPicture(
    @field:Element(name = "title") @param:Element(name = "title") val title: String?,
    @field:Element(name = "file") @param:Element(name = "file") val file: String?,
    @field:Element(name = "caption") @param:Element(name = "caption") val caption: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(title)
            writeString(file)
            writeString(caption)
        }
    }

    companion object CREATOR : Parcelable.Creator<WebPicture> {

        /**
         * Kotlin evaluates arguments left to right, so the three reads fill title, file and
         * caption in the order writeToParcel wrote them.
         */
        override fun createFromParcel(parcel: Parcel): WebPicture {
            return WebPicture(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<WebPicture?> {
            return arrayOfNulls(size)
        }
    }
}
