/*
 * Builds the JSON body for saving an XPoint from the fragment's view model and the encoded images,
 * then posts it through the repository. The input triple is read as icon Base64, screen Base64
 * array and cover Base64, the order EncodeImages returns. Steps one, two, three and five come from
 * getJsonForStep, with the cover added to step one. Step four is built here from the icon and
 * screens.
 */
package zenrolor.fragments.create_xpoint

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import extensions.addPropertyIfNotEmpty

import io.reactivex.Single

import okhttp3.MediaType
import okhttp3.RequestBody

import utils.Repository

import zenrolor.activities.CreateAppActivity
import zenrolor.enums.StepType
import zenrolor.models.XPointDetails

internal class CreateXPoint(private val fragment: XPointStepVirtualStoreFragment): (Triple<String, JsonArray, String>) -> Single<XPointDetails> {
    override operator fun invoke(encodedImages: Triple<String, JsonArray, String>): Single<XPointDetails> {
        val jsonContainer = JsonObject()
        val step1VM = fragment.viewModel.getJsonForStep(step = StepType.BASIC)
            .apply {
                addPropertyIfNotEmpty("cover_910x512_BASE64", encodedImages.third)
            }
        jsonContainer.add("step1VM", step1VM)
        jsonContainer.add("step2VM", fragment.viewModel.getJsonForStep(step = StepType.ADDRESS))
        jsonContainer.add("step3VM", fragment.viewModel.getJsonForStep(step = StepType.ADVANCED))

        val step4VMJson = JsonObject()
        // The screen array is always added, even when every entry is an empty string.
        step4VMJson.add("screen_base64", encodedImages.second)
        step4VMJson.addPropertyIfNotEmpty("appIconBASE64", encodedImages.first)

        jsonContainer.add("step4VM", step4VMJson)
        jsonContainer.add("step5VM", fragment.viewModel.getJsonForStep(step = StepType.VIRTUAL_STORE))

        // The whole container goes out as one application/json string.
        val requestBody = RequestBody.create(MediaType.parse("application/json"), jsonContainer.toString())

        // The hosting activity picks the endpoint: CreateAppActivity saves a virtual store, and
        // any other host saves a business.
        return if (fragment.activity is CreateAppActivity) {
            Repository.MyArea.getInstance().saveVirtualStore(requestBody)
        } else {
            Repository.MyArea.getInstance().saveBusiness(requestBody)
        }
    }
}
