/*
 * Holds one point record as Gson reads it from JSON, and passes it between Android components
 * through a hand-written Parcelable implementation. Field-level SerializedName annotations on the
 * constructor parameters map JSON keys such as icon_url onto the Kotlin properties. writeToParcel
 * and the companion CREATOR must stay in lockstep: the reader takes values in exactly the order
 * the writer emits them. Each nullable object, float, boolean or interval list is preceded by an
 * int flag. Equality and hashing use only five identifying fields, and getXPointDetails re-maps
 * the record into XPointDetails by a JSON round trip.
 */
package consulting.models

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import entities.data.applications.BusinessContact
import entities.data.applications.DateIntervals
import entities.data.applications.EventListDetails
import entities.data.applications.RatingBreakdown
import entities.data.applications.XSite
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Objects
import zenrolor.models.XPointAddress
import zenrolor.models.XPointDetails
import zenrolor.models.XPointMeta

/**
 * Where a SerializedName lists an alternate, Gson accepts either key when reading, for example
 * title or Title, but always writes the value name; properties without the annotation, such as lat
 * and lon, use their Kotlin name as the JSON key.
 */
data class XPointConsult(
    var id: String,
    @field:SerializedName(value="title", alternate = ["Title"])
    var title: String,
    @field:SerializedName(value="description", alternate = ["Description"])
    var description: String,
    @field:SerializedName("Tagline")
    var tagLine: String?,
    @field:SerializedName("upvotesCount")
    val upVotesCount: Int,
    @field:SerializedName("UserId")
    val userId: String?,
    val ratingBreakdown: RatingBreakdown? = null,
    val ratingPercentage: Float?,
    @field:SerializedName("icon_url")
    var iconUrl: String?,
    @field:SerializedName("cover_url")
    var coverUrl: String?,
    val username: String?,
    val screens: List<String>,
    val contacts: List<BusinessContact>,
    @field:SerializedName("businesstype")
    var businessType: String,
    var lat: Double,
    var lon: Double,
    val address: String,
    @field:SerializedName("xsite_setting")
    var xSite: XSite?,
    @field:SerializedName("meta")
    var xPointMeta: XPointMeta?,
    @field:SerializedName("address_parts")
    var addressParts: XPointAddress?,
    @field:SerializedName("website_link")
    var webLink: String?,
    var email: String?,
    var phone: String?,
    @field:SerializedName("facebook_link")
    var facebook: String?,
    @field:SerializedName("open_intervals_local")
    var localIntervals: ArrayList<DateIntervals?>?,
    @field:SerializedName("open_intervals_utc")
    var utcIntervals: ArrayList<DateIntervals?>?,
    @field:SerializedName("parentid")
    val parentId: String?,
    @field:SerializedName("pastevents")
    val pastEvents: EventListDetails?,
    @field:SerializedName("upcomingevents")
    val upcomingEvents: EventListDetails?,
    @field:SerializedName("currentevents")
    val currentEvents: EventListDetails?,
    @field:SerializedName("updatedon")
    var updatedon: String?,
    val isclaimable: Boolean?,
    var subtype: String?,
    var parentType: String?,
    var parentTitle: String?,
    @field:SerializedName("is_featured")
    var isHotPoint: Boolean?,
    var admission: String?,
    val consultant: String?,
    @field:SerializedName("apk_url")
    val apkUrl: String?,
    @field:SerializedName("android_bundle")
    var androidBundle: String?,
    @field:SerializedName("ios_link")
    var iosLink: String?,
    @field:SerializedName("ios_bundle")
    var iosBundle: String?,
    @field:SerializedName("amazon_link")
    var amazonLink: String?,
    @field:SerializedName("playmarket_link")
    var playMarketLink: String?,
    var xType: String?
): Parcelable{
    // Two records are equal when id, title, tagLine, businessType and isHotPoint match;
    // description, coordinates, lists and every other property are ignored, so records differing
    // only there compare equal.
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is XPointConsult -> false
            else -> other.run {
                // Inside run, bare names refer to other, so the qualified this@XPointConsult names
                // the receiver being compared.
                this@XPointConsult.id == id
                        && this@XPointConsult.title == title
                        && this@XPointConsult.tagLine == tagLine
                        && this@XPointConsult.businessType == businessType
                        && this@XPointConsult.isHotPoint == isHotPoint
            }
        }
    }

    // Hashes the same five fields that equals compares, so equal records get equal hash codes;
    // Objects.hash accepts the nullable tagLine and isHotPoint.
    override fun hashCode(): Int {
        return Objects.hash(
            id,
            title,
            tagLine,
            businessType,
            isHotPoint
        )
    }

    // Requires updatedon to be non-null, otherwise the !! throws, and a string that does not match
    // the pattern, such as one missing the seconds, makes parse throw ParseException. The pattern
    // has no zone field, so the text is read in the formatter's default time zone, and any text
    // after the seconds is not checked.
    fun getUpdatedOn() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).parse(updatedon!!)

    // Converts by serializing to JSON and reading the result back as XPointDetails
    fun getXPointDetails(): XPointDetails{
        // Serializing with the XPointConsult type token writes keys under their SerializedName
        // values, so XPointDetails must declare the same JSON names for values to carry over; keys
        // it lacks are dropped.
        val type = object : TypeToken<XPointConsult>() {}.type
        val json = GsonBuilder().create().toJson(this, type)
        val typeToken = object : TypeToken<XPointDetails>() {}.type
        // Each call builds fresh Gson instances and returns a new object, so changes to the result
        // do not reach this record.
        return GsonBuilder().create().fromJson(json, typeToken)
    }

    // The companion is named CREATOR so the Parcel machinery finds it as this class's creator.
    companion object CREATOR: Parcelable.Creator<XPointConsult> {
        /**
         * Reads values in the exact order writeToParcel writes them. The id, title, description,
         * businessType and address slots use !!, so a null in any of them throws instead of
         * building the object. Each flagged slot reads its value only when the flag int is
         * nonzero.
         */
        override fun createFromParcel(parcel: Parcel) = XPointConsult(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcelableCreator<RatingBreakdown>().createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) parcel.readFloat() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList()!!,
            mutableListOf<BusinessContact>().apply {
                // The count written before the contacts tells how many BusinessContact entries to
                // read; a count of zero gives an empty list.
                repeat(parcel.readInt()) {
                    add(BusinessContact.createFromParcel(parcel))
                }
            },
            parcel.readString()!!,
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString()!!,
            if (parcel.readInt() != 0) XSite.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) XPointMeta.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) XPointAddress.CREATOR.createFromParcel(parcel) else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) {
                // Interval lists use two levels of flags: one for the whole list, then one before
                // each element, so null elements survive the round trip.
                parcel.readInt().let { count ->
                    ArrayList<DateIntervals?>(count).apply {
                        repeat(count) {
                            add(
                                if (parcel.readInt() != 0) DateIntervals.createFromParcel(
                                    parcel
                                ) else null
                            )
                        }
                    }
                }
            } else null,
            if (parcel.readInt() != 0) {
                parcel.readInt().let { count ->
                    ArrayList<DateIntervals?>(count).apply {
                        repeat(count) {
                            add(
                                if (parcel.readInt() != 0) DateIntervals.createFromParcel(
                                    parcel
                                ) else null
                            )
                        }
                    }
                }
            } else null,
            parcel.readString(),
            if (parcel.readInt() != 0) EventListDetails.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) EventListDetails.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) EventListDetails.createFromParcel(parcel) else null,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        /**
         * Used by Parcel when reading arrays of this type; every slot starts as null.
         */
        override fun newArray(size: Int) = arrayOfNulls<XPointConsult>(size)
    }

    // The parcel holds no names, only a sequence of values, so any field added, removed or
    // reordered here must change createFromParcel in the same way.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(tagLine)
        parcel.writeInt(upVotesCount)
        parcel.writeString(userId)
        // Presence flag: 1 followed by the object's own data, or 0 alone, matching the readInt
        // check on the reading side.
        parcel.writeInt(if (ratingBreakdown != null) 1 else 0)
        ratingBreakdown?.writeToParcel(parcel, 0)
        // The flag keeps a null percentage distinct from 0.0f, which a bare float could not
        // express.
        parcel.writeInt(if (ratingPercentage != null) 1 else 0)
        ratingPercentage?.let { parcel.writeFloat(it) }
        parcel.writeString(iconUrl)
        parcel.writeString(coverUrl)
        parcel.writeString(username)
        // writeStringList records the list length before its items, and createStringArrayList
        // reads them back into an ArrayList.
        parcel.writeStringList(screens)
        // Writes the size first so the reader knows how many contacts follow; each contact then
        // writes itself with flags 0.
        parcel.writeInt(contacts.size)
        contacts.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeString(businessType)
        parcel.writeDouble(lat)
        parcel.writeDouble(lon)
        parcel.writeString(address)
        parcel.writeInt(if (xSite != null) 1 else 0)
        xSite?.writeToParcel(parcel, 0)
        parcel.writeInt(if (xPointMeta != null) 1 else 0)
        xPointMeta?.writeToParcel(parcel, 0)
        parcel.writeInt(if (addressParts != null) 1 else 0)
        addressParts?.writeToParcel(parcel, 0)
        parcel.writeString(webLink)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeString(facebook)
        // For localIntervals = [a, null] this writes 1, 2, then 1 followed by a's data, then 0; a
        // null list writes only 0.
        if (localIntervals != null){
            parcel.writeInt(1)
            parcel.writeInt(localIntervals!!.size)
            localIntervals!!.forEach {
                parcel.writeInt(if(it != null) 1 else 0)
                it?.writeToParcel(parcel, 0)
            }
        }else parcel.writeInt(0)
        // Written after localIntervals with the same layout, matching the order of the two
        // interval reads in createFromParcel.
        if (utcIntervals != null){
            parcel.writeInt(1)
            parcel.writeInt(utcIntervals!!.size)
            utcIntervals!!.forEach {
                parcel.writeInt(if (it != null) 1 else 0)
                it?.writeToParcel(parcel, 0)
            }
        }else parcel.writeInt(0)
        parcel.writeString(parentId)
        // The three event lists are written as past, upcoming, current, the same order the
        // constructor expects them.
        parcel.writeInt(if(pastEvents != null) 1 else 0)
        pastEvents?.writeToParcel(parcel, 0)
        parcel.writeInt(if(upcomingEvents != null) 1 else 0)
        upcomingEvents?.writeToParcel(parcel, 0)
        parcel.writeInt(if(currentEvents != null) 1 else 0)
        currentEvents?.writeToParcel(parcel, 0)
        parcel.writeString(updatedon)
        // A nullable Boolean takes up to two ints: true writes 1, 1; false writes 1, 0; null
        // writes a single 0.
        parcel.writeInt(if(isclaimable != null) 1 else 0)
        isclaimable?.let { parcel.writeInt(if(it) 1 else 0) }
        parcel.writeString(subtype)
        parcel.writeString(parentType)
        parcel.writeString(parentTitle)
        parcel.writeInt(if(isHotPoint != null) 1 else 0)
        isHotPoint?.let { parcel.writeInt(if (it) 1 else 0) }
        parcel.writeString(admission)
        parcel.writeString(consultant)
        parcel.writeString(apkUrl)
        parcel.writeString(androidBundle)
        parcel.writeString(iosLink)
        parcel.writeString(iosBundle)
        parcel.writeString(amazonLink)
        parcel.writeString(playMarketLink)
        parcel.writeString(xType)
    }

    // Returns 0, the standard Parcelable value meaning no special contents such as file
    // descriptors.
    override fun describeContents(): Int {
        return 0
    }
}
