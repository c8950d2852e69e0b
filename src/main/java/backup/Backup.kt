/*
 * Parcelable record of one backup, passed between screens in bundles.
 */
package backup

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Backup(
    val lastModified: Long,
    val name: String
) : Parcelable
