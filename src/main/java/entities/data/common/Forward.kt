/*
 * A forward target with a display name, an optional logo URL and a private-chat flag, parcelled by
 * Parcelize.
 */
package entities.data.common

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Forward(
  val forwardTo: String,
  val displayName: String,
  val logoUrl: String?,
  val isPrivateChat: Boolean = false
) : Parcelable
