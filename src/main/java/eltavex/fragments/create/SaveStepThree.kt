package eltavex.fragments.create

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.Single

import okhttp3.MediaType
import okhttp3.RequestBody

import utils.Repository

// Saves the 3rd step.
internal class SaveStepThree(private val main: MeOnMapEditMain) : (Pair<String, JsonArray>) -> Single<Void> {

    // The second value of encodedImages holds the encoded images.
    override fun invoke(encodedImages: Pair<String, JsonArray>): Single<Void> {
        // Unlike step one, a missing xpointid is left out here instead of throwing.
        val body = JsonObject()
        main.addPropertyIfNotEmpty(body, "xpointid", main.meOnMapID)
        // This matches the five slots that EncodeImages always fills.
        main.addPropertyIfNotEmpty(body, "screensno", "5")
        body.add("screen_base64", encodedImages.second)
        val requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString())

        // Copies the sent paths to viewModelOld once the save succeeds, so an unchanged slot sends
        // "" next time.
        val model = main.viewModel
        val sentPaths = listOf(model?.imgPath1, model?.imgPath2, model?.imgPath3, model?.imgPath4, model?.imgPath5)
        val markSaved = {
            main.viewModelOld?.imgPath1 = sentPaths[0]
            main.viewModelOld?.imgPath2 = sentPaths[1]
            main.viewModelOld?.imgPath3 = sentPaths[2]
            main.viewModelOld?.imgPath4 = sentPaths[3]
            main.viewModelOld?.imgPath5 = sentPaths[4]
        }

        return Repository.meOnMapApi()
            .meOnMapSaveStepThree("appnettoken " + main.accessToken, requestBody)
            .doOnSuccess { markSaved() }
            // An empty 200 reaches Single<Void> as NoSuchElementException, which callers count as success.
            .doOnError { if (it is NoSuchElementException) markSaved() }
    }
}
