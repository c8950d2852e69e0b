/*
 * Passes each call straight to the wrapped EncodeImages and returns its cover value and image
 * array.
 */
package eltavex.fragments.create

import com.google.gson.JsonArray


// Encodes other images.
internal class EncodeImagesRef(private val encodeImages: EncodeImages) : () -> Pair<String, JsonArray> {

    override fun invoke(): Pair<String, JsonArray> = encodeImages.invoke()
}
