package entities.data.auth

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Token reply of the identity server (password, refresh and code grants).
 */
data class Authorization(
	@SerializedName("access_token")
	val accessToken: String?,

	@SerializedName("refresh_token")
	val refreshToken: String?
) : Parcelable {

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * The read order in createFromParcel must match this write order.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(accessToken)
		parcel.writeString(refreshToken)
	}

	companion object CREATOR : Parcelable.Creator<Authorization> {

		override fun createFromParcel(parcel: Parcel): Authorization {
			val accessToken = parcel.readString()
			val refreshToken = parcel.readString()
			return Authorization(accessToken, refreshToken)
		}

		override fun newArray(size: Int): Array<Authorization?> {
			return arrayOfNulls(size)
		}
	}
}
