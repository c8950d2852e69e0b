/*
 * Forwards each call unchanged to the wrapped CreateXPoint, so callers can hold it as a plain
 * function type.
 */
package zenrolor.fragments.create_xpoint

import com.google.gson.JsonArray

import io.reactivex.Single

import zenrolor.models.XPointDetails

internal class CreateXPointReference(private val createXPoint: CreateXPoint): (Triple<String, JsonArray, String>) -> Single<XPointDetails> {
    override operator fun invoke(p1: Triple<String, JsonArray, String>) = createXPoint(p1)
}
