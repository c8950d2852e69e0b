/*
 * Builds the current step's JSON from the view model, adds the encoded cover to it, and posts it
 * as an application/json body through the fragment's saveRx with the access token.
 */
package zenrolor.fragments.create_xpoint

import io.reactivex.Single
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

internal class SaveStepUploader(
    private val fragment: XPointStepBaseFragment,
    private val accessToken: String
) : (String) -> Single<ResponseBody> {
    override fun invoke(encodedImage: String): Single<ResponseBody> {
        val json = fragment.viewModel.getJsonForStep(fragment.stepType)
        // The encoded image is added unchanged, whether it is base64 text, "EMPTY" or empty.
        json.addProperty("cover_910x512_BASE64", encodedImage)
        return fragment.saveRx(
            RequestBody.create(MediaType.parse("application/json"), json.toString()),
            accessToken
        )
    }
}
