/*
 * Parcelable review count that Gson reads from the JSON key totalreviews; it is null when the key
 * is absent.
 */
package entities.data.applications

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RatingBreakdown(@SerializedName("totalreviews") val totalReviews: Int?) : Parcelable
