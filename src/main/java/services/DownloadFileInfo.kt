package services

import android.os.Parcel
import android.os.Parcelable

/**
 * A media file of a chat message to download: the message it belongs to, the message database
 * (the chat) it is stored in, where to fetch it from and whether the chat is private.
 * The download twin of chat.UploadFileInfo.
 */
data class DownloadFileInfo(
  val messageId: String,
  val dataBase: String,
  val downloadUrl: String,
  val isPrivateChat: Boolean
) : Parcelable {

  companion object CREATOR : Parcelable.Creator<DownloadFileInfo> {
    override fun createFromParcel(parcel: Parcel): DownloadFileInfo {
      // Fields are read in exactly the order writeToParcel writes them.
      return DownloadFileInfo(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0
      )
    }

    override fun newArray(size: Int): Array<DownloadFileInfo?> {
      return arrayOfNulls(size)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(messageId)
    parcel.writeString(dataBase)
    parcel.writeString(downloadUrl)
    parcel.writeInt(if (isPrivateChat) 1 else 0) // 1 means true
  }
}
