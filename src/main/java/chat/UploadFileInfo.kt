/*
 * Carries one pending upload (image flag, media location, target, and optional image details and
 * message) across Parcel boundaries. writeToParcel and createFromParcel must handle fields in the
 * same order: flag, Uri, path, target, then each nullable nested object preceded by a 1/0 presence
 * int.
 */
package chat

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import entities.data.message.Message

data class UploadFileInfo(
  var isImage: Boolean,
  var mediaUri: Uri?,
  var mediaPath: String?,
  val targetInfo: TargetInformation,
  var imageInfo: ImageInfo?,
  var blankMessage: Message? = null
) : Parcelable {

  companion object CREATOR : Parcelable.Creator<UploadFileInfo> {
    override fun createFromParcel(parcel: Parcel): UploadFileInfo {
      // The read order mirrors writeToParcel, so reordering either side makes every later field
      // read the wrong bytes.
      return UploadFileInfo(
        parcel.readInt() != 0,
        parcel.readParcelable(UploadFileInfo::class.java.classLoader),
        parcel.readString(),
        TargetInformation.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() != 0) ImageInfo.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) {
          Message.CREATOR.createFromParcel(parcel)
        } else {
          null
        }
      )
    }

    override fun newArray(size: Int): Array<UploadFileInfo?> {
      return arrayOfNulls(size)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(if (isImage) 1 else 0)
    parcel.writeParcelable(mediaUri, flags)
    parcel.writeString(mediaPath)
    // targetInfo is non-null, so it is written without a presence marker.
    targetInfo.writeToParcel(parcel, 0)
    imageInfo?.let {
      parcel.writeInt(1) // 1 means true
      it.writeToParcel(parcel, 0)
    } ?: run {
      parcel.writeInt(0) // 0 means false
    }
    blankMessage?.let {
      parcel.writeInt(1) // 1 means true
      it.writeToParcel(parcel, 0)
    } ?: run {
      parcel.writeInt(0) // 0 means false
    }
  }
}
