package booking.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * One booking of a MeOnMap service, as the booking lists return it (lowercase JSON keys, like
 * ServiceDataApi).
 */
@Parcelize
data class BookingDataApi(
        @SerializedName("replid") val id: String,
        @SerializedName("serviceid") val serviceId: String,
        @SerializedName("providerid") val providerId: String?,
        @SerializedName("clientid") val clientId: String?,
        @SerializedName("starttime") val startTime: String?,
        @SerializedName("endtime") val endTime: String?
) : Parcelable
