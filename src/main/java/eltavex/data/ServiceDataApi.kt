/*
 * Immutable service record that Gson fills from JSON via the SerializedName keys and that can be
 * passed between Android components as a Parcelable.
 */
package eltavex.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ServiceDataApi(
        @SerializedName("replid") val id: String,
        @SerializedName("ordinal") val ordinal: Int,
        @SerializedName("userid") val userId: String,
        @SerializedName("servicename") val serviceName: String,
        @SerializedName("servicedescription") val serviceDescription: String,
        @SerializedName("durationminutes") val durationMinutes: Int,
        @SerializedName("price") val price: Double
) : Parcelable
