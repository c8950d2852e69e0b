/*
 * Wraps a single nullable list of strings as a Parcelable. The list is written with
 * writeStringList and read back with createStringArrayList, which returns null when null was
 * written.
 */
package zenrolor.models

import android.os.Parcel
import android.os.Parcelable

data class XTest(val urls1:List<String>?): Parcelable{
    constructor(parcel: Parcel) : this(
            parcel.createStringArrayList()
    );

    override fun writeToParcel(parcel: Parcel, flags:Int) {
        parcel.writeStringList(urls1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<XTest> {
        override fun createFromParcel(parcel: Parcel): XTest {
            return XTest(parcel)
        }

        override fun newArray(size: Int): Array<XTest?> {
            return arrayOfNulls(size)
        }
    }
}
