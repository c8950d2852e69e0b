/*
 * Holds one map entry, filled by Gson through the field-level SerializedName keys (description
 * also accepts "Description"), and carries location, business, contact, event, rating, account and
 * xsites data. It is moved between Android components as a Parcelable by hand: writeToParcel
 * writes values in a fixed sequence and CREATOR.createFromParcel reads them back in that same
 * sequence. Each nullable object, and the nullable Float and Boolean, is preceded by an int flag,
 * 1 when present and 0 when null. lastUpdateDate turns geoPosUpdatedOn into display text through
 * the private updated getter.
 */
package eltavex.models

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateFormat
import com.google.gson.annotations.SerializedName
import entities.data.applications.EventListDetails
import entities.data.applications.RatingBreakdown
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import zenrolor.models.XPointAddress
import zenrolor.models.XSites

/**
 * The primary constructor's parameter order is the argument order used by createFromParcel, so
 * adding, removing or reordering a field means changing this list, writeToParcel and
 * createFromParcel together.
 */
data class MeOnMapM(
    var id: String,
    @field:SerializedName("UserId") val userId: String?,
    @field:SerializedName(
        value = "description",
        alternate = ["Description"]
    ) var description: String?,
    @field:SerializedName("pricerange") var priceRange: String,
    @field:SerializedName("website_link") var webLink: String?,
    @field:SerializedName("facebook_link") var facebookLink: String?,
    @field:SerializedName("ratingPercentage") var ratingPercentage: Float?,
    @field:SerializedName("is_featured") var isFeatured: Boolean?,
    @field:SerializedName("addedon") var addedon: String?,
    @field:SerializedName("updatedon") var updatedon: String?,
    @field:SerializedName("geo_pos_updatedon") var geoPosUpdatedOn: String?,
    @field:SerializedName("address") var address: String?,
    @field:SerializedName("address_parts") var addressParts: XPointAddress?,
    var lat: Double,
    var lon: Double,
    @field:SerializedName("businesstype") var businessType: String,
    var subtype: String?,
    var email: String?,
    var phone: String?,
    @field:SerializedName("maprank") var mapRank: Int,
    @field:SerializedName("username") var username: String,
    var screens: List<String>,
    @field:SerializedName("timezonenameiata") var timeZoneNameIata: String,
    @field:SerializedName("pastevents") val pastEvents: EventListDetails?,
    @field:SerializedName("upcomingevents") val upcomingEvents: EventListDetails?,
    @field:SerializedName("currentevents") val currentevents: EventListDetails?,
    val ratingBreakdown: RatingBreakdown? = null,
    var account: MeOnMapAccountM? = null,
    var xsites: XSites? = null,
    @field:SerializedName("isdynamiclocation") var isDynamic: Boolean = true
) : Parcelable {

    // videoUrl and coverImageUrl are declared outside the primary constructor, so the data class's
    // equals, hashCode, copy and toString do not include them.
    @SerializedName("video_url")
    var videoUrl: String? = null

    @SerializedName("cover_image_url")
    var coverImageUrl: String? = null

    // Evaluates to an empty string when account is null or has no name.
    val name: String
        get() = account?.name ?: ""

    // Formats the parsed instant in the device's default time zone, for example "Mar 05, 2021,
    // 14:30" in 24-hour mode or "Mar 05, 2021, 02:30 PM" otherwise.
    fun lastUpdateDate(is24HourFormat: Boolean): CharSequence {
        return DateFormat.format(if (is24HourFormat)
            "MMM dd, yyyy, HH:mm" else "MMM dd, yyyy, hh:mm a", updated).toString()
    }

    // Parses the UTC position timestamp; falls back to the current time when missing or unparsable
    private val updated: Date get() {

        // Example: "2021-03-05T14:30:00" becomes "2021-03-05 14:30:00" and is read as 14:30 UTC.
        // Null or empty text gives the current time, and a parse exception also gives the current
        // time. The Calendar step only copies the parsed instant. The null check maps a null parse
        // result to epoch 0.
        val date: Date = try {
            val datePattern = "yyyy-MM-dd HH:mm:ss"
            // A new formatter is built on each access, so no SimpleDateFormat instance is shared
            // between threads. Locale.ROOT keeps month and digit parsing independent of the device
            // language.
            val format = SimpleDateFormat(datePattern, Locale.ROOT)
            format.timeZone = TimeZone.getTimeZone("UTC")
            val calendar = Calendar.getInstance()
            val time = geoPosUpdatedOn
            if (time != null && time.isNotEmpty()) {
                var date = format.parse(time.replace("T", " "))
                if (date == null) {
                    date = Date(0L)
                }
                calendar.time = date
                Date(calendar.timeInMillis)
            } else {
                Date()
            }
        } catch (e: Exception) {
            Date()
        }

        return date
    }

    // Every write here has a matching read at the same position in createFromParcel. A change in
    // one place without the other shifts every later value.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(userId)
        parcel.writeString(description)
        parcel.writeString(priceRange)
        parcel.writeString(webLink)
        parcel.writeString(facebookLink)
        // Example: 4.5f is written as int 1 then float 4.5, and null is written as a single int 0.
        if (ratingPercentage != null) {
            parcel.writeInt(1)
            parcel.writeFloat(ratingPercentage!!)
        } else {
            parcel.writeInt(0)
        }
        // The Boolean takes two ints: true is 1,1, false is 1,0, and null is a single 0.
        if (isFeatured != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isFeatured!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(addedon)
        parcel.writeString(updatedon)
        parcel.writeString(geoPosUpdatedOn)
        parcel.writeString(address)
        // Each nested object writes its own fields directly after its flag and is passed flags 0.
        if (addressParts != null) {
            parcel.writeInt(1)
            addressParts!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeDouble(lat)
        parcel.writeDouble(lon)
        parcel.writeString(businessType)
        parcel.writeString(subtype)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeInt(mapRank)
        parcel.writeString(username)
        // screens is read back with createStringArrayList followed by !!, so it is always non-null
        // after unparceling.
        parcel.writeStringList(screens)
        parcel.writeString(timeZoneNameIata)
        if (pastEvents != null) {
            parcel.writeInt(1)
            pastEvents.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (upcomingEvents != null) {
            parcel.writeInt(1)
            upcomingEvents.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (currentevents != null) {
            parcel.writeInt(1)
            currentevents.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (ratingBreakdown != null) {
            parcel.writeInt(1)
            ratingBreakdown.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (account != null) {
            parcel.writeInt(1)
            account!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (xsites != null) {
            parcel.writeInt(1)
            xsites!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // The non-null Boolean isDynamic is stored as int 1 or 0 with no presence flag.
        parcel.writeInt(if (isDynamic) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    // A companion object named CREATOR is exposed as the static CREATOR field that Android looks
    // up when it recreates Parcelable objects.
    companion object CREATOR : Parcelable.Creator<MeOnMapM> {
        override fun createFromParcel(parcel: Parcel): MeOnMapM {
            // Arguments are positional and must follow the write order. The !! reads for id,
            // priceRange, businessType, username, screens and timeZoneNameIata throw if a null was
            // written for them.
            return MeOnMapM(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readFloat() else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) XPointAddress.CREATOR.createFromParcel(parcel) else null,
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                parcel.readString()!!,
                if (parcel.readInt() != 0) EventListDetails.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) EventListDetails.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) EventListDetails.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) parcelableCreator<RatingBreakdown>().createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) MeOnMapAccountM.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) XSites.CREATOR.createFromParcel(parcel) else null,
                parcel.readInt() != 0
            )
        }

        /**
         * Returns an array of the requested size with every slot set to null, for the platform to
         * fill.
         */
        override fun newArray(size: Int): Array<MeOnMapM?> {
            return arrayOfNulls(size)
        }
    }
}
