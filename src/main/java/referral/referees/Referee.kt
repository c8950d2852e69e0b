/*
 * Holds one node of a referral tree, a referee with its Referrer data and an optional list of
 * nested referees, and lets the whole tree pass through a Parcel. writeToParcel and
 * CREATOR.createFromParcel walk the tree depth first, and each must handle the fields in exactly
 * the order the other uses.
 */
package referral.referees

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import referral.referrers.Referrer

data class Referee(
    @SerializedName("referee_visible_name")
    val name: String,
    val referee: Referrer,
    val referees: ArrayList<Referee>?
) : Parcelable {

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<Referee> = object: Parcelable.Creator<Referee> {
            override fun createFromParcel(src: Parcel): Referee {
                val name = src.readString()!!
                val referee = Referrer.CREATOR.createFromParcel(src)
                var referees: ArrayList<Referee>? = null

                // A flag int tells a null list (0) from a present one (1), so an empty list comes
                // back as empty rather than null; for example, one child without children is
                // written as 1, 1, then the child's name, its Referrer and 0.
                if (src.readInt() != 0) {
                    val size = src.readInt()

                    referees = ArrayList(size)

                    for (i in 0 until size) {
                        val ref = createFromParcel(src)

                        referees.add(ref)
                    }
                }

                return Referee(name, referee, referees)
            }

            override fun newArray(size: Int): Array<Referee?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.name)
        this.referee.writeToParcel(dest, 0)

        if (this.referees != null) {
            dest.writeInt(1)
            dest.writeInt(this.referees.size)

            for (item in this.referees) {
                item.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
    }

}
