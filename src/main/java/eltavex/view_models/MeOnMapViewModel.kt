/*
 * Holds the whole state of a multi-step editing flow for a map entry: service fields, item
 * details, video and cover media, contact and coordinate fields, up to five image paths and site
 * URLs. Each bindStep method copies one step's values in and then posts the view model itself
 * through observable, so observers of that single LiveData react to a change in any step. The
 * media helpers compare local paths, remote URLs and the empty flags to decide what to upload or
 * delete. equals combines the three step comparisons, so two instances count as equal only when
 * all three groups of fields match.
 */
package eltavex.view_models

import android.net.Uri

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.util.Objects

import eltavex.fragments.create.MeOnMapCreateState

import zenrolor.adapters.XSitePresenter
import zenrolor.models.XSites

class MeOnMapViewModel : ViewModel() {

    /**
     * Emits this same instance after each change. postValue delivers on the main thread, and
     * several posts made before delivery reach observers as one update.
     */
    val observable = MutableLiveData<MeOnMapViewModel>()
    var id: String = ""
    var type: String? = null
    var name: String? = null
    var selected: Boolean? = null
    var enableUniqueId = true

    var itemDescription: String? = null
    var itemPrice: String? = null
    var itemPricePerMinute: Double? = null
    var itemCustomCategory: String? = null
    var itemUniqueId: String? = null
    var videoUrl: String? = null
    var videoIsEmpty = MutableLiveData(true)
    var coverImageUrl: String? = null
    var coverImageIsEmpty = true
    var coverBase64: String? = null
    var isNextStepTwo = true

    var phone: String? = null
    var email: String? = null
    var website: String? = null
    var facebook: String? = null
    /**
     * Coordinates are kept as strings and start at "0" rather than null until bindStepTwo replaces
     * them.
     */
    var longitude: String? = "0"
    var latitude: String? = "0"

    var imgPath1: String? = null
    var imgPath2: String? = null
    var imgPath3: String? = null
    var imgPath4: String? = null
    var imgPath5: String? = null

    var localVideoPath: String? = null
    var localVideoUri: Uri? = null
    var localCoverImagePath: String? = null
    var wasRequest: Boolean = false
    /**
     * The setter posts only on a real change, so assigning the same state twice notifies observers
     * once.
     */
    var editState: MeOnMapCreateState = MeOnMapCreateState.ELTAVEX_NONE
        set(value) {
            if (field != value) {
                field = value
                observable.postValue(this)
            }
        }
    var xSites: XSites? = null

    /**
     * Unlike editState, every assignment posts, even when the value is the same.
     */
    var isSaveEnable: Boolean = false
        set(value) {
            field = value
            observable.postValue(this)
        }

    fun bind(type: String?, name: String?, selected: Boolean?) {
        this.type = type
        this.name = name
        this.selected = selected
        observable.postValue(this)
    }

    fun bindStepOne(type: String?, name: String?, selected: Boolean?,
                    itemDescription: String?, itemPrice: String?,
                    itemPricePerMinute: Double?, itemCustomCategory: String?, itemUniqueId: String?) {
        this.type = type
        this.name = name
        this.selected = selected
        this.itemDescription = itemDescription
        this.itemPrice = itemPrice
        this.itemPricePerMinute = itemPricePerMinute
        this.itemCustomCategory = itemCustomCategory
        this.itemUniqueId = itemUniqueId
        observable.postValue(this)
    }

    /**
     * Updates only the unique id and, unlike the other bind methods, posts nothing.
     */
    fun bind(itemUniqueId: String?) {
        this.itemUniqueId = itemUniqueId
    }

    fun bindVideo(videoPath: String?, videoUri: Uri?) {
        localVideoPath = videoPath
        localVideoUri = videoUri
        observable.postValue(this)
    }

    fun bindCoverImage(coverImagePath: String) {
        localCoverImagePath = coverImagePath
        observable.postValue(this)
    }

    /**
     * True when no cover image is set but a video is present. A null videoIsEmpty value counts as
     * no video here.
     */
    fun needToUploadVideoFrameAsCoverImage() = coverImageIsEmpty && videoIsEmpty.value == false

    /**
     * Clears the local selections without posting, so observers only see this on the next post.
     */
    fun clearVideo() { localVideoUri = null; localVideoPath = null }

    fun clearCoverImage() { localCoverImagePath = null }

    fun needToUploadVideo() = !localVideoPath.isNullOrEmpty() || localVideoUri != null

    /**
     * True when the video is marked empty while a remote URL still exists, which signals that the
     * stored video should be removed.
     */
    fun deleteVideoNeeded() = videoIsEmpty.value == true && !videoUrl.isNullOrEmpty()

    fun deleteCoverImageNeeded() = coverImageIsEmpty && !coverImageUrl.isNullOrEmpty()

    /**
     * True only while all three service fields are null. Any call to bind or bindStepOne with a
     * non-null value makes it false.
     */
    fun isServiceNull() = type == null && name == null && selected == null

    fun bindStepTwo(phone: String?, email: String?, website: String?, facebook: String?, longitude: String?, latitude: String?, isNext: Boolean) {
        this.phone = phone
        this.email = email
        this.website = website
        this.facebook = facebook
        isNextStepTwo = isNext
        this.longitude = longitude
        this.latitude = latitude
        observable.postValue(this)
    }

    fun bindStepThree(imgPath1: String?, imgPath2: String?, imgPath3: String?, imgPath4: String?, imgPath5: String?) {
        this.imgPath1 = imgPath1
        this.imgPath2 = imgPath2
        this.imgPath3 = imgPath3
        this.imgPath4 = imgPath4
        this.imgPath5 = imgPath5
        observable.postValue(this)
    }

    /**
     * Keeps only each presenter's url, in list order. The second XSites argument is left null.
     */
    fun bindStepXSite(xsites: List<XSitePresenter>) {
        xSites = XSites(xsites.map { it.url }, null)
        observable.postValue(this)
    }

    /**
     * Besides the text fields, this compares the local video path, the video uri and the cover
     * path, so picking new media makes step one differ. selected, enableUniqueId and itemUniqueId
     * are not compared.
     */
    fun stepOneEquals(other: Any?) = if (other is MeOnMapViewModel) {
        type == other.type && name == other.name && itemDescription == other.itemDescription
                && itemPrice == other.itemPrice && itemPricePerMinute == other.itemPricePerMinute
                && itemCustomCategory == other.itemCustomCategory && localVideoPath == other.localVideoPath
                && localVideoUri == other.localVideoUri && localCoverImagePath == other.localCoverImagePath
    } else {
        false
    }

    fun stepTwoEquals(other: Any?) = if (other is MeOnMapViewModel) {
        phone == other.phone && email == other.email
                && website == other.website && facebook == other.facebook
                && longitude == other.longitude && latitude == other.latitude
    } else {
        false
    }

    fun stepThreeEquals(other: Any?) = if (other is MeOnMapViewModel) {
        imgPath1 == other.imgPath1 && imgPath2 == other.imgPath2
                && imgPath3 == other.imgPath3 && imgPath4 == other.imgPath4
                && imgPath5 == other.imgPath5
    } else {
        false
    }

    /**
     * Requires all three step comparisons to hold. id, selected, itemUniqueId and the remote media
     * URLs play no part.
     */
    override fun equals(other: Any?): Boolean {
        if (other is MeOnMapViewModel) {
            if (stepOneEquals(other) &&
                    stepTwoEquals(other) &&
                    stepThreeEquals(other)) return true
        }
        return false
    }

    /**
     * Hashes only step-one fields that equals also compares, so equal instances always get the
     * same hash.
     */
    override fun hashCode(): Int {
        return Objects.hash(type, name, itemDescription, itemPrice,
                itemPricePerMinute, itemCustomCategory)
    }
}
