package events

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A Parcelable id and title pair that can be passed through Bundles.
 */
@Parcelize
data class EventAdditionalInfo(
    val id: String,
    val Title: String
) : Parcelable
