/*
 * Pairs a user id with a code, with parcelling generated by Parcelize.
 */
package entities.data.common

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Invite(
  val userId: String,
  val code: String,
) : Parcelable
