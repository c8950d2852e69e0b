/*
 * Forwards an encoded cover image string to a SaveStepRequest and returns that request's Single,
 * as a plain function.
 */
package zenrolor.fragments.create_new_feature

import io.reactivex.Single


import okhttp3.ResponseBody

internal class EditStepRef(private val editStep: SaveStepRequest) : Function1<String, Single<ResponseBody>> {
    override fun invoke(encodedCoverImage: String): Single<ResponseBody> {
        return editStep(encodedCoverImage)
    }
}
