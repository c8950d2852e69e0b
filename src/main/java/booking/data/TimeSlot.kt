package booking.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * A free slot of a service on the requested day.
 */
@Parcelize
data class TimeSlot(
        @SerializedName("starttime") val startTime: String,
        @SerializedName("endtime") val endTime: String
) : Parcelable
