/*
 * Forwards each call unchanged to the wrapped EncodeImages.
 */
package zenrolor.fragments.create_xpoint

import com.google.gson.JsonArray

internal class EncodeImagesReference(private val encodeImages: EncodeImages): () -> Triple<String, JsonArray, String> {
    override operator fun invoke() = encodeImages()
}
