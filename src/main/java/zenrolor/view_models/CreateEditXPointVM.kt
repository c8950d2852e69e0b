/*
 * Holds the form state for creating or editing an XPoint across a multi-step wizard and turns it
 * into per-step request payloads. Screens write the observable LiveData fields and the plain vars,
 * which track local files, empty-image flags and configurator choices. getJsonForStep reads the
 * values current at call time and copies the subset belonging to the chosen StepType into a new
 * Gson JsonObject. getRequestBodyForStep wraps that object as an application/json OkHttp body, so
 * fields must be set before either call.
 */
package zenrolor.view_models

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import entities.data.applications.BusinessContact
import extensions.addPropertyIfNotEmpty
import okhttp3.MediaType
import okhttp3.RequestBody
import zenrolor.enums.BusinessRelation
import zenrolor.enums.StepType
import zenrolor.models.XPointPhotos
import zenrolor.models.XSites

class CreateEditXPointVM : ViewModel() {

    // === MAIN VIEW MODELS ===
    val id = MutableLiveData<String>()
    val businessType = MutableLiveData<String>()
    val subType = MutableLiveData<String>()
    /**
     * Plain string rather than LiveData; both the help request and incident steps send it, even
     * when it is empty.
     */
    var customType: String = ""
    val title = MutableLiveData<String>()
    val tagLine = MutableLiveData<String>()
    val description = MutableLiveData<String>()
    val iconUrl = MutableLiveData<String>()
    val coverUrl = MutableLiveData<String>()
    val videoCoverUrl = MutableLiveData<String>()
    val keywords = MutableLiveData<String>()
    val street = MutableLiveData<String>()
    val city = MutableLiveData<String>()
    val state = MutableLiveData<String>()
    val zip = MutableLiveData<String>()
    val country = MutableLiveData<String>()
    val lat = MutableLiveData<Double>()
    val lon = MutableLiveData<Double>()
    val latDest = MutableLiveData<Double>()
    val lonDest = MutableLiveData<Double>()
    val deliverDateTime = MutableLiveData<String>()
    val fullAddress = MutableLiveData<String>()
    val openingHours = MutableLiveData<String>()
    val phone = MutableLiveData<String>()
    val email = MutableLiveData<String>()
    val websiteLink = MutableLiveData<String>()
    val xSiteLink = MutableLiveData<String>()
    val facebookLink = MutableLiveData<String>()
    /**
     * Remote screenshot URLs, read by position through screensIdx in getRemoteCorrectUrl.
     */
    val screens = MutableLiveData<List<String>>()

    // Virtual Store app fields
    val playMarketLink = MutableLiveData<String>()
    val androidBundle = MutableLiveData<String>()
    val iosBundle = MutableLiveData<String>()
    val iosLink = MutableLiveData<String>()
    val amazonLink = MutableLiveData<String>()

    // Virtual Store extended fields
    val appPublisherName = MutableLiveData<String>()    // → "publisher"
    val publisherWebsite = MutableLiveData<String>()    // → "publisher_url"
    val selectedApkFileName = MutableLiveData<String>()
    val hasApp = MutableLiveData<Boolean>()             // → "appdataexist"

    val xSites = MutableLiveData<XSites>()
    val contacts = MutableLiveData<List<BusinessContact>>()
    // === EXTRA FIELDS ===
    var isEditing: Boolean = false
    var lastZoom: Int = 15
    var copy: Boolean = false
    var wasEdited: Boolean = false
    /**
     * The ADDRESS step sends this value as "country", not the country LiveData.
     */
    var countryCode: String = ""
    var localIconPath: String = ""

    // === FLAGS IS EMPTY ===
    var videoCoverIsEmpty: Boolean = true
    var iconIsEmpty: Boolean = true
    var localCoverPath: String = ""
    var coverIsEmpty: Boolean = true

    // === SCREENS ===
    var localScreenPaths: MutableList<String> = mutableListOf("", "", "", "", "")
    var screensStatesIsEmpty: MutableList<Boolean> = mutableListOf(true, true, true, true, true)
    var lastUploadedApkFileName: String = ""
    /**
     * Assigns fresh lists instead of clearing the old ones in place, so any reference taken
     * earlier keeps its old contents; the cover and video flags are left as they are.
     */
    fun resetLocalFields() {
        localScreenPaths = mutableListOf("", "", "", "", "")
        screensStatesIsEmpty = mutableListOf(true, true, true, true, true)
        iconIsEmpty = true
        localIconPath = ""
        countryCode = ""
    }
    /**
     * Maps each position in screens to its slot number; it must not hold more entries than
     * screens, or getRemoteCorrectUrl can index past the end.
     */
    var screensIdx: List<Int> = listOf()

    // === BASE64 PHOTOS ===
    var photos: XPointPhotos = XPointPhotos(null, null, null, null, null)
    var coverBase64: String? = null
    var photo0Base64: String? = null
    var photo1Base64: String? = null
    var photo2Base64: String? = null
    var photo3Base64: String? = null
    var photo4Base64: String? = null
    var businessRelation: BusinessRelation = BusinessRelation.BUSINESS_RELATION_NONE
    var localVideoUri: Uri? = null
    var localVideoCoverPath: String? = null

    // VIRTUAL STORE CONFIGURATOR HELPERS
    var backgroundImageUrl: String? = null
    var theme: String? = null
    var youtubeLink: String? = null
    var subTypeDisplayValue: String? = null
    var domains: List<String>? = null
    /**
     * Clears only the local video and cover paths; the coverIsEmpty and videoCoverIsEmpty flags
     * are not reset here.
     */
    fun clearFieldsForStepOne() {
        localVideoUri = null
        localVideoCoverPath = null
        localCoverPath = ""
    }
    /**
     * True only when there is no cover image but a video cover exists, for example coverIsEmpty
     * true and videoCoverIsEmpty false.
     */
    fun needToUploadVideoFrameAsCoverImage(): Boolean {
        return coverIsEmpty && !videoCoverIsEmpty
    }

    /**
     * Example: with screensIdx [0, 2] and screens [a, b], slot 2 returns b, while slot 1 returns
     * null because it is not listed. A null screens value also gives null.
     */
    fun getRemoteCorrectUrl(index: Int): String? {
        val pos = screensIdx.indexOf(index)
        return if (pos != -1) screens.value?.get(pos) else null
    }

    // === UNIVERSAL JSON METHOD ===
    fun getJsonForStep(step: StepType): JsonObject {

        // A new object is built on each call, so keys from earlier calls never carry over.
        val json = JsonObject()

        when (step) {
            StepType.BASIC -> {
                // Unlike the other steps, BASIC turns null values into empty strings, so these
                // five keys are always present.
                json.addProperty("appid", id.value ?: "")
                json.addProperty("type", businessType.value ?: "")
                json.addProperty("name", title.value ?: "")
                // Line breaks become spaces, so "Fresh\nbread" is sent as "Fresh bread".
                json.addProperty("tagline", tagLine.value?.replace("\n", " ") ?: "")
                json.addProperty("description", description.value ?: "")
                // WRITE ONLY IF VALUE IS NOT EMPTY
                json.addPropertyIfNotEmpty("subtype", subType.value)
                json.addPropertyIfNotEmpty("keywords", keywords.value)

                // The "EMPTY" marker is sent only when the flag says there is no video cover and
                // no remote URL exists; otherwise the key is left out.
                if (videoCoverIsEmpty) if (videoCoverUrl.value.isNullOrEmpty()) json.addProperty("cover_910x512_video_url", "EMPTY")
                // Any other relation leaves the "relation" key out.
                if (businessRelation == BusinessRelation.BUSINESS_RELATION_CONSULTANT) json.addProperty("relation", "consultant")
            }

            StepType.ADDRESS -> {
                // Gson's addProperty stores a null argument as JSON null, so a missing id, lat or
                // lon is still sent as a key with a null value.
                json.addProperty("appid", id.value)
                json.addProperty("lat", lat.value)
                json.addProperty("lon", lon.value)
                // Optional fields are written only when not empty
                json.addPropertyIfNotEmpty("street", street.value)
                json.addPropertyIfNotEmpty("city", city.value)
                json.addPropertyIfNotEmpty("region", state.value)
                json.addPropertyIfNotEmpty("postalcode", zip.value)
                // Takes countryCode rather than the country LiveData.
                json.addPropertyIfNotEmpty("country", countryCode)
                json.addPropertyIfNotEmpty("fulladdress", fullAddress.value)

            }

            // Apart from appid, every contact field is optional.
            StepType.ADVANCED -> {
                json.addProperty("appid", id.value)
                json.addPropertyIfNotEmpty("openinghours", openingHours.value)
                json.addPropertyIfNotEmpty("phone", phone.value)
                json.addPropertyIfNotEmpty("email", email.value)
                json.addPropertyIfNotEmpty("website", websiteLink.value)
                json.addPropertyIfNotEmpty("facebook", facebookLink.value)
            }

            StepType.VIRTUAL_STORE -> {
                json.addProperty("appid", id.value)
                json.addPropertyIfNotEmpty("publisher", appPublisherName.value)
                json.addPropertyIfNotEmpty("publisher_url", publisherWebsite.value)
                json.addPropertyIfNotEmpty("playmarket_link", playMarketLink.value)
                json.addPropertyIfNotEmpty("android_bundle", androidBundle.value)
                json.addPropertyIfNotEmpty("ios_link", iosLink.value)
                json.addPropertyIfNotEmpty("ios_bundle", iosBundle.value)
                json.addPropertyIfNotEmpty("amazon_link", amazonLink.value)
                // Configurator fields
                json.addPropertyIfNotEmpty("theme", theme)
                json.addPropertyIfNotEmpty("background_image_url", backgroundImageUrl)
                json.addPropertyIfNotEmpty("youtube_video_link", youtubeLink)

                // hasApp is sent only when set
                hasApp.value?.let { json.addProperty("appdataexist", it) }

                // domain_names - comma separated list of domains
                domains?.takeIf { it.isNotEmpty() }?.let {
                    // Example: ["a.com", "b.com"] becomes "a.com, b.com"; a null or empty list
                    // leaves the key out.
                    json.addProperty("domain_names", it.joinToString(", "))
                }
            }
            // The payload carries no appid; it has both a pickup point (lat, lon) and a delivery
            // point.
            StepType.HELP_REQUEST_STEP_1 -> {
                json.addProperty("title", title.value)
                json.addProperty("helprequestcategory", subType.value)
                json.addProperty("customhelprequestcategory", customType)
                json.addProperty("description", description.value)
                json.addProperty("lat", lat.value)
                json.addProperty("lon", lon.value)
                json.addProperty("delivery_lat", latDest.value)
                json.addProperty("delivery_lon", lonDest.value)
                json.addPropertyIfNotEmpty("pickup_datetime", deliverDateTime.value)
            }

            // Same shape as the help request payload, but with different category key names and no
            // delivery fields.
            StepType.INCIDENT_STEP_1 -> {
                json.addProperty("title", title.value)
                json.addProperty("category", subType.value)
                json.addProperty("customcategory", customType)
                json.addProperty("description", description.value)
                json.addProperty("lat", lat.value)
                json.addProperty("lon", lon.value)
            }

            else -> {}
        }

        // Step types without a branch return an empty object, "{}".
        return json
    }

    // === UNIVERSAL RequestBody ===
    fun getRequestBodyForStep(step: StepType): RequestBody {
        val json = getJsonForStep(step)
        // The body is the JSON text produced by toString on the object for the chosen step.
        return RequestBody.create(
            MediaType.parse("application/json"),
            json.toString()
        )
    }

}
