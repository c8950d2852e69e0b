/*
 * Lists the ways a subscription item can be modified, each carrying the integer sent to the cart
 * API, and parcels a value by its constant name.
 */
package shopping.cart.enums

import android.os.Parcel
import android.os.Parcelable

enum class ModifyMode(val mode: Int) : Parcelable {
    ACTIVATE(0),
    REACTIVATE(1),
    DOWNGRADE(2),
    UPGRADE(3),
    PROLONG(4),

    ;

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) { dest.writeString(name) }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<ModifyMode> = object : Parcelable.Creator<ModifyMode> {
            // valueOf throws on a null or unknown name.
            override fun createFromParcel(source: Parcel) = ModifyMode.valueOf(source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<ModifyMode>(size)
        }
    }

}
