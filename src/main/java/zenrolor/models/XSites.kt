/*
 * Pairs a list of site URLs with an optional list of XSiteData entries for passing through
 * Parcels.
 */
package zenrolor.models

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

data class XSites(val urls:List<String>?,
                  val data:List<XSiteData>?):Parcelable{
    constructor(parcel: Parcel) : this(
            parcel.createStringArrayList(),
            parcel.readInt().let {
                if (it != 0) {
                    var size = parcel.readInt()
                    val dataFromParcel = ArrayList<XSiteData>(size)
                    while (size != 0) {
                        dataFromParcel.add(XSiteData.CREATOR.createFromParcel(parcel))
                        size--
                    }
                    dataFromParcel
                } else {
                    null
                }
            }
    );

    override fun writeToParcel(parcel: Parcel, flags:Int) {
        parcel.writeStringList(urls);
        if(data != null){
            parcel.writeInt(1)
            // For two entries this writes 1 and 2, then the three strings of each entry in list
            // order.
            parcel.writeInt(data.size)

            data.forEach {
                it.writeToParcel(parcel, 0)
            }
        }else{
            parcel.writeInt(0);
        }

    }

    /**
     * Equality and hashCode look only at urls, so instances with equal urls but different data are
     * equal. When this instance's urls is null, equals returns false.
     */
    override fun equals(other:Any?):Boolean {
        if (other !is XSites){
            return false;
        }
        return this.urls?.equals(other.urls) ?:false
    }

    override fun hashCode(): Int {
        return urls?.hashCode() ?: 0
    }

    override fun describeContents(): Int {
        return 0;
    }

    companion object CREATOR : Parcelable.Creator<XSites> {
        override fun createFromParcel(parcel: Parcel): XSites {
            return XSites(parcel)
        }

        override fun newArray(size: Int): Array<XSites?> {
            return arrayOfNulls(size)
        }
    }
}
