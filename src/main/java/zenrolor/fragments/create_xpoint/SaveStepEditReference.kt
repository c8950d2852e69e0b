/*
 * Exposes SaveStepUploader as a plain function type by delegating invoke to it.
 */
package zenrolor.fragments.create_xpoint

import io.reactivex.Single
import okhttp3.ResponseBody

internal class SaveStepEditReference(
    private val uploader: SaveStepUploader
) : (String) -> Single<ResponseBody> by uploader
