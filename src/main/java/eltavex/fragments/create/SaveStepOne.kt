/*
 * Sends the first save step as a JSON body with the item id, category, prices, description and
 * cover fields, posted with the access token. The fields are read from viewModel when invoke runs.
 * Some of the sent values are copied into viewModelOld only when the reply counts as success, so a
 * failed save leaves them unsaved.
 */
package eltavex.fragments.create

import com.google.gson.JsonObject

import io.reactivex.Single

import okhttp3.MediaType
import okhttp3.RequestBody

import utils.Repository

// Saves the 1st step.
internal class SaveStepOne(private val main: MeOnMapEditMain) : (String) -> Single<Void> {

    override fun invoke(coverImageEncoded: String): Single<Void> {
        val body = JsonObject()
        var markSaved: (() -> Unit)? = null

        // With no viewModel, the body stays empty, nothing gets marked as saved, and the request
        // is still sent.
        main.viewModel?.let { model  ->
            if (!main.addRequiredProperty(body, "xpointid", main.meOnMapID))
                // A missing id or type throws during invoke itself, before any Single is returned,
                // not as an error signal.
                throw Exception("appid is required, appid: " + main.meOnMapID)

            if (!main.addRequiredProperty(body, "servicecategory", model.type))
                throw Exception("type is required, servicecategory: " + model.type)

            main.addPropertyIfNotEmpty(body, "pricerange", model.itemPrice)
            // The per-minute price is added without the emptiness check the neighbouring fields
            // use.
            body.addProperty("meonmap_callchat_priceperminute", model.itemPricePerMinute)
            main.addPropertyIfNotEmpty(body, "customservicecategory", model.itemCustomCategory)
            main.addPropertyIfNotEmpty(body, "description", model.itemDescription)
            main.addPropertyIfNotEmpty(body, "cover_910x512_BASE64", coverImageEncoded)
            if (model.deleteVideoNeeded())
                body.addProperty("cover_910x512_video_url", "EMPTY")
            // The deletion markers come after the encoded cover, and addProperty replaces an
            // existing key, so "EMPTY" overrides any cover sent above.
            if (model.deleteCoverImageNeeded())
                body.addProperty("cover_910x512_BASE64", "EMPTY")
            // Copies the sent values to viewModelOld once the save succeeds, so later comparisons treat them as saved.
            val sentType = model.type
            // Values are captured here so that edits made while the request runs are not marked as
            // saved.
            val sentItemPrice = model.itemPrice
            val sentItemPricePerMinute = model.itemPricePerMinute
            val sentItemCustomCategory = model.itemCustomCategory
            // Only the type, both prices and the custom category are recorded, while description
            // and cover changes are not.
            markSaved = {
                main.viewModelOld?.type = sentType
                main.viewModelOld?.itemPrice = sentItemPrice
                main.viewModelOld?.itemPricePerMinute = sentItemPricePerMinute
                main.viewModelOld?.itemCustomCategory = sentItemCustomCategory
            }
        }

        val requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString())
        return Repository.meOnMapApi()
            .meOnMapSaveStepOne("appnettoken " + main.accessToken, requestBody)
            .doOnSuccess { markSaved?.invoke() }
            // An empty 200 reaches Single<Void> as NoSuchElementException, which callers count as success.
            .doOnError { if (it is NoSuchElementException) markSaved?.invoke() }
    }
}
