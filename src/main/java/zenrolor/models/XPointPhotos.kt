/*
 * Holds up to five optional images, which Gson reads from a JSON object keyed "0" to "4", and
 * passes them through Parcels. Each slot is stored as an int presence flag, followed by the
 * image's own string only when the flag is 1. The Parcel constructor reads the slots in the same
 * order, 0 to 4.
 */
package zenrolor.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class XPointPhotos(@SerializedName("0")var image0: XPointImage?,
                        @SerializedName("1")var image1: XPointImage?,
                         @SerializedName("2")var image2:XPointImage?,
                         @SerializedName("3")var image3: XPointImage?,
                         @SerializedName("4")var image4: XPointImage?): Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readInt().let {
            if(it != 0){
                XPointImage.CREATOR.createFromParcel(parcel)
            }else{
                null
            }
        },
        parcel.readInt().let {
            if(it != 0){
                XPointImage.CREATOR.createFromParcel(parcel)
            }else{
                null
            }
        },
        parcel.readInt().let {
            if(it != 0){
                XPointImage.CREATOR.createFromParcel(parcel)
            }else{
                null
            }
        },
        parcel.readInt().let {
            if(it != 0){
                XPointImage.CREATOR.createFromParcel(parcel)
            }else{
                null
            }
        },
        parcel.readInt().let {
            if(it != 0){
                XPointImage.CREATOR.createFromParcel(parcel)
            }else{
                null
            }
        }
    ) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writing 1 before a present image and 0 for a missing one keeps the stream aligned with
        // the constructor. For example, image0 null and image1 set writes 0, then 1 and image1's
        // URL.
        if(image0 != null){
            parcel.writeInt(1)
            // The incoming flags are not passed on, and 0 is used for each image.
            image0?.writeToParcel(parcel, 0)
        }else{
            parcel.writeInt(0)
        }

        if(image1 != null){
            parcel.writeInt(1)
            image1?.writeToParcel(parcel, 0)
        }else{
            parcel.writeInt(0)
        }

        if(image2 != null){
            parcel.writeInt(1)
            image2?.writeToParcel(parcel, 0)
        }else{
            parcel.writeInt(0)
        }

        if(image3 != null){
            parcel.writeInt(1)
            image3?.writeToParcel(parcel, 0)
        }else{
            parcel.writeInt(0)
        }

        if(image4 != null){
            parcel.writeInt(1)
            image4?.writeToParcel(parcel, 0)
        }else{
            parcel.writeInt(0)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<XPointPhotos> {
        override fun createFromParcel(parcel: Parcel): XPointPhotos {
            return XPointPhotos(parcel)
        }

        override fun newArray(size: Int): Array<XPointPhotos?> {
            return arrayOfNulls(size)
        }
    }

}
