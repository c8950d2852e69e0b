/*
 * Business contact record that Gson can map from JSON and that Android can pass between components
 * as a Parcel. The SerializedName annotations map lowercase and underscored JSON keys onto the
 * camelCase properties. writeToParcel flattens the nine fields in one fixed order, and
 * CREATOR.createFromParcel rebuilds them in that same order.
 */
package entities.data.applications

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BusinessContact(
    val id: String,
    @SerializedName("appid")
    val appId: String?,
    @SerializedName("userid")
    val userId: String?,
    @SerializedName("contact_username")
    var username: String,
    @SerializedName("roleid")
    var roleId: String?,
    @SerializedName("roleoverride")
    var roleOverride: String?,
    @SerializedName("addedon")
    val addedOn: String?,
    @SerializedName("updatedon")
    var updatedOn: String?,
    var deleted: Boolean
) : Parcelable
{
    // The write order here is the parcel format and must match the read order in createFromParcel;
    // the boolean is stored as an int, 1 for true and 0 for false.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(appId)
        dest.writeString(userId)
        dest.writeString(username)
        dest.writeString(roleId)
        dest.writeString(roleOverride)
        dest.writeString(addedOn)
        dest.writeString(updatedOn)
        dest.writeInt(if (deleted) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<BusinessContact>
    {
        override fun createFromParcel(parcel: Parcel): BusinessContact
        {
            // Reads back in write order. A null read for id or username throws
            // NullPointerException, and any nonzero int restores deleted as true.
            return BusinessContact(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<BusinessContact>(size)
    }
}
