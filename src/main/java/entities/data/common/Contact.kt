/*
 * Holds a contact as Gson reads it from JSON, with lowercase keys for the name, display name and
 * update time, and passes it between Android components as a Parcelable. The updated property
 * turns the timestamp text into epoch milliseconds and reports 0 when it cannot. The parcel
 * constructor and writeToParcel share one hand-written layout, so adding or reordering a field
 * means changing both in the same order.
 */
package entities.data.common

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

data class Contact(
  var id: String = UUID.randomUUID().toString(),
  @SerializedName("contactname") var contactName: String = "",
  @SerializedName("displayname") var displayName: String = "",
  @SerializedName("updatedon") var updatedOn: String? = null,
  var favorite: Boolean = false,
  var deleted: Boolean = false,
  var known: Boolean = false,
  var invited: Boolean = false,
  var pendingRequest: Boolean = false,
  var user: User? = null,
) : Parcelable {

  val updated: Long
    get() =
      try {
        // A null or empty updatedOn skips parsing and falls through to 0. Otherwise the text is
        // read as UTC, with any T separator replaced by a space so ISO-style values also match the
        // pattern.
        updatedOn?.takeIf(String::isNotEmpty)?.let {
          SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).apply {
              timeZone = TimeZone.getTimeZone("UTC")
          }.run {
              Calendar.getInstance().apply {
                  time = parse(it.replace("T", " ")) ?: Date(0)
              }.timeInMillis
          }
        } ?: 0
      } catch (exception: Exception) {
        // A parse failure throws, so malformed text gives the same 0 as a missing value.
        0
      }

  override fun toString(): String {
    val sb = StringBuilder()

    sb.append("id = $id")
      .append("\n")
      .append(
        "name = $contactName"
      )
      .append("\n")
    sb.append("updated on = $updatedOn").append("\n")
    sb.append("favourite = $favorite")
      .append("\n")
    sb.append("deleted = $deleted")
      .append("\n")
    sb.append("known = $known").append("\n")
    sb.append("invited = $invited").append("\n")
    sb.append("user id: ${user?.id}").append("\n")

    return sb.toString()
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them. The three strings are
   * asserted non-null because they are always written from non-null properties.
   */
  constructor(parcel: Parcel) : this(
    id = parcel.readString()!!,
    contactName = parcel.readString()!!,
    displayName = parcel.readString()!!,
    updatedOn = parcel.readString(),
    favorite = parcel.readInt() != 0,
    deleted = parcel.readInt() != 0,
    known = parcel.readInt() != 0,
    invited = parcel.readInt() != 0,
    pendingRequest = parcel.readInt() != 0,
    user = if (parcel.readInt() != 0) User.CREATOR.createFromParcel(parcel) else null
  )

  override fun describeContents(): Int = 0

  override fun writeToParcel(
    parcel: Parcel,
    flags: Int
  ) {
    parcel.writeString(id)
    parcel.writeString(contactName)
    parcel.writeString(displayName)
    parcel.writeString(updatedOn)
    parcel.writeInt(if (favorite) 1 else 0)
    parcel.writeInt(if (deleted) 1 else 0)
    parcel.writeInt(if (known) 1 else 0)
    parcel.writeInt(if (invited) 1 else 0)
    parcel.writeInt(if (pendingRequest) 1 else 0)
    // A 1 or 0 flag comes before the optional user so the reading constructor knows whether User
    // data follows.
    if (user != null) {
      parcel.writeInt(1)
      user!!.writeToParcel(parcel, 0)
    } else {
      parcel.writeInt(0)
    }
  }

  companion object CREATOR : Parcelable.Creator<Contact> {
    override fun createFromParcel(parcel: Parcel): Contact {
      return Contact(parcel)
    }

    override fun newArray(size: Int): Array<Contact?> {
      return arrayOfNulls(size)
    }
  }
}
