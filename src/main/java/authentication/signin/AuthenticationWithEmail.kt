/*
 * Result of an email sign-in that Gson can fill from JSON, with the "authenticated" key mapped to
 * auth, and that can be passed through a Parcel. Each nullable Boolean or object is written as a
 * presence int, 1 or 0, followed by its value only when it is present. createFromParcel reads the
 * same sequence in the same order, so the two methods must change together.
 */
package authentication.signin

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import entities.data.auth.Authorization
import entities.data.auth.ErrorRegistration

data class AuthenticationWithEmail(
	val success: Boolean,
	val partialLogin: Boolean?,
	val newUser: Boolean?,
	val userId: String?,
	val error: ErrorRegistration?,
	
	@SerializedName("authenticated")
	val auth: Authorization?
) : Parcelable {
	
	override fun describeContents(): Int {
		return 0
	}
	
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(if (success) 1 else 0)
		// For example, partialLogin = false writes 1 then 0, while null writes only 0, so the
		// reader reads a second int only after a 1.
		if (partialLogin != null) {
			parcel.writeInt(1)
			parcel.writeInt(if (partialLogin) 1 else 0)
		} else {
			parcel.writeInt(0)
		}
		
		if (newUser != null) {
			parcel.writeInt(1)
			parcel.writeInt(if (newUser) 1 else 0)
		} else {
			parcel.writeInt(0)
		}
		
		parcel.writeString(userId)
		
		// The nested objects serialize themselves, and each must read back exactly what it wrote,
		// or every later field shifts.
		if (error != null) {
			parcel.writeInt(1)
			error.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
		
		if (auth != null) {
			parcel.writeInt(1)
			auth.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
	}
	
	companion object CREATOR : Parcelable.Creator<AuthenticationWithEmail> {
		
		override fun createFromParcel(parcel: Parcel): AuthenticationWithEmail {
			val success = parcel.readInt() != 0
			val partialLogin = if (parcel.readInt() != 0) parcel.readInt() != 0 else null
			val newUser = if (parcel.readInt() != 0) parcel.readInt() != 0 else null
			val userId = parcel.readString()
			val error = if (parcel.readInt() != 0) ErrorRegistration.createFromParcel(parcel) else null
			val auth = if (parcel.readInt() != 0) Authorization.createFromParcel(parcel) else null
			
			return AuthenticationWithEmail(
				success,
				partialLogin,
				newUser,
				userId,
				error,
				auth
			)
		}
		
		override fun newArray(size: Int): Array<AuthenticationWithEmail?> {
			return arrayOfNulls(size)
		}
	}
}
