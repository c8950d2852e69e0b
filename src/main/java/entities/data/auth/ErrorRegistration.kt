package entities.data.auth

import android.os.Parcel
import android.os.Parcelable

/**
 * Error of a registration or e-mail sign-in reply: a code (-2 means expired) and a reason to show.
 */
data class ErrorRegistration(
	val code: Int,
	val reason: String?
) : Parcelable {

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * The read order in createFromParcel must match this write order.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(code)
		parcel.writeString(reason)
	}

	companion object CREATOR : Parcelable.Creator<ErrorRegistration> {

		override fun createFromParcel(parcel: Parcel): ErrorRegistration {
			val code = parcel.readInt()
			val reason = parcel.readString()
			return ErrorRegistration(code, reason)
		}

		override fun newArray(size: Int): Array<ErrorRegistration?> {
			return arrayOfNulls(size)
		}
	}
}
