/*
 * Builds and sends the save request for the fragment's current step. The step JSON gets the id and
 * the encoded cover and is posted as application/json.
 */
package zenrolor.fragments.create_new_feature

import io.reactivex.Single

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import utils.Preference
import utils.Repository
import utils.RequestUtils

internal class SaveStepRequest(private val fragment: CreateNewFeatureStep1Fragment) : Function1<String, Single<ResponseBody>> {
    override fun invoke(encodedCoverImage: String): Single<ResponseBody> {
        val body = fragment.viewModel.getJsonForStep(fragment.stepType)

        body.addProperty("xpointid", fragment.viewModel.id.value)
        body.addProperty("cover_910x512_BASE64", encodedCoverImage)
        // "EMPTY" is sent for the video cover only when it was cleared and a remote URL was set.
        if (fragment.viewModel.videoCoverIsEmpty) {
            if (!fragment.viewModel.videoCoverUrl.value.isNullOrEmpty()) {
                body.addProperty("cover_910x512_video_url", "EMPTY")
            }
        }

        // requireContext throws if the fragment is detached.
        val token = Preference.getAccessToken(fragment.requireContext())
        val requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString())
        return fragment.saveStep1(
                Repository.MyArea.createInstance(null, RequestUtils.getCustomHttpClient()),
                "appnettoken $token",
                requestBody
        )
    }
}
