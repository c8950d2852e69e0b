/*
 * Holds one point's details as Gson decodes them from JSON, and carries them between Android
 * components as a Parcelable. Gson fills the constructor properties from each @SerializedName key
 * or, where none is given, from the property name. writeToParcel flattens every property into a
 * Parcel in declaration order. The CREATOR companion reads the values back in exactly that order
 * to rebuild the object. Nested types such as photos, contacts, sites, intervals and event lists
 * write and read their own bytes in the middle of this stream, so the writer, the reader and every
 * nested writer and reader must stay in step.
 */
package zenrolor.models

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import entities.data.applications.BusinessContact
import entities.data.applications.DateIntervals
import entities.data.applications.EventListDetails
import entities.data.applications.RatingBreakdown
import entities.data.applications.XSite

/**
 * The alternate names on title and description let Gson accept either capitalisation of those
 * keys, while serialisation writes the lowercase key. ratingBreakdown and photos default to null,
 * so Kotlin callers may omit them.
 */
data class XPointDetails(
    var id:String,
    @SerializedName("title", alternate = ["Title"])
    var title:String,
    @SerializedName("description", alternate = ["Description"])
    var description:String,
    @SerializedName("Tagline")
    var tagLine:String?,
    @SerializedName("upvotesCount")
    val upVotesCount: Int?,
    @SerializedName("UserId")
    val userId: String?,
    val ratingBreakdown: RatingBreakdown? = null,
    val ratingPercentage: Float?,
    @SerializedName("icon_url")
    var iconUrl:String?,
    @SerializedName("cover_image_url")
    var coverUrl:String?,
    val username:String?,
    var screens:List<String>,
    @SerializedName("screens_idx")
    var screenIdx:List<Int>?,
    var photos : XPointPhotos? = null,
    var contacts:List<BusinessContact>,
    @SerializedName("businesstype")
    var businessType:String,
    var lat:Double,
    var lon:Double,
    var address:String?,
    @SerializedName("xsite_setting")
    var xSite:XSite?,
    @SerializedName("meta")
    var xPointMeta: XPointMeta?,
    @SerializedName("address_parts")
    var addressParts:XPointAddress?,
    @SerializedName("website_link")
    var webLink:String?,
    var email: String?,
    var phone:String?,
    @SerializedName("facebook_link")
    var facebook:String?,
    @SerializedName("open_intervals_local")
    var localIntervals:ArrayList<DateIntervals?>?,
    @SerializedName("open_intervals_utc")
    var utcIntervals:ArrayList<DateIntervals?>?,
    @SerializedName("parentid")
    val parentId: String?,
    @SerializedName("pastevents")
    val pastEvents: EventListDetails?,
    @SerializedName("upcomingevents")
    val upcomingEvents: EventListDetails?,
    @SerializedName("currentevents")
    val currentEvents: EventListDetails?,
    val isclaimable: Boolean?,
    @SerializedName("hasapp")
    var hasApp:Boolean?,
    var subtype: String?,
    var parentType: String?,
    var parentTitle: String?,
    @SerializedName("is_featured")
    var isHotPoint:Boolean?,
    var admission: String?,
    val consultant: String?,
    @SerializedName("apk_url")
    val apkUrl: String?,
    @SerializedName("android_bundle")
    var androidBundle:String?,
    @SerializedName("ios_link")
    var iosLink:String?,
    @SerializedName("ios_bundle")
    var iosBundle:String?,
    @SerializedName("amazon_link")
    var amazonLink:String?,
    @SerializedName("playmarket_link")
    var playMarketLink:String?,
    var keywords:String?,
    @SerializedName("xsites")
    var xSites:XSites?,
    @SerializedName("youtube_video_link")
    var youtubeLink:String?,
    @SerializedName("background_image_url")
    var backgroundUrl:String?,
    @SerializedName("xtype")
    var xType:String?,
    var theme:String?,
    @SerializedName("pickup_time")
    val pickupTime: String?,
    @SerializedName("delivery_location")
    val deliveryLocation: XPointDelivery?,
    @SerializedName("video_url")
    var videoUrl : String?
) : Parcelable {
    // Returns 0 to report no special contents, such as file descriptors, in the flattened data.
    override fun describeContents(): Int {
        return 0
    }

    // Nullable values are preceded by a 1/0 presence flag
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Strings go through writeString, which encodes null by itself, so nullable String
        // properties get no presence flag. Only the other nullable kinds get the extra int.
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(tagLine)
        // For 42 the stream gets 1 then 42, and for null just 0. The reader must therefore take
        // the flag before deciding whether a second int follows.
        if (upVotesCount !=null){
            parcel.writeInt(1)
            parcel.writeInt(upVotesCount)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(userId)
        // ratingBreakdown is a val, so the null check smart-casts it and the call needs no safe
        // operator. Like every nested write here, it is passed flags 0 whatever flags this method
        // received.
        if(ratingBreakdown != null){
            parcel.writeInt(1)
            ratingBreakdown.writeToParcel(parcel,0)
        }else{
            parcel.writeInt(0)
        }
        if (ratingPercentage !=null){
            parcel.writeInt(1)
            parcel.writeFloat(ratingPercentage)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(iconUrl)
        parcel.writeString(coverUrl)
        parcel.writeString(username)
        // screens is non-null, so it is written without a flag; writeStringList records the size
        // and then each string.
        parcel.writeStringList(screens)
        // screenIdx is a var, which cannot be smart-cast, hence the !! after the check. Example:
        // [2, 5] is written as 1, 2, 2, 5, that is flag, size, then each index.
        if (screenIdx !=null){
            parcel.writeInt(1)
            parcel.writeInt(screenIdx!!.size)
            screenIdx!!.forEach(action = {
                parcel.writeInt(it)
            })
        }else{
            parcel.writeInt(0)
        }
        // photos is a mutable property, so even after the null check the call goes through ?. to
        // satisfy the compiler.
        if (photos !=null){
            parcel.writeInt(1)
            photos?.writeToParcel(parcel = parcel,flags = 0)
        }else{
            parcel.writeInt(0)
        }
        // Contacts are written as a count followed by each contact, with no per-item flag, because
        // the list type admits no nulls. An empty list writes just 0.
        parcel.writeInt(contacts.size)
        contacts.forEach(action = { it.writeToParcel(parcel, 0) })
        parcel.writeString(businessType)
        // Coordinates are non-null Doubles, written raw with no flag, lat before lon.
        parcel.writeDouble(lat)
        parcel.writeDouble(lon)
        parcel.writeString(address)
        if (xSite !=null){
            parcel.writeInt(1)
            xSite?.writeToParcel(parcel = parcel,flags = 0)
        }else{
            parcel.writeInt(0)
        }
        if (xPointMeta !=null){
            parcel.writeInt(1)
            xPointMeta?.writeToParcel(parcel = parcel,flags = 0)
        }else{
            parcel.writeInt(0)
        }
        if (addressParts !=null){
            parcel.writeInt(1)
            addressParts?.writeToParcel(parcel = parcel,flags = 0)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(webLink)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeString(facebook)
        // Two flag levels are needed because both the list and its elements are nullable. Example:
        // [a, null] becomes 1, 2, 1, the bytes of a, then 0.
        if (localIntervals !=null){
            parcel.writeInt(1)
            parcel.writeInt(localIntervals!!.size)
            localIntervals!!.forEach(action = {
                if (it !=null) {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, 0)
                }else{
                    parcel.writeInt(0)
                }
            })
        }else{
            parcel.writeInt(0)
        }
        // Uses the same layout as localIntervals and must come right after it in the stream.
        if (utcIntervals!=null){
            parcel.writeInt(1)
            parcel.writeInt(utcIntervals!!.size)
            utcIntervals!!.forEach(action = {
                if (it !=null) {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, 0)
                }else{
                    parcel.writeInt(0)
                }
            })
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(parentId)
        if (pastEvents !=null){
            parcel.writeInt(1)
            pastEvents?.writeToParcel(parcel = parcel,flags = 0)
        }else{
            parcel.writeInt(0)
        }
        if (upcomingEvents !=null){
            parcel.writeInt(1)
            upcomingEvents?.writeToParcel(parcel = parcel,flags = 0)
        }else{
            parcel.writeInt(0)
        }
        if (currentEvents !=null){
            parcel.writeInt(1)
            currentEvents?.writeToParcel(parcel = parcel,flags = 0)
        }else{
            parcel.writeInt(0)
        }
        // Nullable booleans are tri-state: null writes 0, true writes 1 then 1, and false writes 1
        // then 0.
        if (isclaimable!=null){
            parcel.writeInt(1)
            parcel.writeInt(if (isclaimable) 1 else 0)
        }else{
            parcel.writeInt(0)
        }
        if (hasApp !=null){
            parcel.writeInt(1)
            parcel.writeInt(if (hasApp!!) 1 else 0)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(subtype)
        parcel.writeString(parentType)
        parcel.writeString(parentTitle)
        if (isHotPoint !=null){
            parcel.writeInt(1)
            parcel.writeInt(if (isHotPoint!!) 1 else 0)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(admission)
        parcel.writeString(consultant)
        parcel.writeString(apkUrl)
        parcel.writeString(androidBundle)
        parcel.writeString(iosLink)
        parcel.writeString(iosBundle)
        parcel.writeString(amazonLink)
        parcel.writeString(playMarketLink)
        parcel.writeString(keywords)
        if (xSites!=null){
            parcel.writeInt(1)
            xSites?.writeToParcel(parcel = parcel,flags = 0)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(youtubeLink)
        parcel.writeString(backgroundUrl)
        parcel.writeString(xType)
        parcel.writeString(theme)
        parcel.writeString(pickupTime)
        if (deliveryLocation !=null){
            parcel.writeInt(1)
            deliveryLocation?.writeToParcel(parcel = parcel,flags = 0)
        }else{
            parcel.writeInt(0)
        }
        // videoUrl is the last value written. Any new property has to be written here and read at
        // the same position in createFromParcel.
        parcel.writeString(videoUrl)
    }

    // Naming the companion CREATOR makes Kotlin emit a static CREATOR field on XPointDetails,
    // which the Android Parcelable machinery looks up to rebuild instances.
    companion object CREATOR : Parcelable.Creator<XPointDetails> {
        override fun createFromParcel(parcel: Parcel): XPointDetails {
            // Each read below must match the type and position of its write. One skipped or extra
            // read shifts every later value onto the wrong property.
            val id = parcel.readString()
            val title = parcel.readString()
            val description = parcel.readString()
            val tagLine = parcel.readString()
            // The flag is consumed first, and only a nonzero flag means an int value follows.
            val upVotesCount = if (parcel.readInt() != 0){
                parcel.readInt()
            }else{
                null
            }
            val userId = parcel.readString()
            val ratingBreakdown = if (parcel.readInt() !=0){
                // parcelableCreator obtains RatingBreakdown's Creator, mirroring
                // ratingBreakdown.writeToParcel on the write side.
                parcelableCreator<RatingBreakdown>().createFromParcel(parcel)
            }else{
                null
            }
            val ratingPercentage = if (parcel.readInt() !=0){
                parcel.readFloat()
            }else{
                null
            }
            val iconUrl = parcel.readString()
            val coverUrl = parcel.readString()
            val username = parcel.readString()
            // Reads the size and strings stored by writeStringList. The result type is nullable,
            // and it is asserted non-null when the object is built.
            val screens = parcel.createStringArrayList()
            val screenIdx = if(parcel.readInt() !=0){
                val size:Int = parcel.readInt()
                val screenIdx = ArrayList<Int>(size)
                // Counts down from size. With size 0 the loop body never runs and an empty list is
                // returned.
                var i = size
                while (i !=0 ){
                    screenIdx.add(parcel.readInt())
                    i--
                }
                screenIdx
            }else{
                null
            }
            val photos = if (parcel.readInt() !=0){
                XPointPhotos.createFromParcel(parcel)
            }else{
                null
            }
            // No presence flag precedes contacts, so the count is read straight away, matching the
            // unconditional write.
            var contactCount = parcel.readInt()
            var contacts = ArrayList<BusinessContact>(contactCount)
            while (contactCount != 0) {
                contacts.add(BusinessContact.createFromParcel(parcel))
                contactCount--
            }
            val businessType = parcel.readString()
            // Read in the order written, lat then lon, both as raw doubles.
            val lat = parcel.readDouble()
            val lon = parcel.readDouble()
            val address = parcel.readString()
            val xSite = if (parcel.readInt()!=0){
                XSite.createFromParcel(parcel)
            }else{
                null
            }
            val xPointMeta = if (parcel.readInt()!=0){
                XPointMeta.createFromParcel(parcel)
            }else{
                null
            }
            val addressParts = if (parcel.readInt()!=0){
                // The nested reader is reached through the type's CREATOR here, but it consumes
                // the bytes that addressParts.writeToParcel produced.
                XPointAddress.CREATOR.createFromParcel(parcel)
            }else{
                null
            }
            val webLink = parcel.readString()
            val email = parcel.readString()
            val phone = parcel.readString()
            val facebook = parcel.readString()
            val localIntervals = if (parcel.readInt() !=0){
                val size = parcel.readInt()
                var localIntervals = ArrayList<DateIntervals?>(size)
                var i = size
                while (i != 0) {
                    // Each element carries its own flag, so a 0 adds a null entry and the list
                    // length stays equal to the written size.
                    val intervals = if (parcel.readInt() != 0){
                        DateIntervals.createFromParcel(parcel)
                    }else{
                        null
                    }
                    localIntervals.add(intervals)
                    i--
                }
                localIntervals
            }else{
                null
            }
            val utcIntervals = if (parcel.readInt() !=0){
                val size = parcel.readInt()
                var utcIntervals = ArrayList<DateIntervals?>(size)
                var i = size
                while (i != 0) {
                    val intervals = if (parcel.readInt() != 0){
                        DateIntervals.createFromParcel(parcel)
                    }else{
                        null
                    }
                    utcIntervals.add(intervals)
                    i--
                }
                utcIntervals
            }else{
                null
            }
            val parentId = parcel.readString()
            val pastEvents = if (parcel.readInt() !=0){
                EventListDetails.createFromParcel(parcel)
            }else{
                null
            }
            val upcomingEvents = if (parcel.readInt() !=0){
                EventListDetails.createFromParcel(parcel)
            }else{
                null
            }
            val currentEvents = if (parcel.readInt() !=0){
                EventListDetails.createFromParcel(parcel)
            }else{
                null
            }
            // Decodes the tri-state encoding: a first int of 0 gives null, otherwise the next int
            // maps to true when nonzero.
            val isclaimable = if (parcel.readInt() !=0){
                parcel.readInt() != 0
            }else{
                null
            }
            val hasApp = if (parcel.readInt() !=0){
                parcel.readInt() != 0
            }else{
                null
            }
            val subtype = parcel.readString()
            val parentType = parcel.readString()
            val parentTitle = parcel.readString()
            // isHotPoint sits after the three parent strings, exactly as in writeToParcel.
            val isHotPoint = if (parcel.readInt()!=0){
                parcel.readInt() != 0
            }else{
                null
            }
            val admission = parcel.readString()
            val consultant = parcel.readString()
            val apkUrl = parcel.readString()
            val androidBundle = parcel.readString()
            val iosLink = parcel.readString()
            val iosBundle = parcel.readString()
            val amazonLink = parcel.readString()
            val playMarketLink = parcel.readString()
            val keywords = parcel.readString()
            val xSites = if (parcel.readInt()!=0){
                XSites.createFromParcel(parcel)
            }else{
                null
            }
            val youtubeLink = parcel.readString()
            val backgroundUrl = parcel.readString()
            val xType = parcel.readString()
            val theme = parcel.readString()
            val pickupTime = parcel.readString()
            val deliveryLocation = if (parcel.readInt()!=0){
                // deliveryLocation is read after pickupTime, matching its flagged write.
                XPointDelivery.CREATOR.createFromParcel(parcel)
            }else{
                null
            }
            // This final read pairs with the last write, videoUrl.
            val videoUrl =  parcel.readString()

            // id, title, description, screens and businessType are non-null properties, so !!
            // throws a NullPointerException if the parcel held null for any of them.
            return XPointDetails(
                id = id!!,
                title = title!!,
                description = description!!,
                tagLine = tagLine,
                upVotesCount = upVotesCount,
                userId= userId,
                ratingBreakdown = ratingBreakdown,
                ratingPercentage = ratingPercentage,
                iconUrl = iconUrl,
                coverUrl = coverUrl,
                username=username,
                screens=screens!!,
                screenIdx =screenIdx,
                photos =  photos,
                contacts=contacts,
                businessType=businessType!!,
                lat=lat,
                lon=lon,
                address =address,
                xSite = xSite,
                xPointMeta = xPointMeta,
                addressParts = addressParts,
                webLink= webLink,
                email=email,
                phone=phone,
                facebook=facebook,
                localIntervals= localIntervals,
                utcIntervals=utcIntervals,
                parentId=parentId,
                pastEvents = pastEvents,
                upcomingEvents = upcomingEvents,
                currentEvents = currentEvents,
                isclaimable = isclaimable,
                hasApp = hasApp,
                subtype = subtype,
                parentType = parentType,
                parentTitle = parentTitle,
                isHotPoint =  isHotPoint,
                admission=admission,
                consultant=consultant,
                apkUrl = apkUrl,
                androidBundle=androidBundle,
                iosLink=iosLink,
                iosBundle=iosBundle,
                amazonLink=amazonLink,
                playMarketLink=playMarketLink,
                keywords=keywords,
                xSites=xSites,
                youtubeLink=youtubeLink,
                backgroundUrl=backgroundUrl,
                xType=xType,
                theme=theme,
                pickupTime = pickupTime,
                deliveryLocation = deliveryLocation,
                videoUrl = videoUrl
            )
        }

        /**
         * Parcel calls this when it needs an array of this type; every slot starts as null until
         * filled.
         */
        override fun newArray(size: Int): Array<XPointDetails?> {
            return arrayOfNulls(size)
        }
    }


}
