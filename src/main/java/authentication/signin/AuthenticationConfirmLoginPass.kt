/*
 * Result of confirming a login, holding a success flag, an optional error message and an optional
 * token, which can be passed through a Parcel. The flag is written as the int 1 or 0.
 * createFromParcel must read the three fields in the same order writeToParcel writes them.
 */
package authentication.signin

import android.os.Parcel
import android.os.Parcelable

data class AuthenticationConfirmLoginPass(
	val isSuccess: Boolean,
	val errorMessage: String?,
	val token: String?
) : Parcelable {
	
	override fun describeContents(): Int {
		return 0
	}
	
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(if (isSuccess) 1 else 0)
		parcel.writeString(errorMessage)
		parcel.writeString(token)
	}
	
	companion object CREATOR : Parcelable.Creator<AuthenticationConfirmLoginPass> {
		
		override fun createFromParcel(parcel: Parcel): AuthenticationConfirmLoginPass {
			val isSuccess = parcel.readInt() != 0
			val errorMessage = parcel.readString()
			val token = parcel.readString()
			
			return AuthenticationConfirmLoginPass(isSuccess, errorMessage, token)
		}
		
		override fun newArray(size: Int): Array<AuthenticationConfirmLoginPass?> {
			return arrayOfNulls(size)
		}
	}
}
