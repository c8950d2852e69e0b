/*
 * Pairs a backup with its row title and description, and writes and reads all three through a
 * Parcel.
 */
package backup.selector

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable

import backup.Backup

data class BackupPresenter(val backup: Backup, val title: String, val description: String) : Parcelable {

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// Fields are written as backup, title, description, and createFromParcel must read them in
		// this same order.
		backup.writeToParcel(parcel, 0)
		parcel.writeString(title)
		parcel.writeString(description)
	}

	companion object CREATOR : Parcelable.Creator<BackupPresenter> {

		override fun createFromParcel(parcel: Parcel): BackupPresenter {
			return BackupPresenter(
				parcelableCreator<Backup>().createFromParcel(parcel),
				parcel.readString()!!,
				parcel.readString()!!
			)
		}

		override fun newArray(size: Int): Array<BackupPresenter?> {
			return arrayOfNulls(size)
		}
	}
}
