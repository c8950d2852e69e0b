/*
 * Carries a cart's total and its item list from Gson JSON into a Parcelable form. The writer
 * stores the amount, then the item count, then each item. The reader needs that count first to
 * know how many items to rebuild.
 */
package shopping.cart.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class ShoppingCartDataApi(@SerializedName("Amount") val amount: Double,
                               @SerializedName("Items") val items: List<CartItemDataApi>
                               ) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(amount)
        parcel.writeInt(items.size)
        for (item in items) {
            item.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ShoppingCartDataApi> = object : Parcelable.Creator<ShoppingCartDataApi> {
            override fun createFromParcel(parcel: Parcel): ShoppingCartDataApi {
                val amount = parcel.readDouble()
                val count = parcel.readInt()
                val items = ArrayList<CartItemDataApi>(count)

                // Runs exactly count times, for example i = 3, 2, 1 for three items. Because i is
                // unused, items are still appended in the order they were written, and a count of
                // 0 gives an empty list.
                for (i in count downTo 1) {
                    items.add(CartItemDataApi.CREATOR.createFromParcel(parcel))
                }

                return ShoppingCartDataApi(amount, items)
            }
            override fun newArray(size: Int): Array<ShoppingCartDataApi?> {
                return arrayOfNulls(size)
            }
        }
    }
}
